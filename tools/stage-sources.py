#!/usr/bin/env python3
"""Copies src/main/java into target/staged-java, leaving out the files and folders that
left-out.txt names (paths under src/main/java; '#' starts a comment).  The compilers read
the staged copy, so that what compiles today builds while the rest is brought in."""
import os, shutil, sys
src, listing, out = sys.argv[1:4]
left = set()
for line in open(listing, encoding="utf-8"):
    line = line.split("#", 1)[0].strip().rstrip("/")
    if line:
        left.add(line)
if os.path.isdir(out):
    shutil.rmtree(out)
kept = 0
for root, dirs, files in os.walk(src):
    rel = os.path.relpath(root, src)
    rel = "" if rel == "." else rel
    dirs[:] = [d for d in dirs if os.path.join(rel, d) not in left]
    for f in files:
        p = os.path.join(rel, f)
        if p in left:
            continue
        os.makedirs(os.path.join(out, rel), exist_ok=True)
        shutil.copy2(os.path.join(root, f), os.path.join(out, p))
        kept += 1
print(f"stage-sources: {kept} files staged, {len(left)} entries left out")
