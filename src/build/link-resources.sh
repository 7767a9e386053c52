#!/usr/bin/env bash
# Build step: puts the unpacked AARs' classes on the class path (target/classes), rewrites the few
# aapt2-era resource forms of their res/ that Debian's aapt 1 refuses, then links the app's and the
# libraries' resources with aapt 1: R.java for every package and the resource apk Robolectric reads.
# Usage: link-resources.sh <build directory> <framework-res.apk>
set -euo pipefail
target=$(cd "$1" && pwd); framework=$2
base=$(cd "$(dirname "$0")/../.." && pwd)
aars=$target/aars; classes=$target/classes; res=$target/aar-res; gen=$target/generated-sources/r
mkdir -p "$classes" "$res" "$gen" "$target/test-classes/com/android/tools"
packages=(); resdirs=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -e "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    if [ -d "$dir/res" ]; then
      rm -rf "$res/$name"; cp -r "$dir/res" "$res/$name"
      # 1. <id name="x"/> -> <item type="id" name="x"/>; 2. drop the API 31 android:lStar attr;
      # 3. an android: attr takes no format, and an attr stands once in a declare-styleable
      find "$res/$name" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/\s*<attr name="android:lStar"\s*\/>//g;
        s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
        s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
          my ($open, $body, $close) = ($1, $2, $3); my %seen;
          $body =~ s{\s*<attr name="([^"]+)"\s*/>}{ $seen{$1}++ ? "" : $& }ge;
          $open . $body . $close }gse;' {} +
      # 4. layouts that use "@id/x" before x is declared
      find "$res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  [ -d "$res/$name" ] && resdirs+=(-S "$res/$name")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=$base/src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" \
  $( [ -d "$assets" ] && echo "-A $assets" ) \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# android:lStar (API 31, 0x0101064c) is unknown to the API 29 framework that aapt links against, so step 2
# dropped it; androidx.core's code still reads ColorStateListItem_android_lStar: put the attribute back
# into that styleable of every generated R, in its sorted place.
grep -rl 'int\[\] ColorStateListItem = {' "$gen" | xargs -r perl -0pi -e '
  if (/int\[\] ColorStateListItem = \{\s*([^}]*?)\s*\}/) {
    my @ids = map { hex } split /\s*,\s*/, $1; my $k = grep { $_ < 0x0101064c } @ids;
    splice @ids, $k, 0, 0x0101064c; my $list = join ", ", map { sprintf "0x%08x", $_ } @ids;
    s/(int\[\] ColorStateListItem = \{\s*)[^}]*?(\s*\})/$1$list$2/;
    s/(int ColorStateListItem_\w+ = )(\d+);/$1 . ($2 >= $k ? $2 + 1 : $2) . ";"/ge;
    s/(\n(\s*)public static final int\[\] ColorStateListItem = )/\n$2public static final int ColorStateListItem_android_lStar = $k;$1/;
  }'
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.dcmglobal.client.testing
PROPS
