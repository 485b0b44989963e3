#!/usr/bin/env bash
# Starts the app under its host (Robolectric): builds, starts the stand-in server (stubs/standin) unless
# --no-server is given, runs the launcher (src/test/java/com/pellarex/vfx/host/AppLauncher.kt), which prints
# each screen the app reaches, then stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
if [ "${1:-}" != "--no-server" ]; then
  mvn -B -q -f maven/app/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeArtifactIds=jncryptor
  java -cp "maven/app/target/classes:$(cat maven/app/target/classpath.txt)" standin.StandInServer stubs/standin/data &
  server=$!
  trap 'kill $server' EXIT
  sleep 1
fi
mvn -B -q surefire:test -f maven/app/pom.xml -Dtest=AppLauncher -Dtest.output.to.file=false 2>&1 | grep -E "^(SCREEN|CONFIG)|FAIL|Exception" || true
