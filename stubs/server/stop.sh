#!/usr/bin/env bash
# The stand-in of the app's backend, for running the app on this machine: stops the server that
# start.sh started (by the pid it wrote); does nothing when none runs.
here=$(cd "$(dirname "$0")" && pwd)
pidfile=$here/target/run/server.pid
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
if grep -qa stub-server.jar "/proc/$pid/cmdline" 2>/dev/null; then
  kill "$pid"
  for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
fi
rm -f "$pidfile"
