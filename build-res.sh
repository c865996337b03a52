#!/usr/bin/env bash
# Unpacks each AAR library into $T/classes and makes R (and resources.ap_) with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=${1:-target}
out=$T/aar-x
mkdir -p "$out" $T/classes $T/generated-sources/r
res_args=()
pkgs=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
rm -f $T/generated-sources/r/com/norbelix/android/Manifest.java
