#!/usr/bin/env bash
# Puts the classes of every AAR on the class path (target/classes, test AARs in
# target/test-classes) and runs aapt over the app's and the AARs' resources,
# making R for each package and the resource apk Robolectric loads.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
unpack() { # aar dir, classes dir
  local aar=$1 out=$2 name x
  name=$(basename "$aar" .aar); x="$T/aar-x/$name"
  rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  rm -rf "$out/META-INF"
  return 0
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
res=(-S src/main/res); pkgs=()
for a in "$T"/aars/main/*.aar; do
  x="$T/aar-x/$(basename "$a" .aar)"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res+=(-S "$x/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
