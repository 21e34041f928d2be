#!/usr/bin/env bash
# Puts the Android libraries (AARs) on the class path and compiles the resources with aapt v1.
#   main: extracts each AAR's classes into target/classes, rewrites what aapt v1 rejects in their
#         resources, then writes R.java for the app, its libraries and every AAR package.
#   test: extracts the test-only AARs' classes into target/test-classes.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mode=${1:-main}
explode() { # aar dir
  [ -d "$2" ] && return 0
  mkdir -p "$2" && unzip -q -o "$1" -d "$2"
}
if [ "$mode" = test ]; then
  mkdir -p "$t/test-classes"
  for aar in "$t"/aars/test/*.aar; do
    n=$(basename "$aar" .aar)
    [ -f "$t/aars/main/$n.aar" ] && continue
    explode "$aar" "$t/aar-exploded/$n"
    unzip -q -o "$t/aar-exploded/$n/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
  done
  exit 0
fi
mkdir -p "$t/classes" "$t/generated-sources/r"
res_args=(-S "$base/src/main/res")
pkgs=(com.obvomex.baselibrary com.obvomex.chatlibrary)
for aar in "$t"/aars/main/*.aar; do
  n=$(basename "$aar" .aar)
  d="$t/aar-exploded/$n"
  if [ ! -d "$d" ]; then
    explode "$aar" "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g'
      find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" "${asset_args[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
