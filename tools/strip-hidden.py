#!/usr/bin/env python3
"""Compile-time copies of android-all classes without some hidden (@hide) members.

android-all (the Robolectric jar the app compiles against) still holds the framework's hidden
members; the SDK's android.jar that the app was written against does not. Where an app class
declares a member that a hidden one clashes with (ApplicationLevel.getUserId() returns String,
the hidden Context.getUserId() an int), javac refuses it. This writes the classes below, less those
members, into the deps module's classes, which come before android-all on the compile class path.
At run time Robolectric loads the framework from android-all itself, hidden members included.
Usage: strip-hidden.py ANDROID_ALL_JAR OUT_DIR
"""
import struct, sys, zipfile, os

HIDDEN = {  # class -> {(name, descriptor)}
    "android/content/Context": {("getUserId", "()I")},
    "android/content/ContextWrapper": {("getUserId", "()I")},
}

def strip(data, drop):
    pos = 10
    count = struct.unpack_from(">H", data, 8)[0]
    utf8 = {}
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack_from(">H", data, pos + 1)[0]
            utf8[i] = data[pos + 3:pos + 3 + n].decode("utf-8", "replace")
            pos += 3 + n
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError("constant pool tag %d" % tag)
        i += 1
    pos += 6
    ifaces = struct.unpack_from(">H", data, pos)[0]
    pos += 2 + 2 * ifaces

    def member_end(p):
        attrs = struct.unpack_from(">H", data, p + 6)[0]
        p += 8
        for _ in range(attrs):
            p += 6 + struct.unpack_from(">I", data, p + 2)[0]
        return p

    fields = struct.unpack_from(">H", data, pos)[0]
    pos += 2
    for _ in range(fields):
        pos = member_end(pos)
    mcount_at = pos
    methods = struct.unpack_from(">H", data, pos)[0]
    pos += 2
    kept, removed = [], 0
    for _ in range(methods):
        end = member_end(pos)
        name, desc = struct.unpack_from(">HH", data, pos + 2)
        if (utf8[name], utf8[desc]) in drop:
            removed += 1
        else:
            kept.append(data[pos:end])
        pos = end
    out = data[:mcount_at] + struct.pack(">H", methods - removed) + b"".join(kept) + data[pos:]
    return out, removed

def main(jar, out_dir):
    with zipfile.ZipFile(jar) as z:
        for cls, drop in HIDDEN.items():
            data, removed = strip(z.read(cls + ".class"), drop)
            path = os.path.join(out_dir, cls + ".class")
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
            print("strip-hidden: %s less %d member(s)" % (cls, removed))

if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
