#!/bin/bash
# Unpacks every AAR copied to target/aars: classes.jar (and libs/*.jar) into target/classes,
# res/ and AndroidManifest.xml into target/aar/<name>/ for aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "aar/$n"
  for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*'
  done
  rm -rf "aar/$n/jni" "aar/$n/classes.jar" "aar/$n/libs"
  # Debian's aapt refuses a format on an android: attribute that a styleable only reuses
  [ -f "aar/$n/res/values/values.xml" ] && sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' "aar/$n/res/values/values.xml"
done
