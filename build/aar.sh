#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks every AAR dependency into target/classes
# (classes.jar and libs/*.jar) and runs aapt once to make R for the app and for each AAR with
# resources, and the resources apk that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
list="$target/aars.txt"
out="$target/aar"
classes="$target/classes"
mkdir -p "$out" "$classes" "$target/generated-sources/r"

res_args=()
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
pkgs="com.teltavik.rtd.util"
IFS=":" read -r -a aars < "$list" || true
for aar in "${aars[@]}"; do
    [ -f "$aar" ] || continue
    name="$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
    dir="$out/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qq -o "$jar" -x "META-INF/*" -d "$classes" || [ $? -eq 11 ]; }
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    "${asset_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$pkgs"
