#!/usr/bin/env bash
# Unpacks the AAR dependencies Maven resolved (their classes onto the class paths, their res/ for aapt) and
# runs Debian's aapt once: R for the app and for each library package with resources, plus the resource APK
# that Robolectric reads; then makes the backend stand-in's TLS key.  Called by Maven in generate-sources:
# android-resources.sh TARGET FRAMEWORK_RES
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
[ -f "$framework" ] && command -v aapt >/dev/null || bash "$base/build/setup.sh"

explode() { # list-file classes-dir [list-file to leave out]
    local n=0 aar dir
    tr ':' '\n' < "$1" | grep -vxF -f <(tr ':' '\n' < "${3:-/dev/null}") | while read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        n=$((n + 1)); dir="$target/aars/$(basename "$2")-$n"
        rm -rf "$dir"; mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then echo "$dir"; fi
    done
}
rm -rf "$target/aars"
libs=$(explode "$target/aars-compile.txt" "$target/classes")
explode "$target/aars-test.txt" "$target/test-classes" "$target/aars-compile.txt" >/dev/null

args=(); pkgs=()
for dir in $libs; do
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" -S "$base/src/main/res" "${args[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The backend stand-in's TLS key for the API hosts: the tests' JVM serves with it and trusts it (pom's argLine).
rm -f "$target/stub-tls.p12"
keytool -genkeypair -keystore "$target/stub-tls.p12" -storetype PKCS12 -storepass stubtls -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=usercenter.service.example \
    -ext SAN=dns:usercenter.service.example,dns:community.service.example,dns:loan.service.example 2>/dev/null
