#!/bin/bash
# Build step (run by Maven at generate-sources): unpacks the support-library AARs onto the class path
# and makes every R class and the resource package that Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target; A=$T/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(); PKGS=com.brasavel.capsule
for f in $A/main/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' || [ $? = 11 ]
  [ -d $d/res ] && RES+=(-S $d/res)
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
for f in $A/test/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/test-classes -x 'META-INF/*' || [ $? = 11 ]
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $PKGS
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.wherecom.ika\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
