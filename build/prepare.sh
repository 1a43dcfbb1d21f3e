#!/usr/bin/env bash
# Android steps that Maven has no plugin for: the source set less the parts left out, the AARs' classes
# on the class path, one resource table and R classes from Debian's aapt, and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java and stubs/usb-serial, less the files named in build/excluded-sources.txt.
rm -rf "$T/filtered-java" && mkdir -p "$T/filtered-java"
cp -a src/main/java/. "$T/filtered-java/"
cp -a stubs/usb-serial/. "$T/filtered-java/"
{ grep -v '^\s*\(#\|$\)' build/excluded-sources.txt || true; } | while read -r p; do rm -rf "$T/filtered-java/$p"; done

# 2. AARs: unpack each once; its classes go on the class path (test-only AARs in test-libs, which
#    surefire adds to the test class path).
mkdir -p "$T/aar" "$T/classes" "$T/test-libs"
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$name" in androidx.test*) out="$T/test-libs" ;; *) out="$T/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"/d' {} +
  fi
  touch "$dir/.done"
done

# 3. One resource table for the app and every library; R for each package.
args=(-S src/main/res); pkgs=()
for dir in "$T"/aar/*/; do
  case "$(basename "$dir")" in androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${args[@]}" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --output-text-symbols "$T/aapt" -F "$T/aapt/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, dropped above: point it at lStar.
find "$T/generated-sources/r" -name R.java -exec grep -l 'ColorStateListItem_lStar' {} + | while read -r r; do
  sed -i 's/\(public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar = \3;/' "$r"
done

# 4. Robolectric finds the manifest, resources and assets through test_config.properties.
mkdir -p "$T/test-classes/com/android/tools"
base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$T/aapt/resources.ap_
android_custom_package=com.velmevo.configurator
PROPS

# 5. The app's native library devspec, for the machine the build runs on.
bash build/native.sh
