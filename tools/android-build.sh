#!/bin/bash
# Unpacks the AARs that Maven copied, links the app's resources with Debian's aapt (R classes and
# resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
# unzip exits 11 when a jar holds nothing but META-INF, as support-v4's does.
jar_into() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
for aar in $T/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d $T/aar/$name
  [ -f $T/aar/$name/classes.jar ] && jar_into $T/aar/$name/classes.jar $T/classes
  for jar in $T/aar/$name/libs/*.jar; do [ -f "$jar" ] && jar_into "$jar" $T/classes; done
  if [ -d $T/aar/$name/res ] && [ -n "$(ls -A $T/aar/$name/res)" ]; then
    RES+=(-S $T/aar/$name/res)
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)")
  fi
done
for aar in $T/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f $T/aars/main/$name.aar ] && continue
  unzip -q -o "$aar" -d $T/aar/$name
  [ -f $T/aar/$name/classes.jar ] && jar_into $T/aar/$name/classes.jar $T/test-classes
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" \
  --extra-packages "$EXTRA" -A src/main/assets \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evretix.CameraTranslator.PhotoScan
PROPS
