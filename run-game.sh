#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator from its Midlet, as a player runs it, with the scores-server
# stand-in (stubs/scores-server) listening on this machine; SweetBubbles.jad points the game at it.
# Where there is no display it runs under Xvfb (Debian package xvfb: apt-get install xvfb).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/run.cp -Dmdep.includeScope=test
port=$(sed -n 's|^SweetBubbles-ScoresURL: http://127.0.0.1:\([0-9]*\).*|\1|p' SweetBubbles.jad)
java stubs/scores-server/ScoresServer.java "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
emulator=$(tr ':' '\n' < target/run.cp | grep '/microemulator-')
run=(java -cp "target/classes:$emulator" org.microemu.app.Main com.renrolia.SweetBubbles.Midlet --propertiesjad SweetBubbles.jad)
if [ -n "${DISPLAY:-}" ]; then
    "${run[@]}"
else
    xvfb-run -a -s "-screen 0 800x600x24" "${run[@]}"
fi
