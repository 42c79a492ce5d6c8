#!/usr/bin/env bash
# 1) unzip each AAR from target/aar-files into target/aars/<name>/ and its classes.jar + libs/*.jar into target/classes
# 2) aapt: R.java for the app package + every AAR package (same ids), and target/resources.ap_ for Robolectric
set -euo pipefail
BASE="$1"; TARGET="$2"; MANIFEST="${3:-$BASE/src/main/AndroidManifest.xml}"
FRAMEWORK="${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}"
CLASSES="$TARGET/classes"; mkdir -p "$CLASSES"
for f in "$TARGET"/aar-files/*.aar; do
  d="$TARGET/aars/$(basename "$f" .aar)"
  mode=-n                                   # keep already-extracted classes
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    mode=-o; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # AARs are compiled for aapt2; aapt (v1) wants <item type="id" name=".."/> instead of <id name=".."/>
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # Debian's framework-res.apk is API 29: it has no android:lStar (API 31); drop that styleable entry (androidx.core)
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d; /<item name="android:lStar">/d' {} +
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q $mode "$j" -x 'META-INF/*' -d "$CLASSES"; done
done
GEN="$TARGET/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
RES_ARGS=(-S "$BASE/src/main/res")          # app res first = highest priority
PKGS=()
for aar in "$TARGET"/aars/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then RES_ARGS+=(-S "$aar/res"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" -A "$BASE/src/main/assets" -I "$FRAMEWORK" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$TARGET/resources.ap_"
echo "aapt: R for app + ${#PKGS[@]} AAR packages; $(stat -c %s "$TARGET/resources.ap_") bytes resources.ap_"
