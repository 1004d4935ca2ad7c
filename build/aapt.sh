#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to BUILD/aar: their classes go to
# BUILD/classes, their res feed aapt, which makes the R classes and the resource package
# (BUILD/app.ap_) that Robolectric loads through BUILD/test-classes/.../test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target}")
rm -rf "$out/aars" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.telvavex:com.sarmaye.mb:net.gartavex
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$out/aars/$name"
  if [ -f "$out/aars/$name/classes.jar" ]; then
    unzip -qo "$out/aars/$name/classes.jar" -d "$out/classes" -x 'META-INF/*'
  fi
  if [ -d "$out/aars/$name/res" ] && [ -n "$(ls -A "$out/aars/$name/res")" ]; then
    res+=(-S "$out/aars/$name/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/aars/$name/AndroidManifest.xml" | head -1)
    # The first commit holds the R classes of me.dm7.barcodescanner with fixed ids.
    case "$pkg" in me.dm7.*) ;; *) pkgs="$pkgs:$pkg" ;; esac
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$pkgs" -F "$out/app.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixnolin.mobilebank
PROPS
