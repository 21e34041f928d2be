#!/usr/bin/env bash
# Starts the app as its users do, under Robolectric, against the stand-in backend in stubs/:
#   bash build/start.sh          splash -> home screen
#   bash build/start.sh --demo   demo mode (API.IS_DEMO): splash -> sign-in / app list
# Saves target/start/screen.png and target/start/screen.txt (the visible texts).
set -e
cd "$(dirname "$0")/.."
bash build/setup.sh
demo=false
[ "${1:-}" = "--demo" ] && demo=true
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Deltavia.demo=$demo
cat target/start/screen.txt
