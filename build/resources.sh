#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, makes
# their resources readable by Debian's aapt (aapt 1, Android 10 framework), and links every R class
# and the resource APK that Robolectric loads.
set -euo pipefail
cd target
rm -rf libs generated-sources/r && mkdir -p libs classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
  lib=libs/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$lib"
  [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d classes
  [ -d "$lib/res" ] || continue
  rm -rf "$lib"/res/*-v31
  find "$lib/res" -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g' \
    -e 's/"@id\//"@+id\//g' {} +
  res+=(-S "$lib/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk
