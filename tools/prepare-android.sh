#!/usr/bin/env bash
# Puts the AndroidX AARs' classes on the class paths and links the app's resources with Debian's
# aapt2 (packages aapt and android-framework-res), for kotlinc, javac and Robolectric.
# Called by the build (pom.xml, phase generate-sources) after copy-dependencies.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$T/res-zip" "$GEN"
mkdir -p "$T/aar" "$T/res-zip" "$GEN" "$T/classes" "$T/test-classes"

packages=()
for scope in main test; do
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T"/aars/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    # Only the app's own libraries bring resources; each gets its R class under its package.
    if [ "$scope" = main ] && [ -f "$dir/R.txt" ] && [ -d "$dir/res" ]; then
      # framework-res here is API 29: it has no android:lStar.
      { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"/d'
      aapt2 compile --dir "$dir/res" -o "$T/res-zip/$name.zip"
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

aapt2 compile --dir src/main/res -o "$T/res-zip/app.zip"
libs=()
for z in "$T"/res-zip/*.zip; do
  [ "$(basename "$z")" = app.zip ] || libs+=(-R "$z")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --auto-add-overlay "${libs[@]}" -R "$T/res-zip/app.zip" \
  --java "$GEN" --extra-packages "$extra"

# The app's own R.java is the one in src/main/java; the generated one only has to agree with it.
generated=$GEN/com/bravador/unlock/R.java
while read -r field id; do
  linked=$(sed -n "s/.* int $field=\(0x[0-9a-f]*\);/\1/p" "$generated" | head -1)
  if [ -n "$linked" ] && [ "$linked" != "$id" ]; then
    echo "R.$field is $id in R.java but $linked in the linked resources" >&2
    exit 1
  fi
done < <(sed -n 's/.*public static int \([a-zA-Z_]*\) *= *\(0x[0-9a-f]*\);.*/\1 \2/p' src/main/java/com/bravador/unlock/R.java)
rm "$generated"

# androidx.core reads the styleable index that the dropped android:lStar had.
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' \
  "$GEN/androidx/core/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bravador.unlock
PROPS
