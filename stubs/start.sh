#!/usr/bin/env bash
# Stand-in for a phone and the app's Flutter side: builds, then runs host.Start (stubs/test/host) with the
# backend stand-in. Usage: bash stubs/start.sh [gallery folder] < commands
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "target/test-classes:target/classes:target/aar-classes:$(cat target/test.classpath)" host.StartKt "${1:-stubs/gallery}"
