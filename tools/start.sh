#!/usr/bin/env bash
# Starts the app as a phone would, under Robolectric, with the stand-in servers: prints the screen it reaches
# and writes a screenshot of it to target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "$@"
