#!/usr/bin/env bash
# Unpacks the library AARs (classes into target/classes), then compiles and links all resources with
# Debian's aapt2 against the API 29 framework: R classes into target/generated-sources/r and the
# resource APK that Robolectric reads (target/app.apk).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res $T/generated-sources/r
mkdir -p $T/aar $T/res $T/classes $T/generated-sources/r
overlays=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is the committed one; the old support packages take their R from AndroidX's resources
  [ "$package" != androidx.cardview ] && packages+=("$package")
  case "$package" in android.support.*|android.arch.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
    overlays+=(-R $T/res/$name.zip)
  fi
done
rm -rf $T/classes/META-INF
aapt2 compile --dir src/main/res -o $T/res/app.zip
# keep the ids of the committed androidx/cardview/R.java
sed -n 's/.*class \([a-z]*\) {.*/\1/p; s/.*int \([A-Za-z_]*\) = \(0x[0-9a-f]*\);.*/\1 \2/p' \
    src/main/java/androidx/cardview/R.java | awk 'NF==1 {type=$1; next} type!="styleable" {
      name=$1; if (type=="style") gsub("_", ".", name); print "com.cytario.acarecordviewbox:" type "/" name " = " $2 }' > $T/stable-ids.txt
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --custom-package com.cytario.accelabox --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --stable-ids $T/stable-ids.txt --java $T/generated-sources/r -A src/main/assets \
  "${overlays[@]}" -R $T/res/app.zip -o $T/app.apk
