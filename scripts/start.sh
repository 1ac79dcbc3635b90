#!/usr/bin/env bash
# The start: the catalogue server stand-in (stubs/backend), then MainActivity under Robolectric as
# the launcher starts it, with the app's hosts proxied to the stand-in (LauncherStart).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8088}
java stubs/backend/Backend.java "$port" & backend=$!
trap 'kill $backend' EXIT
for i in $(seq 100); do (echo > /dev/tcp/localhost/$port) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.port="$port"
