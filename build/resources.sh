#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, links the
# app's and the libraries' resources with aapt into R classes and a resource apk, and writes the
# test config through which Robolectric finds them.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=${PPS_TARGET:-${2:-$PWD/target}}
aars=${AARS:-$t/aar-files}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/res-lib"
res=(-S src/main/res)
packages=()
for file in "$aars"/*.aar; do
    name=$(basename "$file" .aar)
    aar=$t/aar/$name
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar"; mkdir -p "$aar"; unzip -qo "$file" -d "$aar"
    fi
    if [ -f "$aar/classes.jar" ]; then
        dest="$t/classes"
        [ "$name" = androidx.test.monitor ] && dest="$t/test-classes"
        unzip -qo "$aar/classes.jar" -d "$dest"
    fi
    # the old support library and android.arch are there for Glide's classes only: their res clashes
    case "$name" in com.android.support.*|android.arch.*|androidx.test.*) continue ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        rm -rf "$t/res-lib/$name"; cp -r "$aar/res" "$t/res-lib/$name"
        # aapt v1 wants ids in values files as items
        grep -rl '<id name=' "$t/res-lib/$name" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
        res+=(-S "$t/res-lib/$name")
    fi
done
packages+=(com.evrovex.pps com.evrovex.library.common com.evrovex.library.usercenter com.huantansheng.easyphotos)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elneza.pps
PROPS
