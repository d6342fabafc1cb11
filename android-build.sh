#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), after the AARs are copied into target/aar: puts their
# classes on the class path (target/classes) and makes R.java and the resource APK with aapt.
set -euo pipefail
aars=target/aar
mkdir -p target/classes target/generated-sources/r
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
done
aapt package -f -m --auto-add-overlay --extra-packages com.andreabaccega.formedittext \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S "$aars"/core-*/res -S "$aars"/android-form-edittext-*/res \
    -A src/main/assets -J target/generated-sources/r -F target/resources.ap_
