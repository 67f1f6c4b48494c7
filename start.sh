#!/usr/bin/env bash
# The start: the backend replacement on 127.0.0.1:$PORT (8089), then the app in Robolectric through
# StartApp, which prints the texts on screen and saves target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" backend.BackendServer "$port" &
server=$!
trap 'kill $server' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q surefire:test -Dtest=StartApp -Dbackend.port="$port" -Dsurefire.failIfNoSpecifiedTests=false
