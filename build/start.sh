#!/bin/bash
# The program's start: backend stand-in + the launcher screen under Robolectric; screenshot in target/launcher.png
cd "$(dirname "$0")/.." && bash build/hosts.sh && mvn -B -Pstart test "$@"
