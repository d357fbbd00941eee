#!/usr/bin/env bash
# Android steps of the Maven build (run by exec-maven-plugin at generate-sources):
#  1. target/src-main: src/main/java less the files that pom.xml's build.excluded lists (not compiling yet)
#  2. the AARs that copy-dependencies laid in target/aar and target/aar-test: classes into target/classes
#     (test-only AARs into target/test-classes), res/ and package names collected
#  3. aapt2 compile + link against Debian's framework-res.apk, with stable ids taken from the first commit's R.java
#  4. Robolectric's test_config.properties
# The assets are src/main/assets plus cordova.js, Cordova's page-side bridge, from the npm package cordova-android.
set -euo pipefail
base=$(cd "$1" && pwd); shift
excluded="$*"
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/src-main" && cp -r "$base/src/main/java" "$t/src-main"
for f in $excluded; do rm -f "$t/src-main/$f"; done

mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/res-flat"
pkgs=com.zalrevio.container:com.zalrevio.libqrcode:com.devbrackets.android.exomedia
libs=()
unpack() { # aar dest-classes
  local name; name=$(basename "$1" .aar); local x="$t/aar-x/$name"
  if [ ! -d "$x" ]; then mkdir -p "$x" && unzip -q -o "$1" -d "$x"; fi
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$2"
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ "$2" = "$t/classes" ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    local p; p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
    if [ ! -f "$t/res-flat/$name.zip" ]; then aapt2 compile --dir "$x/res" -o "$t/res-flat/$name.zip"; fi
    libs+=(-R "$t/res-flat/$name.zip")
  fi
  return 0
}
for a in "$t"/aar/*.aar; do [ -f "$a" ] && unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$t/aar/$(basename "$a")" ] && unpack "$a" "$t/test-classes"
done

# stable ids: one line per int field of the first commit's R.java
awk '/static final class/ { type = $5 }
     type == "styleable" { next }
     /public static final int [A-Za-z_0-9]+ = [0-9]+;/ {
       n = $5; v = $7; sub(/;/, "", v); printf "com.zalrevio.superapplib:%s/%s = 0x%08x\n", type, n, v }' \
  "$base/src/main/java/com/zalrevio/superapplib/R.java" > "$t/ids.txt"

rm -f "$t/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/app.zip"
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
cordova_js="$t/npm/package/templates/project/assets/www/cordova.js"
if [ ! -f "$cordova_js" ]; then
  mkdir -p "$t/npm" && (cd "$t/npm" && tar xzf "$(npm pack --silent cordova-android@10.1.1)")
fi
rm -rf "$t/assets" && cp -r "$base/src/main/assets" "$t/assets" && cp "$cordova_js" "$t/assets/www/"
assets=(-A "$t/assets")
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay "${libs[@]}" "$t/app.zip" \
  "${assets[@]}" --stable-ids "$t/ids.txt" --java "$t/generated-sources/r" --extra-packages "$pkgs" \
  --warn-manifest-validation -o "$t/resources.ap_"
rm -f "$t/generated-sources/r/com/zalrevio/superapplib/R.java"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zalrevio.superapplib
EOF
