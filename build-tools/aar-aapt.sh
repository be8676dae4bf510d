#!/bin/bash
# generate-sources step: unpack the AARs listed in target/aars.txt, put their classes into
# target/classes, run aapt -> R.java, target/resources.ap_, Robolectric's test_config.properties
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target; MANIFEST=src/main/AndroidManifest.xml
rm -rf "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/kotlin-classes"   # no stale classes
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res); pkgs=()        # first -S wins: app, then AARs in Maven's order
IFS=: read -r -a aars < "$T/aars.txt" || true
for a in "${aars[@]}"; do
  [ -n "$a" ] || continue
  d="$T/aar/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do        # keeps META-INF/*.kotlin_module
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era syntax aapt 1 rejects: <id name=../>, format= on a redeclared android: attr, @id before @+id
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  # a library whose code reads its own R has a non-empty R.txt: give it an R class
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" --extra-packages "$extra" \
  --output-text-symbols "$T" -F "$T/resources.ap_"
# warn when a library's R.txt names symbols the merged resources lack (NoSuchFieldError if really read)
awk '{print $2" "$3}' "$T/R.txt" | sort -u > "$T/R.symbols"
for r in "$T"/aar/*/R.txt; do
  [ -s "$r" ] || continue
  miss=$(awk '{print $2" "$3}' "$r" | sort -u | comm -23 - "$T/R.symbols" || true)
  [ -z "$miss" ] || echo "aar-aapt: WARNING $(basename "$(dirname "$r")"): $(echo "$miss" | wc -l) R symbols missing, e.g. $(echo "$miss" | head -3 | paste -sd, -)"
done
base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/$MANIFEST
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
PROPS
echo "aar-aapt: ${#aars[@]} AARs, R classes for the app + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages"
