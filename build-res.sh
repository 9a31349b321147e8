#!/usr/bin/env bash
# Builds what Android's own tools would: unpacks the AARs' classes, makes R and
# resources.ap_ with aapt, tells Robolectric where they are, and makes the key
# and trust store of the stand-in servers (stubs/standin).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
res_args=(); packages=()
for scope in compile test; do
  [ "$scope" = compile ] && out=$T/classes || out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$T/aar-res/$name" 2>/dev/null && unzip -qo "$T/aar-res/$name/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null
    [ "$scope" = compile ] || continue
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$T/aar-res/$name" 2>/dev/null || true
    if [ -n "$(ls -A "$T/aar-res/$name/res" 2>/dev/null)" ]; then
      res_args+=(-S "$T/aar-res/$name/res")
      packages+=("$(grep -o 'package="[^"]*"' "$T/aar-res/$name/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
if [ ! -f $T/truststore.jks ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:localhost,dns:www.ok114.co.kr,dns:api.twitter.com,dns:www.facebook.com,dns:graph.facebook.com \
    -keystore $T/standin.jks -storepass changeit -keypass changeit
  keytool -exportcert -alias standin -keystore $T/standin.jks -storepass changeit -file $T/standin.cer
  keytool -importcert -noprompt -alias standin -file $T/standin.cer -keystore $T/truststore.jks -storepass changeit
fi
