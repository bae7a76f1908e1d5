#!/usr/bin/env bash
# Builds the Android side that Gradle would: unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, and runs Debian's aapt over the app's and the libraries'
# resources to make R.java for every package and the resource package Robolectric reads.
# Debian's aapt is older than the libraries, so some of their resource syntax is rewritten first.
set -euo pipefail
cd "$(dirname "$0")"
T=target
A=$T/aar
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for f in "$T"/aars/*.aar; do
  d=$A/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3[0-9]*
  # Material's macros, expanded where used.
  find "$d/res" -name '*.xml' -print0 | xargs -0r perl -pi -e '
    BEGIN { local $/; open my $v, "<", $ARGV[0]; %m = <$v> =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
    1 while s#\@macro/(\w+)#$m{$1}#g;' "$d/res/values/values.xml"
  find "$d/res" -name '*.xml' -print0 | xargs -0r perl -pi -e '
    s#<macro name="[^"]*">[^<]*</macro>##g;
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
    s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g;
    s#<dimen name="([^"]+)">([-0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g;
    s#"\@id/#"\@+id/#g; s#>\@id/#>\@+id/#g;
    s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;'
  res+=(-S "$d/res")
  pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=es.quaretor.ecoparquesusuarios
EOF
