#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, builds R and the
# resource table with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar/test-classes" "$T/aar/res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_dirs=(-S src/main/res)
packages=()
for aar in "$T"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$T/aar/$name" 2>/dev/null && unzip -qo "$T/aar/$name/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$T/aar/res/$name"
        res_dirs+=(-S "$T/aar/res/$name/res")
    fi
    if [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
        packages+=("$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -1)")
    fi
done
for aar in "$T"/aar/test/*.aar; do
    [ -e "$T/aar/main/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$T/aar/$name" 2>/dev/null && unzip -qo "$T/aar/$name/classes.jar" -d "$T/aar/test-classes" -x 'META-INF/*' 2>/dev/null || true
done

extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res_dirs[@]}" -J "$T/generated-sources/r" "${extra[@]}" -F "$T/resources.ap_"
# the project keeps its own Manifest.java
rm -f "$T/generated-sources/r/com/gardedor/platform/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.gardedor.platform
EOF
