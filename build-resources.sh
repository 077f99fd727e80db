#!/usr/bin/env bash
# Maven's generate-sources step after the AARs are copied into target/aar: Debian's aapt builds
# R for the app and every AAR package plus target/resources.ap_; each AAR's classes go into
# target/classes (Maven puts no AAR on a class path); Robolectric finds the resources through
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=() pkgs=()
for file in $(find target/aar -name '*.aar' | sort); do
    aar=${file%.aar}
    manifest=$aar/AndroidManifest.xml
    mkdir -p "$aar" && (cd "$aar" && jar xf "$top/$file")
    [ -f "$aar/classes.jar" ] && (cd target/classes && jar xf "$top/$aar/classes.jar")
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.mivorio.dev811354.app940118
PROPS
