#!/usr/bin/env bash
# The start: runs the stand-in server (stubs/server) on localhost:8089, then boots the app under
# Robolectric (its host) and opens the launcher screen. Add -Dbyod=true for the BYOD flavor.
set -u
cd "$(dirname "$0")"
java stubs/server/StandInServer.java 8089 &
server=$!
trap 'kill $server' EXIT
# Waits until the server answers (the source launch compiles it first).
for i in $(seq 1 30); do (exec 3<>/dev/tcp/localhost/8089) 2>/dev/null && break; sleep 1; done
mvn -B -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
