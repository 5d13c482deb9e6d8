#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR dependencies (their classes go to target/classes so javac and the
# tests see them), then runs Debian's aapt over the app's res plus each AAR's res to generate R, and packs them with the
# app's assets into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes"
res_args=()
packages="com.branoro.ac.meisdk:com.landarix.android.voicesdk:com.branoro:com.olimpia.ac"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
    # The old support library's resources live on under the same names in androidx core, whose attribute formats
    # differ: its R is made from those.
    case "$name" in support-compat-*) continue ;; esac
    # Debian's aapt does not read the short form <id name="x"/> that newer AARs use.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
done
# aapt refuses a '-' in an action name, which the app's account-linking actions have, so aapt is given a copy with
# '_' in those names; the packed manifest, which Robolectric reads, gets the '-' back after it.
mkdir -p "$target/aapt-manifest"
sed '/<action /s/-action"/_action"/' src/main/AndroidManifest.xml > "$target/aapt-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$target/aapt-manifest/AndroidManifest.xml" \
  -A src/main/assets \
  -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
python3 - "$target/resources.ap_" <<'EOF'
import shutil, sys, zipfile
packed = sys.argv[1]
shutil.move(packed, packed + ".tmp")
with zipfile.ZipFile(packed + ".tmp") as old, zipfile.ZipFile(packed, "w") as new:
    for entry in old.infolist():
        data = old.read(entry)
        if entry.filename == "AndroidManifest.xml":  # same length: the string pool stays valid
            data = data.replace("_action".encode("utf-16-le"), "-action".encode("utf-16-le"))
        new.writestr(entry, data)
EOF
rm "$target/resources.ap_.tmp"
