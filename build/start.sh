#!/usr/bin/env bash
# Starts the app under Robolectric against the bank stand-in (src/test/java/com/ixnolin/mobilebank/start):
#   bash build/start.sh                    stops at the sign-in screen
#   bash build/start.sh sara Sara1234      signs in and stops at the home screen
# Prints every screen's visible texts; PNGs of them go to BUILD_DIR/screens. START_LOG=DEBUG adds the app's log.
set -euo pipefail
cd "$(dirname "$0")/.."
pom=${POM:-pom.xml}
dir=$(realpath -m "${BUILD_DIR:-target-start}")
mkdir -p "$dir"
rm -rf "$dir/screens"
mvn -B -o -q -f "$pom" -Dbuild.dir="$dir" test-compile dependency:build-classpath \
  -Dmdep.outputFile="$dir/classpath.txt" -Dmdep.includeScope=test > "$dir/start-build.log" 2>&1 \
  || { cat "$dir/start-build.log"; exit 1; }
java -Drobolectric.usePreinstrumentedJars=false -Dstart.pictures="$dir/screens" -Dstart.errors="$dir/start-errors.log" \
  ${START_LOG:+-Dstart.log=$START_LOG} \
  -cp "$dir/test-classes:$dir/classes:$(cat "$dir/classpath.txt")" com.ixnolin.mobilebank.start.Start "$@"
