#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied, puts its classes on the class path (target/classes),
# links src/main/res with each AAR's res/ in one aapt call (R for the app and every library package), and writes
# the test_config.properties through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$top/src/main/res")
pkgs=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" --auto-add-overlay \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.jalvoro.channelapp.forecast
PROPS
