#!/usr/bin/env bash
# Generate-sources step: compiles the AIDL files, links the resources and assets into target/app.apk
# with the ids of the checked-in R.java, and writes Robolectric's test_config.properties.
# $1: path of the androidx.test:monitor AAR, whose classes.jar goes on the test class path.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
cd "$root"
mkdir -p target/generated-sources/aidl target/robolectric-config/com/android/tools target/monitor
find src/main/aidl -name '*.aidl' | xargs aidl --lang=java -Isrc/main/aidl -o target/generated-sources/aidl
awk -v pkg=com.ixroza.zvGrandeGuerre '
  /public static final class/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART+6, RLENGTH-6); next }
  match($0, /int [A-Za-z0-9_]+ *= *0x7[fF][0-9a-fA-F]+/) {
    split(substr($0, RSTART+4, RLENGTH-4), kv, /[ =]+/); print pkg ":" type "/" kv[1] " = " tolower(kv[2]) }' \
  src/main/java/com/ixroza/zvGrandeGuerre/R.java > target/stable-ids.txt
rm -f target/res.zip
aapt2 compile --dir src/main/res -o target/res.zip
aapt2 link -o target/app.apk -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -A src/main/assets --stable-ids target/stable-ids.txt target/res.zip
cat > target/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/app.apk
android_custom_package=com.ixroza.zvGrandeGuerre
PROPS
if [ -n "${1:-}" ] && [ -f "$1" ]; then (cd target/monitor && jar xf "$1" classes.jar); fi
