#!/bin/bash
# Called by Maven (maven-antrun-plugin, phase generate-sources) from the project
# directory, after maven-dependency-plugin has copied every AAR to target/aar
# (compile/runtime scope) and target/aar-test (test scope). It
#  1. unzips each AAR, and its classes.jar (and libs/*.jar) into target/classes
#     or target/test-classes, which javac and surefire read;
#  2. runs aapt once per program on src/<program>/{AndroidManifest.xml,res,assets}:
#     R.java for the manifest package and for each package in $1 (video) or $2 (game),
#     plus the resource APK that Robolectric loads (target/<program>.ap_, named in
#     src/test/<program>-config/com/android/tools/test_config.properties).
#     The support AARs' resources and R classes go into the video app only.
# Work whose inputs have not changed since the last run is skipped.
# After changing AAR dependencies run `mvn clean`.
set -euo pipefail
VIDEO_PACKAGES="${1:-}"
GAME_PACKAGES="${2:-}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -e "$FRAMEWORK" ]; then
  echo "aar.sh: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

explode() {  # explode <folder of .aar files> <classes folder>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ "$dir" -nt "$aar" ]; then continue; fi
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
explode target/aar target/classes
explode target/aar-test target/test-classes

package() {  # package <program> <packages> <with AARs: yes|no>
  local src=src/$1 packages=$2 res=() assets=()
  if [ -d $src/res ]; then res=(-S $src/res); fi    # the first -S wins: app resources override the AARs'
  if [ "$3" = yes ]; then
    for manifest in target/aar/*/AndroidManifest.xml; do
      dir=$(dirname "$manifest")
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      if [ -s "$dir/R.txt" ]; then    # this AAR's code reads an R class of its own package
        packages="$packages:$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)"
      fi
    done
  fi
  packages=$(echo "$packages" | tr ':' '\n' | grep . | sort -u | paste -sd:)
  if [ -d $src/assets ]; then assets=(-A $src/assets); fi
  local apk=target/$1.ap_ out=target/generated-sources/r-$1
  local cmd=(aapt package -f -m --auto-add-overlay -M $src/AndroidManifest.xml -I "$FRAMEWORK"
             "${res[@]}" "${assets[@]}" --extra-packages "$packages" -J $out -F $apk)
  # up to date: same command line (same AARs) and no resource of the program newer than the APK
  if [ -e $apk ] && [ "${cmd[*]}" = "$(cat target/aapt-$1.cmd 2>/dev/null)" ] &&
     [ -z "$(find $src -newer $apk -print -quit 2>/dev/null)" ]; then
    return
  fi
  rm -rf $out
  mkdir -p $out
  echo "${cmd[*]}"
  "${cmd[@]}"
  echo "${cmd[*]}" > target/aapt-$1.cmd
}
package video "$VIDEO_PACKAGES" yes
package game "$GAME_PACKAGES" no
