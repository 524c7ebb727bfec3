#!/bin/bash
# Builds the app's resources. Unpacks the AARs that maven-dependency-plugin copied to
#   target/aars        resources + classes (compiled into the app's resource APK),
#   target/aars-nores  classes only (old support library under material-dialogs),
#   target/test-aars   classes only, onto the test class path (Robolectric's androidx.test AARs),
# compiles all resources with Debian's aapt v1 into target/resources.ap_ plus an R.java
# for every library package whose classes use its R, and unzips the AARs' classes into
# target/classes (or target/test-classes).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/resources.ap_
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes $T/assets
# the app's assets: the committed ones plus the Quran data made by tools/quran-data
cp -r src/main/assets/. $T/generated-assets/. $T/assets/
res=(); pkgs=()
unpack() {  # $1 = aar, $2 = class output dir, $3 = yes to compile its resources
  local d=$T/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ "$3" = yes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-isms that aapt v1 rejects: <id name=".."/> and format="" on android: attrs in styleables
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$d/res")
  fi
  # an R class is needed for each package whose classes refer to it
  local uses; uses=$(unzip -p "$d/classes.jar" 2>/dev/null | grep -ac "${pkg//.//}/R\\$" || true)
  if [ "$uses" -gt 0 ]; then pkgs+=("$pkg"); fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes yes; done
for a in $T/aars-nores/*.aar; do if [ -f "$a" ]; then unpack "$a" $T/classes no; fi; done
for a in $T/test-aars/*.aar; do if [ -f "$a" ]; then unpack "$a" $T/test-classes no; fi; done
# aapt v1 can't resolve forward @id/ references; declare every id the AARs' R.txt list up front
mkdir -p $T/aar/_ids/res/values
{ echo '<resources>'; cat $T/aar/*/R.txt 2>/dev/null | awk '$2=="id"{print "  <item type=\"id\" name=\""$3"\"/>"}' | sort -u; echo '</resources>'; } > $T/aar/_ids/res/values/ids.xml
res+=(-S $T/aar/_ids/res)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
set -x
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" \
  -A $T/assets \
  --extra-packages "$extra" \
  -m -J $T/generated-sources/r -F $T/resources.ap_
