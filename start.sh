#!/usr/bin/env bash
# Starts the app as Android would, with Robolectric as the host (see README, "Start the program").
# Usage: bash start.sh [activity class | deep-link URL]
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res unzip python3
fi
[ -f deps/target/aar-res.txt ] || bash tools/fix-aar-jars.sh deps
mvn -B -q -Pstart process-test-classes -Dstart.target="${1:-}"
