#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (target/aar/{main,test}), puts their classes on the
# class paths and links the app's resources with every main AAR's resources through aapt (R with final ids).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # dir classes-dir
  local dir="$1" out="$2"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    local x="${aar%.aar}"
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d "$out"; fi
    for j in "$x"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  done
}
rm -rf "$target/aar-classes"; mkdir -p "$target/aar-classes"
unpack "$target/aar/main" "$target/aar-classes"
cp -r "$target/aar-classes/." "$target/classes/"
unpack "$target/aar/test" "$target/test-classes"
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

res=(-S "$base/src/main/res")
pkgs="com.neusoft.si.j2clib:com.neusoft.si.j2jlib:com.neusoft.commpay.sdklib"
for x in "$target"/aar/main/*/; do
  x="${x%/}"
  [ -d "$x/res" ] && res+=(-S "$x/res")
  if [ -f "$x/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
