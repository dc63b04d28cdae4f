#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): puts the unpacked AARs' classes on the class path,
# makes R.java and the resource package with Debian's aapt, and builds the native bspatch replacement.
# Usage: build-android.sh JAVA_HOME   (run from the project root by Maven)
set -euo pipefail
java_home=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/test-classes" "$target/generated-sources/r" "$target/native"

res_args=()
packages=()
for file in "$target"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar="$target/aars/$name/"
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    out="$target/classes"
    # androidx.test's AARs are test dependencies
    case "$name" in androidx.test*) out="$target/test-classes" ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then
            # exit code 11: nothing but META-INF in the jar
            unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        fi
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res_args+=(-S "$aar"res)
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
    [ -n "$package" ] && [ "$out" = "$target/classes" ] && packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

root=$(pwd)
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$root/$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.pritaren.game
EOF

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/bspatch/bspatch.c -lbz2 -o "$target/native/libbspatch.so"

# the local server's TLS key (port 443), for every host of stubs/localserver/hosts; the tests trust it
# through javax.net.ssl.trustStore
if [ ! -f "$target/localserver.p12" ] || [ stubs/localserver/hosts -nt "$target/localserver.p12" ]; then
    rm -f "$target/localserver.p12"
    san=$(awk 'NF == 2 { printf "%sdns:%s", sep, $2; sep = "," }' stubs/localserver/hosts)
    "$java_home/bin/keytool" -genkeypair -keystore "$target/localserver.p12" -storetype PKCS12 \
        -storepass localserver -alias localserver -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=localserver -ext "SAN=$san"
fi
