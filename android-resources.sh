#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR dependencies that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, and links the libraries' and the app's
# resources with Debian's aapt2 into target/app.ap_ (read by Robolectric) and the R classes.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/flat $t/generated-sources/r
mkdir -p $t/flat $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
libs=() packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $t/classes -x META-INF/MANIFEST.MF; fi
  done
  if [ -d "$dir/res" ]; then
    aapt2 compile -o $t/flat/$name.zip --dir "$dir/res"
    libs+=(-R $t/flat/$name.zip)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.fragment's R.java is committed; its ids are kept by the stable-ids file below.
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.fragment ]; then packages+=("$pkg"); fi
done
# Test-scope AARs (Robolectric's androidx.test) bring classes only.
for aar in $t/test-aar/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $t/test-aar/classes.jar
  unzip -q -o $t/test-aar/classes.jar -d $t/test-classes -x META-INF/MANIFEST.MF
done
aapt2 compile -o $t/flat/app.zip --dir src/main/res
app=app.trucker.notifications
cat > $t/stable-ids.txt <<IDS
$app:anim/fragment_fast_out_extra_slow_in = 0x7f01002d
$app:animator/fragment_close_enter = 0x7f020003
$app:animator/fragment_close_exit = 0x7f020004
$app:animator/fragment_fade_enter = 0x7f020005
$app:animator/fragment_fade_exit = 0x7f020006
$app:animator/fragment_open_enter = 0x7f020007
$app:animator/fragment_open_exit = 0x7f020008
$app:id/fragment_container_view_tag = 0x7f0a010d
$app:id/special_effects_controller_view_tag = 0x7f0a020e
$app:id/visible_removing_fragment_view_tag = 0x7f0a0274
IDS
aapt2 link -o $t/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $t/generated-sources/r --stable-ids $t/stable-ids.txt \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libs[@]}" -R $t/flat/app.zip
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$app
PROPS
