#!/usr/bin/env bash
# Starts the app here: the booking service stand-in, then the launcher under Robolectric (the
# app's host), printing the hotel list and the home screen of the hotel numbered $1 (default 1).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/service.sh
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dhotel="${1:-1}" 2>&1 | grep -v '^\[Robolectric\] WARN' | sed 's/\x1b\[[0-9;]*m//g'
