#!/usr/bin/env bash
# Build step for the stand-in server (stubs/run/java/standin/server/StandInServer.java), run by pom.xml:
# - its own certificate for both hosts, in a keystore that the test JVM also uses as its trust store;
# - the JVM's hosts file: stubs/server/hosts, with 127.0.0.1 replaced by another loopback address when the build
#   folder is not the default target/, so that builds of one tree side by side each bind their own 127.x.y.z:443.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd) out=$1 java_home=$2
mkdir -p "$out"
if [ ! -f "$out/standin.p12" ]; then
  "$java_home/bin/keytool" -genkeypair -alias standin -keyalg EC -groupname secp256r1 -dname CN=standin \
    -ext SAN=dns:www.service-host.example,dns:api-jp.faceid.com -validity 3650 -storetype PKCS12 \
    -keystore "$out/standin.p12" -storepass standin >/dev/null 2>&1
fi
addr=127.0.0.1
if [ "$(basename "$out")" != target ]; then
  h=$(printf %s "$out" | cksum | cut -d' ' -f1)
  addr=127.$((h % 250 + 1)).$((h / 250 % 250 + 1)).1
fi
sed "/service-host/s/^127\.0\.0\.1 /$addr /" "$here/hosts" > "$out/standin-hosts"
