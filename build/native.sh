#!/usr/bin/env bash
# Builds target/native/libdevspec.so from src/main/native for this machine, with gcc and the JNI
# headers of the running JDK. Tests load it through -Djava.library.path=target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/native/libdevspec.so
SRC=(src/main/native/*.c)

# JNI headers: JAVA_HOME if it has them, else the JDK that holds javac.
JH=${JAVA_HOME:-}
if [ -z "$JH" ] || [ ! -f "$JH/include/jni.h" ]; then
  JAVAC=$(command -v javac) || { echo "native.sh: javac not found" >&2; exit 1; }
  JH=$(dirname "$(dirname "$(readlink -f "$JAVAC")")")
fi
[ -f "$JH/include/jni.h" ] || { echo "native.sh: no jni.h under $JH/include" >&2; exit 1; }

# Rebuild only when a source or this script is newer than the library.
if [ -f "$OUT" ]; then
  stale=0
  for f in "${SRC[@]}" build/native.sh; do if [ "$f" -nt "$OUT" ]; then stale=1; fi; done
  if [ "$stale" = 0 ]; then exit 0; fi
fi

mkdir -p "$(dirname "$OUT")"
gcc -std=c99 -O2 -fPIC -shared -Wall -Wextra \
  -I"$JH/include" -I"$JH/include/linux" \
  -o "$OUT" "${SRC[@]}"
