#!/usr/bin/env bash
# Puts the Android libraries (AARs) that Maven fetched into the build, and makes R and the
# resource package with Debian's aapt, for Robolectric to find through test_config.properties.
# Usage (run by Maven in generate-sources): build/android.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res=$1
t=target
mkdir -p "$t/aars/unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# Unzips an AAR (once) and its classes (classes.jar and libs/*.jar) into the given class folder;
# prints where it is unzipped.
unpack() {
    local out="$t/aars/unpacked/$(echo "$1" | tr '/' '_')"
    if [ ! -d "$out" ]; then
        unzip -q -o "$t/aars/$2/$1" -d "$out.tmp" && mv "$out.tmp" "$out"
    fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$3" -x 'META-INF/*' 2> /dev/null || true
    done
    echo "$out"
}

res_dirs=()
packages=()
for aar in $(cd "$t/aars/main" && find . -name '*.aar' -printf '%P\n' | sort); do
    out=$(unpack "$aar" main "$t/classes")
    [ -d "$out/res" ] && res_dirs+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
# Test-only AARs (Robolectric's androidx.test) go on the test classpath alone.
for aar in $(cd "$t/aars/test" && find . -name '*.aar' -printf '%P\n' | sort); do
    [ -f "$t/aars/main/$aar" ] || unpack "$aar" test "$t/test-classes" > /dev/null
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dratatra.atfaltube
PROPS
