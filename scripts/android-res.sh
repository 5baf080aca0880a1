#!/usr/bin/env bash
# Runs Debian's aapt: R classes (the app's and each library package's) and the resource apk Robolectric loads.
set -euo pipefail
T=target FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aapt $T/generated-sources/r; mkdir -p $T/classes $T/generated-sources/r $T/aapt/shim/res/values
lib_res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then   # aapt v1 lacks <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    lib_res+=(-S "$d/res")
  fi
done
# framework-res.apk is API 29; androidx.core >= 1.7 needs android:lStar (API 31, 0x01010647)
echo '<manifest package="android"/>' > $T/aapt/shim/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/aapt/shim/res/values/attrs.xml
aapt package -f -x -M $T/aapt/shim/AndroidManifest.xml -S $T/aapt/shim/res -F $T/aapt/shim.apk
aapt_run() { # $1 = app res dir; first -S wins
  local res=$1; shift
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" "${lib_res[@]}" \
    -I $FW -I $T/aapt/shim.apk "$@" 2>$T/aapt/log || { grep -v 'ResourceType W' $T/aapt/log >&2; return 1; }
}
res=src/main/res pub=src/main/res/values/public.xml
if [ -f $pub ] && grep 'type="attr"' $pub | grep -qviE 'id="0x7f01'; then
  # attr must be type 01 or the types before it empty: pin every other type above public.xml's
  cp -r src/main/res $T/aapt/res1; rm $T/aapt/res1/values/public.xml; aapt_run $T/aapt/res1 -F $T/aapt/pass1.ap_
  cp -r src/main/res $T/aapt/res; res=$T/aapt/res
  max=0 pinned=" $(grep -oE 'type="[^"]+"' $pub | cut -d'"' -f2 | tr '\n' ' ')"
  for h in $(grep -oiE 'id="0x7f[0-9a-f]{2}' $pub | cut -c9-10); do (( 16#$h > max )) && max=$((16#$h)); done
  { echo '<resources>'
    aapt dump resources $T/aapt/pass1.ap_ 2>/dev/null | sed -n 's/^ *spec resource 0x7f[0-9a-f]* [^:]*:\([^/]*\)\/\([^:]*\):.*/\1 \2/p' |
    while read -r type name; do
      [[ $pinned == *" $type "* ]] && continue; pinned+="$type "; max=$((max + 1))
      printf '<public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$type" "$name" $max
    done; echo '</resources>'; } > $res/values/public-types.xml
fi
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt_run $res "${assets[@]}" -0 zip -0 bin --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
