#!/usr/bin/env bash
# Starts the module to try it: the stand-in directory (stubs/directory.sh) in the background, the
# sample rows (stubs/sample-data.sql) in the database of the settings, then mvn jetty:run on port 8080.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/stubs
mvn -q -B dependency:copy -Dartifact=com.h2database:h2:2.2.224 -DoutputDirectory=target/stubs
java -cp target/stubs/h2-2.2.224.jar org.h2.tools.RunScript -url 'jdbc:h2:./target/security;AUTO_SERVER=TRUE' \
	-script stubs/sample-data.sql
stubs/directory.sh > target/stubs/directory.log 2>&1 &
trap "kill $!" EXIT
mvn -B jetty:run
