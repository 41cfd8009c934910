#!/bin/bash
# Links into target/staged-src the sources that compile-list.txt names (files or folders under
# src/main/java), so that the Kotlin and Java compilers see only what compiles so far.
set -e
here=$(cd "$(dirname "$0")" && pwd)
src=$here/../src/main/java
out=$here/target/staged-src
rm -rf "$out" && mkdir -p "$out"
grep -v '^\s*\(#\|$\)' "$here/compile-list.txt" | while read -r p; do
  (cd "$src" && find "$p" -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r f; do
    mkdir -p "$out/$(dirname "$f")"
    ln -sf "$src/$f" "$out/$f"
  done
done
