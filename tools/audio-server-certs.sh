#!/bin/bash
# Makes, into target/audio-server/, what lets the JVM reach the audio server stand-in
# (stubs/java/audioserver) as q1..q10.recitations.qurantv.test: a hosts file for
# -Djdk.net.hosts.file, the server's PKCS12 keystore (server.p12) with a self-signed certificate
# for those names, and a trust store (truststore.p12) holding that certificate. Both stores use the
# password "qurantv". Running it again keeps existing stores.
set -e
dir="$(cd "$(dirname "$0")/.." && pwd)/target/audio-server"
domain=recitations.qurantv.test
pass=qurantv
mkdir -p "$dir"

{
    echo "127.0.0.1 localhost $(hostname)"
    for n in $(seq 1 10); do echo "127.0.0.1 q$n.$domain"; done
} > "$dir/hosts"

if [ ! -f "$dir/server.p12" ]; then
    rm -f "$dir/truststore.p12"
    san="dns:*.$domain"
    for n in $(seq 1 10); do san="$san,dns:q$n.$domain"; done
    keytool -genkeypair -alias audio-server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=*.$domain" -ext "SAN=$san" \
        -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass"
fi
if [ ! -f "$dir/truststore.p12" ]; then
    keytool -exportcert -rfc -alias audio-server -keystore "$dir/server.p12" -storepass "$pass" \
        -file "$dir/server.pem"
    keytool -importcert -noprompt -alias audio-server -file "$dir/server.pem" \
        -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass "$pass"
fi
