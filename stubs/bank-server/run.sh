#!/usr/bin/env bash
# Starts the bank-server stand-in alone on 127.0.0.1:PORT (default 8080): bash stubs/bank-server/run.sh 8080
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -o -q -Dbuild.dir=target-bank test-compile
mvn -o -q -Dbuild.dir=target-bank dependency:build-classpath -Dmdep.outputFile=target-bank/bank-cp.txt -Dmdep.includeScope=runtime
exec java -cp "target-bank/test-classes:target-bank/classes:$(cat target-bank/bank-cp.txt)" bankserver.BankServer "${1:-8080}"
