#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs aapt once for R and the resources apk.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
ex=$target/aar-exploded
# No clean-up here: stale files are overwritten in place (mvn clean removes them all).
mkdir -p "$ex" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
unpack() { # aar file, classes dir
  local dir=$ex/$(basename "$1" .aar)
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars-test/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
