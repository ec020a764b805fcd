#!/usr/bin/env bash
# The stand-in of the app's backend, for running the app on this machine: builds it, makes its
# certificate for the hosts in stubs/hosts, starts it in the background (an old one is stopped
# first) and prints the JVM options a client needs (also in target/client.opts).
# Usage: stubs/server/start.sh [seed.json]     Stop: stubs/server/stop.sh
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
hosts=$(cd "$here/.." && pwd)/hosts
run=$here/target/run
pass=stubserver
seed=${1:+$(cd "$(dirname "$1")" && pwd)/$(basename "$1")}
keytool=$(dirname "$(readlink -f "$(command -v java)")")/keytool

"$here/stop.sh"
mkdir -p "$run"
if ! (cd "$here" && mvn -q -B package >"$run/build.log" 2>&1); then
  cat "$run/build.log" >&2
  exit 1
fi

# A self-signed certificate naming every host of stubs/hosts, and a trust store holding it.
if [ ! -f "$run/server.p12" ] || [ "$hosts" -nt "$run/server.p12" ]; then
  rm -f "$run/server.p12" "$run/server.crt" "$run/trust.p12"
  san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$hosts")ip:127.0.0.1
  "$keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
    -ext "SAN=$san" -keystore "$run/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" 2>/dev/null
  "$keytool" -exportcert -rfc -alias server -keystore "$run/server.p12" -storepass "$pass" -file "$run/server.crt" 2>/dev/null
  "$keytool" -importcert -noprompt -alias server -file "$run/server.crt" -keystore "$run/trust.p12" \
    -storetype PKCS12 -storepass "$pass" 2>/dev/null
fi

java -Xmx256m -Dstub.keystore="$run/server.p12" -Dstub.storepass="$pass" \
  -jar "$here/target/stub-server.jar" ${seed:+"$seed"} >"$run/server.log" 2>&1 &
echo $! >"$run/server.pid"

# Ready once it says so (after both ports are bound).
for _ in $(seq 1 100); do
  if grep -q "stub server ready" "$run/server.log"; then
    opts="-Djdk.net.hosts.file=$hosts -Djavax.net.ssl.trustStore=$run/trust.p12 -Djavax.net.ssl.trustStorePassword=$pass"
    echo "$opts" >"$here/target/client.opts"
    echo "$opts"
    exit 0
  fi
  if ! kill -0 "$(cat "$run/server.pid")" 2>/dev/null; then break; fi
  sleep 0.2
done
echo "stub server did not start; see $run/server.log:" >&2
tail -n 20 "$run/server.log" >&2
exit 1
