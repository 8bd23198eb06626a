#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). Inputs: target/aar-files/*.aar, target/test-aar-files/*.aar
# (maven-dependency-plugin copy-dependencies). Unpacks them to target/aars/<name>/, puts classes.jar and
# libs/*.jar contents into target/classes (test AARs: target/test-classes).
# Outputs: target/generated-sources/r/**/R.java, target/resources.ap_, target/R.txt,
#          target/test-classes/com/android/tools/test_config.properties (for Robolectric)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); t=$base/target; app=$base/src/main
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$t/generated-sources/r" "$t/aars"; mkdir -p "$t/generated-sources/r" "$t/aars" "$t/classes" "$t/test-classes/com/android/tools"
unpack() { # unpack AAR $1 to target/aars/<name>, extract its jars into $2
  local d="$t/aars/$(basename "$1" .aar)"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  rm -f "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
  return 0
}
for f in "$t"/aar-files/*.aar; do unpack "$f" "$t/classes"; done
for f in "$t"/test-aar-files/*.aar; do [ -f "$f" ] || continue; unpack "$f" "$t/test-classes"; rm -rf "$t/aars/$(basename "$f" .aar)"; done
S=(); pk=()
for a in "$t"/aars/*/; do
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    "$base/tools/patch-res.sh" "$a/res"
    S+=(-S "$a/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -s "$a/R.txt" ] && pk+=("$p=$a/R.txt")
done
assets=(); [ -d "$app/assets" ] && assets=(-A "$app/assets")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$app/AndroidManifest.xml" -S "$app/res" "${S[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$t/generated-sources/r" \
  --output-text-symbols "$t" \
  -F "$t/resources.ap_"
# one R.java per library package, with only the library's own symbols (from its R.txt)
python3 "$base/tools/gen-lib-r.py" "$t/R.txt" "$t/generated-sources/r" "${pk[@]}"
appPkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$app/AndroidManifest.xml" | head -1)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$app/AndroidManifest.xml
android_custom_package=$appPkg
PROPS
echo "aapt: R.java for $appPkg + ${#pk[@]} library packages, $t/resources.ap_"
