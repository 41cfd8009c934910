#!/bin/bash
# Links src/main/res with each AAR's res/ (unpacked by libs/) through Debian's aapt: R for every
# R package the code imports, and target/app.ap_, the resource package Robolectric reads.
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$here/..
out=$here/target
aars=$root/libs/target/aar
res=(-S "$root/src/main/res")
pkgs=(com.syteza.camera.common com.syteza.camera.core com.syteza.camera.developer com.syteza.camera.lcaf
      com.syteza.camera.lcaf.qr com.syteza.camera.smartscanner com.syteza.camera.interconnect
      com.syteza.camera.portraitcenter zui.platform)
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
mkdir -p "$out/generated-sources/r"
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/app.ap_"
