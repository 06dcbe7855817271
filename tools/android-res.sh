#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar-files, puts their classes into target/classes, runs Debian's aapt over the app's
# and the libraries' res/ and assets/ to make R and the resource package, points Robolectric at
# them, and makes the API stand-in's certificate, trust store and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for f in "$T"/aar-files/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
    if [ -s "$d/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/telmerix.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/telmerix.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=uk.co.telmerix.telmerix
EOF

# The API stand-in (stubs/server) answers for the app's hosts on this machine over HTTPS
S="$T/standin"
if [ ! -f "$S/trust.p12" ]; then
    mkdir -p "$S"
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$S/server.p12" -storepass changeit -dname "CN=api.portal.example" \
        -ext SAN=dns:api.portal.example,dns:api-test.portal.example,dns:www.company.example
    keytool -exportcert -alias standin -keystore "$S/server.p12" -storepass changeit -file "$S/standin.cer"
    keytool -importcert -noprompt -alias standin -file "$S/standin.cer" -storetype PKCS12 \
        -keystore "$S/trust.p12" -storepass changeit
fi
echo "127.0.0.1 localhost api.portal.example api-test.portal.example www.company.example" > "$S/hosts"
