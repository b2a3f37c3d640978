#!/usr/bin/env bash
# Starts the program: the server stand-in on 127.0.0.1:8642, then the emulator with the MIDlet,
# its JAD attributes and a music folder (target/phone/.microemulator/filesystem/c/music; give a
# folder of your own as the first argument to copy its files there). The Swing emulator needs a
# display (run it under xvfb-run where there is none); HEADLESS=1 runs the headless one.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PHONE="$PWD/target/phone"
mkdir -p "$PHONE/.microemulator/filesystem/c/music" "$PHONE/.microemulator/filesystem/e"
[ -n "${1:-}" ] && cp -r "$1"/. "$PHONE/.microemulator/filesystem/c/music/"
java -cp "$CP" server.Server 8642 stubs/server/data &
SERVER=$!
trap 'kill $SERVER' EXIT
MAIN=org.microemu.app.Main
[ -n "${HEADLESS:-}" ] && MAIN=org.microemu.app.Headless
java -Duser.home="$PHONE" -cp "$CP" $MAIN --rms file --appclassloader system \
  --impl org.microemu.cldc.file.FileSystem com.pelvazo.midlet.PelvaZoMIDlet \
  --propertiesjad src/main/resources/pelvazo.jad
