#!/bin/bash
# Builds the stand-in native libraries (each .c file here gives lib<name>.so) into the folder given as $1.
set -e
out="$1"; mkdir -p "$out"
here="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  name="$(basename "$c" .c)"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c"
done
