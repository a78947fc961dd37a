#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after dependency:copy-dependencies put every
# AAR into target/aars/<scope>/). It
#   0. dejetifies the AndroidX-built AARs the app needs (cordova framework 10.1.1, androidx.webkit 1.4.0, utilcode 1.30.7):
#      the Jetifier in reverse mode (tools/Dejetify.java on the classpath given as argument 3) maps their
#      androidx references to the support library 27 the app is on (AppCompatActivity -> android.support.v7);
#   1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes (compile-scope
#      AARs) or target/test-classes (test-scope AARs, e.g. androidx.test:monitor), which puts
#      them on javac's and surefire's classpath with no classpath tricks;
#   2. runs Debian's aapt v1 over the app's res/ plus every AAR's res/ (app first = wins),
#      writing R.java for the app and for every library package, and a resources APK;
#   3. copies src/main/java minus the files listed in build/left-out.txt into
#      target/generated-sources/app, the only app source root kotlinc and javac compile;
#   4. copies the stand-ins of stubs/<name>/ (not stubs/server, a test source) into
#      target/generated-sources/stubs, and builds each JNI stand-in stubs/<name>/<Lib>.c into target/native/lib<Lib>.so with gcc
#      (surefire's java.library.path).
# Robolectric finds the APK through src/test/resources/com/android/tools/test_config.properties.
set -euo pipefail
cd "${1:?usage: android-res.sh <basedir> [java.home] [jetifier classpath]}"
JAVA_HOME=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
JETIFIER_CP=${3:-}
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APK=$T/resources.ap_
GEN=$T/generated-sources/r

APP=$T/generated-sources/app
LEFT_OUT=build/left-out.txt

# 3. app sources minus the left-out list (one path relative to src/main/java per line, # comments)
rm -rf "$APP" && mkdir -p "$APP" && cp -a src/main/java/. "$APP/"
if [ -f "$LEFT_OUT" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's/^[[:space:]]*//' "$LEFT_OUT" | while IFS= read -r rel; do
    [ -n "$rel" ] || continue
    if [ -e "$APP/$rel" ]; then rm -rf "${APP:?}/$rel"
    else echo "WARNING: $LEFT_OUT lists missing file: $rel" >&2; fi
  done
fi

rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes"

# 0. AndroidX AARs -> support-library AARs in target/aars/dejetified/ (used instead of the originals below)
DEJ=$T/aars/dejetified
rm -rf "$DEJ" && mkdir -p "$DEJ"
dej_args=()
for a in org.apache.cordova.framework androidx.webkit.webkit com.blankj.utilcode; do
  [ -e "$T/aars/compile/$a.aar" ] && dej_args+=("$T/aars/compile/$a.aar" "$DEJ/$a.aar")
done
if [ ${#dej_args[@]} -gt 0 ]; then
  "$JAVA_HOME/bin/java" -cp "${JETIFIER_CP:?no Jetifier classpath (argument 3)}" tools/Dejetify.java "${dej_args[@]}"
fi

res_args=(-S src/main/res)
pkgs=()
for scope in compile test; do
  [ "$scope" = compile ] && out=$T/classes || out=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$DEJ/$(basename "$aar")" ] && aar=$DEJ/$(basename "$aar")
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = compile ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then      # library code refers to <its package>.R
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" com.ixvolio.hbzydc com.ixmelor.android | sort -u | paste -sd: -)

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$APK"

# stand-ins for libraries no registry serves: stubs/<name>/ (package folders) -> one more source root
STUBS=$T/generated-sources/stubs
rm -rf "$STUBS" && mkdir -p "$STUBS"
for d in stubs/*/; do
  case "$d" in stubs/server/) continue ;; esac
  (cd "$d" && find . \( -name '*.java' -o -name '*.kt' \) -exec cp --parents {} "../../$STUBS/" \;)
done

# 4. JNI stand-ins
mkdir -p $T/native
for c in stubs/*/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$T/native/lib$(basename "$c" .c).so" "$c" -lcrypto
done
