#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpack the AARs, run aapt over the app's and
# the libraries' resources (writing R and target/resources.ap_), put the test AARs' classes on the test class path, compile viewpagerindicator's
# apklib sources, and write Robolectric's test_config.properties.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/generated-sources/r $t/lib-classes $t/test-classes/com/android/tools
res_args=(-S src/main/res -S stubs/android/res)
pkgs=(com.google.android.gms)
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $t/classes -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $t/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > $t/aar-test/classes.jar
  unzip -qo $t/aar-test/classes.jar -d $t/test-classes -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
done
vpi=$t/aar/com.viewpagerindicator.library
rm -rf $vpi; mkdir -p $vpi; unzip -qo $t/aar/com.viewpagerindicator.library.apklib -d $vpi
res_args+=(-S $vpi/res); pkgs+=(com.viewpagerindicator)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -A src/main/assets -I "$framework" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
javac -nowarn -d $t/classes -cp "$t/aar/android-api.jar:$t/classes" -sourcepath $t/generated-sources/r \
  $(find $vpi/src -name '*.java') $t/generated-sources/r/com/viewpagerindicator/R.java 2>&1 | grep -v '^Note:' || true
[ -f $t/classes/com/viewpagerindicator/TabPageIndicator.class ]
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalvenix.ships.shop
PROPS
