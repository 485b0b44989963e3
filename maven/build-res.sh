#!/usr/bin/env bash
# Resources with Debian's aapt2: compiles every AAR's res/ and the app's src/main/res, links them (the app last, as
# overlays) against Debian's framework-res.apk into <target>/ultrafx-res.apk (with src/main/assets) and R.java for the
# app and each AAR's package. Then builds the pose model's stand-in native libraries (stubs/pose.c).
set -euo pipefail
ROOT=$1 AARS=$2 T=$3
FW=/usr/share/android-framework-res/framework-res.apk
C=$T/aapt2; mkdir -p "$C" "$T/generated-sources/r" "$T/native"
overlays=(); pkgs=()
for d in "$AARS"/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    [ -f "$C/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$C/$name.zip"
    overlays+=(-R "$C/$name.zip")
  fi
done
rm -f "$C/app.zip"
aapt2 compile --dir "$ROOT/src/main/res" -o "$C/app.zip"
aapt2 link -o "$T/ultrafx-res.apk" -I "$FW" --manifest "$ROOT/src/main/AndroidManifest.xml" \
  --min-sdk-version 21 --auto-add-overlay "${overlays[@]}" -R "$C/app.zip" -A "$ROOT/src/main/assets" \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in MNN pose; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$lib.so" "$ROOT/stubs/pose.c"
done
