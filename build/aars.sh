#!/usr/bin/env bash
# Part of the Maven build (pom.xml runs it in generate-sources); not for use by hand.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}/ into
# target/aars/ and target/test-aars/ (one folder each), mends two forms in their res that
# Debian's aapt (v1) does not read, and compiles src/main/res plus every AAR's res with aapt:
# R.java for the app and for each library package that has resources (final ids), and
# target/app.apk, the compiled resources that Robolectric loads (see test_config.properties).
# Usage: build/aars.sh <project dir> <build dir> <jar tool>
set -euo pipefail
base=$1 target=$2 jar=$3

unpack() { # <folder of .aar files> <destination>
    mkdir -p "$1" "$2"
    for f in "$1"/*.aar; do
        [ -e "$f" ] || continue
        d="$2/$(basename "$f" .aar)"
        [ -f "$d/.unpacked" ] && continue
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && "$jar" xf "$f")
        if [ -d "$d/res" ]; then
            # aapt v1 wants <item type="id" .../> for <id .../>, and knows no android:lStar (API 31;
            # Debian's framework-res is API 29): the styleable keeps its own lStar attribute.
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
        fi
        touch "$d/.unpacked"
    done
}
unpack "$target/aar-files/main" "$target/aars"
unpack "$target/aar-files/test" "$target/test-aars"

# library packages whose R the library classes use: each AAR with a non-empty R.txt
res_args=() packages=()
for d in "$target"/aars/*/; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

tmp="$target/aapt-tmp"
rm -rf "$tmp" && mkdir -p "$tmp/r" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$tmp/r" -F "$target/app.apk"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to its lStar entry
find "$tmp/r" -name R.java -exec sed -i -E \
    's#^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +
# replace the R sources only when they changed, so that javac need not recompile everything
if ! diff -rq "$tmp/r" "$target/generated-sources/r" >/dev/null 2>&1; then
    rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources"
    cp -r "$tmp/r" "$target/generated-sources/r"
fi
