#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   android-res.sh <basedir> <project.build.directory> <app package>
# 1. explodes every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
# 2. unzips their classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
# 3. runs aapt v1 over the app's res + every AAR's res -> R.java for app + library packages, and resources.ap_
# 4. writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; PKG=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-res.sh: aapt or $FRAMEWORK_RES missing; run tools/setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }

EXP=$OUT/aars
GEN=$OUT/generated-sources/r
TRES=$OUT/generated-test-resources/robolectric
rm -rf "$EXP" "$GEN" "$TRES"
mkdir -p "$EXP/main" "$EXP/test" "$GEN" "$TRES/com/android/tools" "$OUT/classes" "$OUT/test-classes"

explode() {  # $1 = .aar, $2 = explode dir, $3 = where its classes go
  local d=$2/$(basename "$1" .aar)
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  local j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$3"
  done
  return 0
}

shopt -s nullglob
for f in "$OUT"/aar-files/main/*.aar; do explode "$f" "$EXP/main" "$OUT/classes"; done
for f in "$OUT"/aar-files/test/*.aar; do
  [ -f "$OUT/aar-files/main/$(basename "$f")" ] || explode "$f" "$EXP/test" "$OUT/test-classes"
done

# Resource dirs and R packages of the main AARs.
RES_ARGS=(-S "$BASE/src/main/res")
EXTRA=(com.jalmelor.pwfvpnsdk)  # the SDK reads its own R
for d in "$EXP"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # A library needs its own R class when its code refers to <pkg>/R$... (|| true: grep -q closes the pipe early)
  if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" || true; } | grep -aq "${pkg//.//}/R\\$"; then
    EXTRA+=("$pkg")
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA_JOINED=$(IFS=:; echo "${EXTRA[*]}")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  ${EXTRA_JOINED:+--extra-packages "$EXTRA_JOINED"} \
  -F "$OUT/resources.ap_"
set +x

cat > "$TRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res.sh: $(ls "$EXP/main" | wc -l) main AARs, $(ls "$EXP/test" | wc -l) test-only AARs, R for: $PKG ${EXTRA[*]}"
