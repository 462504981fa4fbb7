#!/usr/bin/env bash
# Build step (run by Maven at initialize): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes.jar contents into target/aar-classes (META-INF/*.kotlin_module kept),
# packages the app's and the libraries' resources with Debian's aapt into target/resources.ap_,
# generates the libraries' R.java, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unpacked=$T/aar-unpacked
if [ ! -f $T/aar-classes/.done ] || [ -n "$(find $T/aars -newer $T/aar-classes/.done -name '*.aar')" ]; then
  rm -rf $unpacked $T/aar-classes
  mkdir -p $unpacked $T/aar-classes
  for aar in $T/aars/*.aar; do
    d=$unpacked/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/aar-classes
    for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -x 'META-INF/*' -d $T/aar-classes; done
    if [ -d "$d/res" ]; then
      # aapt 1 syntax: <id name="x"/> becomes <item type="id" name="x"/>; android:lStar is not in API 29.
      find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d'
    fi
  done
  touch $T/aar-classes/.done
fi
res_args=()
packages=()
for d in $unpacked/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  res_args+=(-S "$d/res")
  packages+=("$pkg")
done
gen=$T/generated-sources/aapt
rm -rf $gen && mkdir -p $gen
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FRAMEWORK -F $T/resources.ap_ -J $gen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R.java is the checked-in one; public.xml pins its ids.
rm -f $gen/com/lannera/aitrainer/R.java
mkdir -p $T/robolectric-config/com/android/tools
cat > $T/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lannera.aitrainer
PROPS
