#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes, test-only ones into target/test-classes),
# runs aapt over the app's and the libraries' resources to make R.java and target/resources.ap_,
# and writes the config through which Robolectric finds the manifest and the resources.
set -e
FRAMEWORK_RES="$1"
T="$PWD/target"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

unpack() { # aar, where its classes go
    local aar="$1" dest="$2" dir="$T/aars/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    return 0
}

RES_ARGS=(-S src/main/res)
PACKAGES=()
IFS=':' read -r -a APP_AARS < "$T/app-aars.txt" || true
for aar in "${APP_AARS[@]}"; do
    [ -n "$aar" ] || continue
    unpack "$aar" "$T/classes"
    dir="$T/aars/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then RES_ARGS+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
IFS=':' read -r -a TEST_AARS < "$T/test-aars.txt" || true
for aar in "${TEST_AARS[@]}"; do
    [ -n "$aar" ] && unpack "$aar" "$T/test-classes"
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" --extra-packages "$EXTRA" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elnoto.whatsappstatusaver
PROPS
