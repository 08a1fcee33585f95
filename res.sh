#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar and
# target/aar-test, puts their classes on the main and test class paths, and has Debian's aapt make
# R.java for the app and for each AAR's package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes generated-sources/r
res=()
packages=()
for aar in aar/*.aar aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=aar-x/$(basename "$(dirname "$aar")")-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in
        aar-test/*) out=test-classes ;;
        *) out=classes
           [ -d "$dir/res" ] && res+=(-S "$dir/res")
           packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)") ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
