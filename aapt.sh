#!/usr/bin/env bash
# Puts the support libraries' AAR classes on the class path and compiles the app's and their
# resources with Debian's aapt: R classes into target/generated-sources/r, resources into
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t="${1:-target}"; rm -rf "$t/aar-x"; mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aar/*.aar; do
  [ -e "$a" ] || continue
  d="$t/aar-x/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && { unzip -qqo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra="com.alsatec.fineadsdk:com.alsatec.tools_privacyspacy$(printf ':%s' "${pkgs[@]}")"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(realpath "$t")/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.fortrust.privatespace
P
