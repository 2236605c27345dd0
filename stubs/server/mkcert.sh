#!/bin/sh
# Test stand-in for the app's scan server, which can't be had here: makes its TLS key store.
# Usage: mkcert.sh <outdir>  -> <outdir>/scan.p12 (PKCS12, password changeit), made only once.
# The same file is the server's key store and the client's trust store.
set -e
out="${1:?usage: mkcert.sh <outdir>}"
mkdir -p "$out"
if [ ! -f "$out/scan.p12" ]; then
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 -alias scan \
    -dname CN=tickets.boxoffice.example \
    -ext san=dns:tickets.boxoffice.example,dns:tickets-dev.boxoffice.example,dns:service.example,dns:localhost \
    -keystore "$out/scan.p12" -storepass changeit -keypass changeit
fi
