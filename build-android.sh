#!/usr/bin/env bash
# exec-maven-plugin, generate-sources. $1=${project.build.directory} $2=framework jar/apk for -I $3=extra R packages (a:b:c)
set -euo pipefail
T="$1"; FRAMEWORK="$2"; EXTRA="${3:-}"
GEN="$T/generated-sources/r"; X="$T/aar-unpacked"; C="$T/aapt2"
rm -rf "$GEN" "$X" "$C"; mkdir -p "$GEN" "$X" "$C" "$T/classes" "$T/test-classes"
OVERLAYS=(); PKGS="$EXTRA"
for aar in "$T"/aar/*/*.aar; do
  [ -f "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")"); name=$(basename "$aar" .aar); d="$X/$scope/$name"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  case "$scope" in test) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; fi
  done
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$C/$name.zip"; OVERLAYS+=(-R "$C/$name.zip")
  fi
  pkg=$(grep -ao 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
done
# packages whose R.java the sources already ship keep it
PKGS=$(echo "$PKGS" | tr ':' '\n' | grep -v '^$' | sort -u | while read -r p; do
  [ -f "src/main/java/${p//.//}/R.java" ] || echo "$p"; done | paste -sd: || true)
aapt2 compile --dir src/main/res -o "$C/_app.zip"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --java "$GEN" --auto-add-overlay "${OVERLAYS[@]}" -R "$C/_app.zip" ${PKGS:+--extra-packages "$PKGS"} 2>&1 \
  | grep -v "Unknown chunk type '200'" || true
test -f "$T/resources.ap_"
