#!/bin/bash
# Does the Android build's resource step for pom.xml: unpacks the AARs that Maven copied into
# target/aar and target/aar-test, puts their classes on the main and test class paths, runs Debian's
# aapt over the app's and the AARs' resources, and tells Robolectric where the result lies.
set -e
cd "$(dirname "$0")"
t=$PWD/target
resources=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    dir=$t/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q "$aar" -d "$dir"
    if [[ $aar == */aar-test/* ]]; then
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$t/test-classes"
        continue
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$t/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows <id name="x"/> only as <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        resources+=(-S "$dir/res")
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
done
# The committed R.java stays the app's R: aapt writes only the libraries' R classes.
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" \
    -F "$t/resources.ap_" -J "$t/generated-sources/r" \
    --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.torrilia.imagevideoresizer
END
