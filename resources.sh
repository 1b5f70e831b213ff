#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars: unpacks them,
# makes R for the app and each library with Debian's aapt, the resource package that
# Robolectric loads, and puts the libraries' classes and R where javac and the tests find them.
set -euo pipefail
cd "$(dirname "$0")"
target=target
main=src/main
res=() packages=()
rm -rf "$target/r" && mkdir -p "$target/r" "$target/classes/com/android/tools"
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "../$(basename "$file")")
    (cd "$target/classes" && jar xf "../../$aar/classes.jar")
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" -J "$target/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$target/classes" $(find "$target/r" -name R.java)
top=$(pwd)
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$top/$target/resources.ap_
android_merged_manifest=$top/$main/AndroidManifest.xml
android_custom_package=com.dorratia.poolgame
EOF
