#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied (target/{aars,test-aars}-files/*.aar) into
# target/{aars,test-aars}/<artifactId>-<version>/, then runs Debian's aapt (aapt1) once: R.java for
# the app and for every AAR package (same ids), and target/resources.ap_ for Robolectric.
# usage: aapt.sh <basedir> <target-dir> <jar-tool> <aapt> <framework-res.apk>
set -eu
B=$1 T=$2 JAR=$3 AAPT=$4 FW=$5

for kind in aars test-aars; do
  mkdir -p "$T/$kind" "$T/$kind-files"
  for d in "$T/$kind"/*; do                      # drop AARs that left the dependency set
    [ -e "$T/$kind-files/${d##*/}.aar" ] || rm -rf "$d"
  done
  for f in "$T/$kind-files"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/$kind/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && "$JAR" xf "$f")
      # aapt1 does not know the aapt2 shorthand <id name="x"/> (lifecycle 2.3.x, savedstate 1.1.x)
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec \
          sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      fi
    fi
  done
  rm -rf "$T/$kind-files"                        # copied again by the next build
done

set -- package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" -S "$B/src/main/res"
PKGS=""
for d in "$T"/aars/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ]; then set -- "$@" -S "$d/res"; fi
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  PKGS="$PKGS${PKGS:+:}$p"
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
echo "aapt --extra-packages $PKGS"
exec "$AAPT" "$@" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
