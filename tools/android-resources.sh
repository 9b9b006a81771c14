#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class paths (main ones in target/classes, test-only ones in
# target/test-classes), makes R and target/resources.ap_ with Debian's aapt and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/test-classes target/generated-sources/r target/aar/x
res=()
pkgs=()

unpack() { # $1: the AAR, $2: where its classes go
    local dir=target/aar/x/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir" || [ $? -eq 1 ]
    if [ -f "$dir/classes.jar" ] && [ "$(stat -c %s "$dir/classes.jar")" -gt 100 ]; then
        unzip -qo "$dir/classes.jar" -d "$2" || [ $? -eq 1 ]
    fi
}

for aar in target/aar/main/*.aar; do
    unpack "$aar" target/classes
    dir=target/aar/x/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in target/aar/test/*.aar; do
    [ -f "target/aar/main/$(basename "$aar")" ] || unpack "$aar" target/test-classes
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.garrato.newringtones.download
EOF
