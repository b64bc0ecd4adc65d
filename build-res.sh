#!/usr/bin/env bash
# Runs at generate-sources: unpacks every AAR that Maven resolved (target/aars.txt) into
# target/classes, then lets Debian's aapt make R for the app and each library, and the
# resources package (target/resources.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=() packages=()
n=0
IFS=':' read -ra aars < target/aars.txt || true
for aar in "${aars[@]}"; do
  [[ -f $aar ]] || continue
  n=$((n + 1))
  dir="$out/$n"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ ! -f $jar ]] || unzip -qo "$jar" -d target/classes
  done
  [[ ! -d $dir/res ]] || res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [[ -z $pkg ]] || packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
