#!/bin/bash
# Run by Maven (antrun, phase generate-sources) from the project root, after maven-dependency-plugin
# has copied the AARs to target/aar/{main,test,arch}/. Unpacks them, puts their classes.jar
# contents on the classpath (target/classes, target/test-classes), runs aapt (R.java for the app
# and for each library whose classes use their own R, plus the resources .ap_) and writes
# Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "missing tools: apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi
A=target/aar GEN=target/generated-sources/r APK=target/resources.ap_
for f in "$A"/*/*.aar; do rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"; done
for j in "$A"/main/*/classes.jar "$A"/main/*/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/classes; done
for j in "$A"/test/*/classes.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/test-classes; done
res=() pkgs=
for d in "$A"/main/*/; do
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$" >/dev/null; then pkgs="${pkgs:+$pkgs:}$p"; fi
done
rm -rf "$GEN"; mkdir -p "$GEN"
out=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$GEN" -F "$APK" --extra-packages "$pkgs" 2>&1) \
  || { echo "$out" >&2; exit 1; }
echo "$out" | grep -v -e 'nothing matches overlay file' -e 'has no default translation' || true
mkdir -p target/test-classes/com/android/tools
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$PWD/$APK" "android_custom_package=lk.mirrormirror" \
  > target/test-classes/com/android/tools/test_config.properties
