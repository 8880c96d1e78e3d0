#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources: builds the project's JNI libraries into OUT_DIR.
# Usage: native.sh OUT_DIR JAVA_HOME. Needs Debian packages: gcc g++ liblz4-dev libopencv-imgproc-dev.
set -euo pipefail
out=$1 jdk=$2 base=$(cd "$(dirname "$0")/../.." && pwd)
mkdir -p "$out"
jni=(-I"$jdk/include" -I"$jdk/include/linux")
gcc -shared -fPIC -O2 "${jni[@]}" -o "$out/liblz4-lib.so" "$base/src/main/c/lz4_lib.c" -llz4
g++ -shared -fPIC -O2 "${jni[@]}" -I/usr/include/opencv4 -o "$out/libpointmap-lib.so" "$base/src/main/c/pointmap_lib.cpp" \
  -lopencv_imgproc -lopencv_core
gcc -shared -fPIC -O2 -o "$out/libgnustl_shared.so" "$base/stubs/gnustl_shared.c"
