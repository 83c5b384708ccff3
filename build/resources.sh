#!/bin/bash
# Stands in for the Android build's resource step: unpacks the AARs that copy-dependencies left in
# target/aar (classes.jar onto the class path, res/ to aapt), then makes R.java and the resource
# package with Debian's aapt, and points Robolectric at them.
set -e
cd "$(dirname "$0")/../target"
res=()
for aar in aar/*/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [[ $aar == aar/test/* ]] && classes=test-classes || classes=classes
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$classes"
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=obtatia.app
END
