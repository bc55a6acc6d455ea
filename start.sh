#!/usr/bin/env bash
# Starts the app as Android would, here under Robolectric: first the stand-in API server
# (stubs/server/stub/ApiServer.java) serving version $1 (default 2) with file $2, then the
# launcher (src/test/java/com/torlaren/vip/Launcher.java), which prints what the screen shows.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
java stubs/server/stub/ApiServer.java "${1:-2}" "${2:-target/resources.ap_}" &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 0.1; done
mvn -B surefire:test -Dtest=Launcher | grep -E '^(toast|dialog|  \[)|FAIL|ERROR'
