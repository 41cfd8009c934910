#!/bin/bash
# Links into target/staged-src the sources that compile-list.txt names (files or folders under
# src/main/java, or under stubs/ when they start with stubs/), so that the Kotlin and Java
# compilers see only what compiles so far.
set -e
here=$(cd "$(dirname "$0")" && pwd)
src=$here/../src/main/java
out=$here/target/staged-src
rm -rf "$out" && mkdir -p "$out"
grep -v '^\s*\(#\|$\)' "$here/compile-list.txt" | while read -r p; do
  base=$src
  case $p in stubs/*) base=$here/..; esac
  (cd "$base" && find "$p" -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r f; do
    rel=${f#stubs/}
    mkdir -p "$out/$(dirname "$rel")"
    ln -sf "$base/$f" "$out/$rel"
  done
done
