#!/usr/bin/env bash
# Starts the app: builds what it needs, then boots the manifest's launcher activity under Robolectric
# and reads commands (tree, click <id>, type <id> <text>, enter <id>, tap, longpress, drag, pinch,
# where <id>, wait <ms>, back, pick <path>, link <uri>, shot <file.png>, quit), one a line, from
# standard input or from -Dapp.commands="a;b;c". -Dapp.screen=w600dp-h960dp sets the screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt </dev/null
props=(); args=()
for a in "$@"; do case $a in -D*) props+=("$a");; *) args+=("$a");; esac; done
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" kr.co.obdafen.ebook.LaunchApp "${args[@]}"
