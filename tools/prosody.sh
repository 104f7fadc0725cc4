#!/bin/bash
# Starts Debian's prosody on 127.0.0.1:5222 with tools/prosody/prosody.cfg.lua unless it already runs,
# and waits for the port. The XMPP library's tests and example need it.
cd "$(dirname "$0")/.."
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
up && exit 0
mkdir -p /tmp/ika-prosody
setsid prosody --config "$PWD/tools/prosody/prosody.cfg.lua" -F >/tmp/ika-prosody/console.log 2>&1 < /dev/null &
for i in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody did not start: see /tmp/ika-prosody/" >&2; exit 1
