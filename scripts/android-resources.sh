#!/usr/bin/env bash
# Build step (generate-sources): copies the sources that join the build into target/sources, puts the
# classes of the AAR dependencies on the classpath, and makes R.java and the resource apk with aapt.
# $1: the framework-res.apk that aapt links against; $2: first-commit files still left out of the build.
set -euo pipefail
FRAMEWORK="$1"
LEFT_OUT="${2:-}"
T=target
rm -rf "$T/sources" "$T/generated-sources/r"
mkdir -p "$T/sources" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-x"
cp -r src/main/java/. "$T/sources/"
[ -d stubs ] && cp -r stubs/. "$T/sources/"
for f in $(echo "$LEFT_OUT" | tr ',' ' '); do
  rm -f "$T/sources/com/seltalia/hplanet/$f"
done

RES_ARGS=()
PKGS=()
unpack() { # $1: aar file, $2: classes folder
  local aar="$1" out="$2" name dir
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1: <id name="x"/> as <item type="id">, no format on re-declared android: attrs
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$T"/aar/main/*.aar; do [ -f "$a" ] && unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aar/main/$(basename "$a")" ] && unpack "$a" "$T/test-classes"
done

# The app's own base module (com.seltalia.base) shares the app's resources: its R names them too.
PKGS+=("com.seltalia.base")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" ${EXTRA:+--extra-packages "$EXTRA"} -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.seltalia.hplanet
PROPS
