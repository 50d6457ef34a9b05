#!/usr/bin/env bash
# Links the app's resources with those of the unpacked libraries (Debian's aapt v1), writes R and the
# resource package, and tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
base=$(pwd)
src=$(cd .. && pwd)/src/main
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
args=(); pkgs=()
for d in ../libs/target/aar/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=(); [ -d "$src/assets" ] && assets=(-A "$src/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_merged_assets=$src/assets
android_custom_package=com.quarotec.androidp2pclientwithlt
PROPS
