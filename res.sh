#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes into target/classes
# and compiles the app's resources with theirs: R classes go to target/generated-sources/r,
# the resource package to target/resources.ap_ (read by Robolectric).
set -euo pipefail
out=target; mkdir -p $out/classes $out/generated-sources/r
res=(-S src/main/res); pkgs=()
for f in $out/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $out/classes; fi
  if [ -d $d/res ]; then res+=(-S $d/res); fi
  if [ -s $d/R.txt ]; then pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $out/resources.ap_
