#!/usr/bin/env bash
# Compiles the app's resources with those of the androidx AARs (copied by Maven into
# target/aar-files) using Debian's aapt, and puts the AARs' classes on the class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
aars=$out/aars
mkdir -p $out/classes $out/test-classes $out/generated-sources/r $out/res-fixed
rm -rf $aars && mkdir -p $aars
for aar in $out/aar-files/*.aar; do unzip -qo "$aar" -d "$aars/$(basename "$aar" .aar)"; done
res_args=()
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  # androidx.test:monitor is needed by Robolectric only.
  classes=$out/classes; [ "$name" = monitor ] && classes=$out/test-classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] || continue
  # aapt v1 refuses <id name="x"/> in values; write those as items.
  rm -rf "$out/res-fixed/$name" && cp -r "$dir/res" "$out/res-fixed/$name"
  find "$out/res-fixed/$name" -path '*values*' -name '*.xml' \
    -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$out/res-fixed/$name")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Every resource of the committed R.java that res defines keeps its number there (public.xml).
rm -rf $out/res-app && cp -r src/main/res $out/res-app
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/static final class/ {type=$5} /static final int/ {gsub(";", "", $7); print type, $5, $7}' \
    src/main/java/com/zebra/waltermartmobilecollector/R.java |
  while read -r type name value; do
    case $type in
      id) grep -rqE "\"@\+id/$name\"|type=\"id\" name=\"$name\"" src/main/res || continue; xml=$name
        # aapt wants a pinned id declared in values too.
        grep -rqE "type=\"id\" name=\"$name\"" src/main/res/values* || echo "    <item type=\"id\" name=\"$name\"/>" ;;
      string|color|style) xml=$(grep -rhoE "<$type name=\"${name//_/[._]}\"" src/main/res/values* | head -1 | cut -d'"' -f2 || true)
        [ -n "$xml" ] || continue ;;
      *) ls src/main/res/$type*/$name.* >/dev/null 2>&1 || continue; xml=$name ;;
    esac
    echo "    <public type=\"$type\" name=\"$xml\" id=\"$value\"/>"
  done
  echo '</resources>'
} > $out/res-app/values/public.xml
rm -rf $out/r-all && mkdir -p $out/r-all
aapt package -f -M src/main/AndroidManifest.xml -S $out/res-app "${res_args[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_ -m -J $out/r-all \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R is the committed R.java; only the libraries' R classes are compiled.
rm -rf $out/r-all/com/zebra
rm -rf $out/generated-sources/r && mv $out/r-all $out/generated-sources/r
