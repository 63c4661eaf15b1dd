#!/bin/bash
# Builds what the Android Gradle plugin would: R classes and target/resources.ap_ from
# src/main/res and the resources of the AARs that pom.xml copies into target/aar-files, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
A=target/aars
for f in target/aar-files/*.aar target/aar-files/*/*.aar; do
  d=$A/${f#target/aar-files/}; d=${d%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
res=(); pkgs=()
for d in "$A"/*/; do
  if [ -d "$d/res" ]; then
    # aapt 1 rejects a format on framework attributes (constraintlayout 2.x)
    [ -f "$d/res/values/values.xml" ] && sed -i 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' "$d/res/values/values.xml"
    res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  fi
done
mkdir -p target/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra"
# Each AAR's classes.jar joins the class path through the output folder (Maven has no other way to
# add a file that only the build makes); androidx.test's monitor, under target/aars/test, is for tests.
if [ ! -f target/aars/.classes-done ]; then
  mkdir -p target/classes
  for j in "$A"/*/classes.jar "$A"/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d target/classes
  done
  touch target/aars/.classes-done
fi
