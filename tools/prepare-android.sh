#!/usr/bin/env bash
# Prepares an Android library build for plain Maven (run by exec-maven-plugin in generate-sources):
#  1. copies src/main/java (less the excluded paths given as $1) and stubs/ into target/gen-src/main;
#  2. unpacks every AAR of target/aars.txt: classes onto the class paths (target/classes for
#     compile/provided scope, target/test-classes otherwise), res/ kept for aapt;
#  3. runs Debian's aapt over src/main/res and the AARs' res: the library's R, an R for each AAR
#     package (nested classes extending the library's, same ids), the resources apk and
#     com/android/tools/test_config.properties that Robolectric reads.
# $2, when given, is an app's manifest (the example's): the library's manifest is merged into it,
# as an app build would, and Robolectric runs that app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
EXCLUDED="${1:-}"
APP_MANIFEST="${2:-}"
LIB_PKG=com.callalin.platform.ui

# The merged manifest: the library's alone, or merged into the app's; the app id placeholder
# that the Android build fills becomes the app's package.
mkdir -p "$T/manifest"
python3 - "$APP_MANIFEST" "$T/manifest/AndroidManifest.xml" "$LIB_PKG" <<'PY'
import re, sys
app_path, out, lib_pkg = sys.argv[1:]
lib = open("src/main/AndroidManifest.xml").read()
if not app_path:
    merged, pkg = lib, lib_pkg
else:
    merged = open(app_path).read()
    pkg = re.search(r'package="([^"]+)"', merged).group(1)
    top = "".join(re.findall(r'(\s*<uses-permission[^>]*/>|\s*<queries>.*?</queries>)', lib, re.S))
    inner = re.search(r'<application[^>]*>(.*)</application>', lib, re.S).group(1)
    merged = re.sub(r'(\s*<application)', lambda m: top + m.group(1), merged, count=1)
    merged = merged.replace("</application>", inner + "</application>", 1)
open(out, "w").write(merged.replace("${applicationId}", pkg))
PY

rm -rf "$T/gen-src/main"
mkdir -p "$T/gen-src/main" "$T/classes" "$T/test-classes"
cp -r src/main/java/. "$T/gen-src/main/"
for p in $EXCLUDED; do rm -rf "$T/gen-src/main/$p"; done
if [ -d stubs ]; then cp -r stubs/. "$T/gen-src/main/"; find "$T/gen-src/main" -maxdepth 1 -name '*.md' -delete; fi

STAMP="$T/android-prep.stamp"
SUM=$(cat pom.xml "$T/aars.txt" "$0" "$T/manifest/AndroidManifest.xml" $(find src/main/res -type f | sort) 2>/dev/null | sha1sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$SUM" ] && [ -f "$T/test-classes/resources.ap_" ]; then
    exit 0
fi

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }

AAR_DIR="$T/aar"
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR"
RES_ARGS=()
PACKAGES=()
while IFS= read -r line; do
    line="${line%% -- *}"
    line="$(echo "$line" | sed 's/^ *//')"
    [[ "$line" == *.aar ]] || continue
    IFS=':' read -r -a f <<< "$line"
    n=${#f[@]}
    path="${f[$((n-1))]}"; scope="${f[$((n-2))]}"; name="${f[0]}_${f[1]}"
    dest="$AAR_DIR/$name"
    mkdir -p "$dest"
    unzip -q -o "$path" -d "$dest"
    out="$T/test-classes"
    case "$scope" in compile|provided) out="$T/classes";; esac
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
        # aapt 1 reads neither <id name=".."/> in values nor format= on android: attrs of a styleable.
        find "$dest/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+") +format="[^"]*"#\1#g' \
            -e 's#<attr +format="[^"]*" +(name="android:[^"]+")#<attr \1#g'
        RES_ARGS+=(-S "$dest/res")
    fi
    if [ -f "$dest/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PACKAGES+=("$pkg")
    fi
done < "$T/aars.txt"

# framework-res.apk is API 29: a second include declares android:lStar (API 35's id), used by core.
SHIM="$T/android-shim"
rm -rf "$SHIM"; mkdir -p "$SHIM/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SHIM/AndroidManifest.xml"
cat > "$SHIM/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$SHIM/AndroidManifest.xml" -S "$SHIM/res" -F "$SHIM/shim.apk" 2>&1 | grep -v 'ResourceType' || true

R_DIR="$T/r-src"
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
aapt package -f -m --auto-add-overlay --custom-package "$LIB_PKG" -M "$T/manifest/AndroidManifest.xml" -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -I "$SHIM/shim.apk" -J "$R_DIR" -F "$T/test-classes/resources.ap_" 2>&1 \
    | grep -v -e 'ResourceType' -e 'beyond type entryCount' || true
[ -f "$T/test-classes/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

LIB_R="$R_DIR/${LIB_PKG//.//}/R.java"
sed -i 's/public static final class/public static class/' "$LIB_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_A-Z]*\) {.*/\1/p' "$LIB_R")
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
    [ "$pkg" = "$LIB_PKG" ] && continue
    d="$R_DIR/${pkg//.//}"; mkdir -p "$d"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for t in $TYPES; do echo "    public static final class $t extends $LIB_PKG.R.$t {}"; done
        echo "}"
    } > "$d/R.java"
done
javac -nowarn -d "$T/classes" $(find "$R_DIR" -name '*.java') 2>&1 | grep -v '^Note:' || true

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/$T/manifest/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/test-classes/resources.ap_
android_custom_package=$LIB_PKG
PROPS
echo "$SUM" > "$STAMP"
