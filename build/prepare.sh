#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars, putting their
#     classes.jar and libs/*.jar into target/classes (androidx.test ones into target/test-classes);
#  2. runs aapt over src/main/res and every AAR's res/, writing R for the app's packages;
#  3. links the files of src/main/java that the pom's <excludes> leave in into target/sources,
#     the one source folder that kotlinc and javac read;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar"

respaths=()
packages=()
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aar/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        case "$name" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        rm -rf "$out/META-INF"
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        respaths+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

# The app's own R packages besides the manifest's com.galbedex.sm
packages+=(com.galbedex.base com.galbedex.qince io.rong.imkit com.dalmenia.chinesecalendar com.galbedex.lib_widget)
extra="$(IFS=:; echo "${packages[*]}")"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${respaths[@]}" \
    "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The source folder: src/main/java less the pom's excludes (ant patterns)
regex="$(sed -n '/<excludes>/,/<\/excludes>/s:.*<exclude>\(.*\)</exclude>.*:\1:p' "$base/pom.xml" \
    | sed -e 's/\./\\./g' -e 's:\*\*/:@@:g' -e 's:\*\*:%%:g' -e 's:\*:[^/]*:g' -e 's:@@:(.*/)?:g' -e 's:%%:.*:g' \
    | paste -sd'|')"
rm -rf "$target/sources"; mkdir -p "$target/sources"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's:^\./::') | while read -r f; do
    if [ -n "$regex" ] && echo "$f" | grep -Eq "^($regex)$"; then continue; fi
    mkdir -p "$target/sources/$(dirname "$f")"
    ln -s "$base/src/main/java/$f" "$target/sources/$f"
done

mkdir -p "$target/generated-test-resources/com/android/tools"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.galbedex.sm
PROPS
