#!/usr/bin/env bash
# Builds and tests on a clean checkout: installs Debian's aapt, the API 29 framework-res and unzip if missing,
# then runs Maven (extra arguments go to Maven).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
   || ! command -v unzip >/dev/null 2>&1; then
  apt-get update
  apt-get install -y aapt android-framework-res unzip
fi
exec mvn -B test "$@"
