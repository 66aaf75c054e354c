#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in the project dir, after
# dependency:copy-dependencies has put the resolved AARs in target/aar/{main,test}/.
#  - classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test AARs -> target/test-classes
#  - aapt: R.java for the app and every AAR package -> target/generated-sources/r,
#          resources.arsc + manifest -> target/resources.ap_ (Robolectric's android_resource_apk)
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
STAMP=$T/android-prep.stamp

if [ -f $STAMP ] && [ -f $T/resources.ap_ ] && [ -d $T/classes/android/support ] &&
   [ -z "$(find pom.xml android-prep.sh src/main/AndroidManifest.xml src/main/res $T/aar -newer $STAMP -print -quit)" ]; then
  exit 0
fi
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

res=() pkgs=()
for scope in main test; do
  [ $scope = main ] && out=$T/classes || out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/x/$scope/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qqo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d $out; fi
    done
    if [ $scope = main ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
touch $STAMP
