#!/usr/bin/env bash
# Dev helper: javac the given sources (or @list) against the build class path, without Maven.
# JC_NAME picks the log and output folder (target/jc-$JC_NAME.{log,out}), so that several runs can go at once.
# Needs target/cp.txt and target/classes (run `mvn -B generate-sources dependency:build-classpath
# -Dmdep.outputFile=target/cp.txt` once).
cd "$(dirname "$0")/.."
name="${JC_NAME:-main}"
CP="target/aar-classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)"
rm -rf "target/jc-$name.out"; mkdir -p "target/jc-$name.out"
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -d "target/jc-$name.out" -cp "$CP" "$@" > "target/jc-$name.log" 2>&1
rc=$?
echo "exit $rc, $(grep -c ' error: ' "target/jc-$name.log") errors (target/jc-$name.log)"
