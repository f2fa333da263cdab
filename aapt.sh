#!/bin/bash
# Unpacks the AARs in target/aar, links the app's and the libraries' resources with Debian's
# aapt and writes R. Called by Maven at generate-sources; OUT (default target) can be another
# folder, to link into it alone.
set -e
cd "$(dirname "$0")"
OUT=$(realpath -m "${1:-target}")
mkdir -p "$OUT/generated-sources/r" target/classes target/test-classes/com/android/tools
RES=() PKGS=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$OUT/resources.apk" \
  -J "$OUT/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath target/resources.apk)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=net.fluidstream.radiokisskiss
P
