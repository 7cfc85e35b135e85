#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into the class folder, their res for aapt) and runs
# Debian's aapt once: R.java for the app, the two SDK packages that share its resources and every
# AAR package, and the resource apk that Robolectric loads (test_config.properties).
set -euo pipefail
base=$1 out=$2
aars=$out/aars un=$out/aar-unpacked gen=$out/generated-sources/r cls=$out/classes
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$un" "$gen" "$cls"
res=(-S "$base/src/main/res")
pkgs=com.megvii.faceid.meglivepro.sdk:com.belnonex.pfu.pdlcamerascan
for aar in "$aars"/*.aar; do
  d=$un/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    # aapt v1 does not know aapt2's short <id name="x"/> form
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$cls" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fw" --custom-package jp.belnonex.finplex --extra-packages "$pkgs" -J "$gen" -F "$out/resources.ap_"
