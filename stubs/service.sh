#!/usr/bin/env bash
# Starts (default) or stops the stand-in booking service (booking-service.js) on 127.0.0.1:443.
# At the first start it makes a self-signed keystore for the service's host names, and it writes
# the hosts file that points those names at this machine; both stay in stubs/run/, uncommitted,
# where the JVM settings in pom.xml find them.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run
if [ "${1:-start}" = stop ]; then
  [ -f run/pid ] && kill "$(cat run/pid)" 2>/dev/null || true
  rm -f run/pid
  exit 0
fi
if [ ! -f run/keystore.p12 ]; then
  keytool -genkeypair -alias booking -keyalg RSA -keysize 2048 -validity 3650 -dname CN=booking.hotelapp.example \
    -ext SAN=dns:booking.hotelapp.example,dns:pay.hotelapp.example,dns:images.example \
    -keystore run/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
echo "127.0.0.1 booking.hotelapp.example pay.hotelapp.example images.example" > run/hosts
if [ -f run/pid ] && kill -0 "$(cat run/pid)" 2>/dev/null; then
  exit 0
fi
node booking-service.js > run/service.log 2>&1 &
echo $! > run/pid
for _ in $(seq 50); do
  if (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "the booking service stand-in did not start; see stubs/run/service.log" >&2
exit 1
