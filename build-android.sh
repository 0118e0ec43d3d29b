#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) as: build-android.sh <target dir> <java home>.
# Puts the AARs' classes on the class path, makes R and the binary resources with Debian's aapt,
# tells Robolectric where they are, and builds the native stand-ins in stubs/.
set -euo pipefail
target=$1
java_home=$2
work=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/native"

res_args=()
packages=()
for aar in "$target"/aars-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    if [ ! -f "$target/aars/$name.aar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
        continue
    fi
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects <id name="x"/>: rewrite it to <item type="id" name="x"/>.
        find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

jni=(-shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux")
gcc "${jni[@]}" -o "$target/native/libttvyuv.so" stubs/ttvyuv.c -lyuv
gcc "${jni[@]}" -o "$target/native/libttvocrsdk.so" stubs/ttvocrsdk.c
