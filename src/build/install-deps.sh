#!/usr/bin/env bash
# Installs the Debian packages the build needs (aapt and the framework resources for R, gcc/g++ and the
# libraries behind the project's JNI code).
set -euo pipefail
apt-get update -qq
apt-get install -y -qq aapt android-framework-res unzip gcc g++ liblz4-dev
apt-get install -y -qq --no-install-recommends libopencv-imgproc-dev
