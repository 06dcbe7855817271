#!/usr/bin/env bash
# Starts the app by hand: builds, then runs the device stand-in (stubs/host/java/standin/Device.java),
# which starts the API stand-in and LoginActivity under Robolectric and reads typed lines.
# Arguments are launch extras, e.g. notificationid=5 notificationtype=News Article notificationlink=2
set -euo pipefail
cd "$(dirname "$0")/.."
log=target/start-build.log
mkdir -p target
mvn_offline_first() { mvn -B -q -o "$@" </dev/null >"$log" 2>&1 || mvn -B -q "$@" </dev/null >"$log" 2>&1 || { cat "$log"; exit 1; }; }
mvn_offline_first test-compile
mvn_offline_first dependency:build-classpath -Dmdep.outputFile=target/device.cp
# the same -D system properties as surefire's argLine in pom.xml; --add-opens lets Robolectric close the file a camera writes
read -r -a props <<<"$(sed -n 's:.*<argLine>\(.*\)</argLine>.*:\1:p' pom.xml | sed "s#\${standin.dir}#$PWD/target/standin#g")"
exec java --add-opens java.base/java.io=ALL-UNNAMED "${props[@]}" -Ddevice.extras="$*" -cp "target/test-classes:target/classes:$(cat target/device.cp)" \
    org.junit.runner.JUnitCore standin.Device
