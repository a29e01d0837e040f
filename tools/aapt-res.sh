#!/usr/bin/env bash
# Runs in the app module (generate-sources).  Compiles the app's res/ plus every AAR's res/
# (as overlays, app first) with Debian's aapt against the API 29 framework-res.apk:
#   target/generated-sources/r/**/R.java  for the app package and every library package
#   target/resources.ap_                  compiled resources + manifest (+ assets) for Robolectric
#   target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
PKG=$1; DEPS=$2; MAIN=$(cd "${3:-src/main}" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
T=${4:-$PWD/target}; mkdir -p "$T"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
args=(-S "$MAIN/res")
while read -r r; do args+=(-S "$r"); done < "$DEPS/aar-res.txt"
[ -d "$MAIN/assets" ] && args+=(-A "$MAIN/assets")
while read -r a; do args+=(-A "$a"); done < "$DEPS/aar-assets.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" -I "$FW" "${args[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
APPR="$T/generated-sources/r/${PKG//.//}/R.java"
# R.styleable.X_android_NAME for framework attrs newer than API 29 (see fix-res.py): alias of X_fwcompat_NAME
sed -i -E 's/^( *public static final int )([A-Za-z0-9_]+)_fwcompat_([A-Za-z0-9_]+) = ([0-9]+);/&\n\1\2_android_\3 = \4;/' "$APPR"
# Library R classes: small subclasses of the app's R inner classes (static fields are inherited,
# both for javac/kotlinc and for the JVM's field resolution), instead of full copies per package.
sed -i -E 's/^( *public static) final class /\1 class /' "$APPR"
inner=$(grep -oE '^ *public static class [A-Za-z0-9_]+' "$APPR" | awk '{print $4}')
n=0
for lib in $( (cat "$DEPS/aar-packages.txt"; tr ' ' '\n' <<<"${5:-}") | grep . | sort -u | grep -vx "$PKG"); do
  f="$T/generated-sources/r/${lib//.//}/R.java"; mkdir -p "$(dirname "$f")"
  { echo "package $lib;"; echo "public final class R {"; echo "  private R() {}"
    for c in $inner; do echo "  public static final class $c extends $PKG.R.$c {}"; done
    echo "}"; } > "$f"
  n=$((n+1))
done
# Resource-alias classes that the sources name instead of R's inner classes (AppResources.LayoutRes,
# app.uikit.ViewIds, …; "$6" lists Pkg.Class=inner): each is made once, as a subclass of the app's
# R inner class, so LayoutRes.x is R.layout.x (a constant, inherited).
for a in ${6:-}; do
  cls=${a%%=*}; f="$T/generated-sources/r/${cls//.//}.java"; mkdir -p "$(dirname "$f")"
  printf 'package %s;\npublic final class %s extends %s.R.%s {\n  private %s() {}\n}\n' \
    "${cls%.*}" "${cls##*.}" "$PKG" "${a#*=}" "${cls##*.}" > "$f"
done
C="$T/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$C"
cat > "$C/test_config.properties" <<EOP
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOP
[ -d "$MAIN/assets" ] && echo "android_merged_assets=$MAIN/assets" >> "$C/test_config.properties"
echo "aapt-res: R for $PKG + $n library packages (subclasses) + $(wc -w <<<"${6:-}") alias classes"
