#!/usr/bin/env bash
# Installs the Debian packages the build needs (aapt and the framework resources it links
# against), when they are missing. Run as root (CI and the development machines are).
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res unzip
fi
