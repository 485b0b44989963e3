#!/usr/bin/env bash
# Unzips each AAR copied by maven/aars into <target>/aars/<artifactId>/ (test AARs into test-aars/).
set -euo pipefail
T=$1
unpack() {
  for f in "$1"/*.aar; do
    d=$2/$(basename "$f" .aar)
    [ -f "$d/classes.jar" ] && [ "$d/classes.jar" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] || python3 -c 'import sys, zipfile; zipfile.ZipFile(sys.argv[1], "w").close()' "$d/classes.jar"
    touch "$d/classes.jar"
  done
}
unpack "$T/aar-files" "$T/aars"
unpack "$T/test-aar-files" "$T/test-aars"
