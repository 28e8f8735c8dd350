#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources). Maven does not know AARs, so this
# unpacks their classes into target/classes (test AARs into target/test-classes), compiles the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_, writes the R
# classes that the library code reads, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r" "$T/aapt-ids"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r" "$T/aapt-ids/values"

res_args=(-S src/main/res)
packages=()
unpack() { # $1: folder of AARs, $2: where their classes go, $3: "res" to compile their resources
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$2"
      [ "$3" = res ] && packages+=($(unzip -p "$jar" | grep -aoE '[A-Za-z0-9_]+(/[A-Za-z0-9_]+)+/R\$' | sed 's#/R\$$##' || true))
    done
    if [ "$3" = res ] && [ -d "$dir/res" ]; then
      # aapt v1 takes neither <id name=.../> tags nor a format on android: attributes.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
}
unpack "$T/aars/main" "$T/classes" res
unpack "$T/aars/test" "$T/test-classes" none

# Some layouts use @id/x before their @+id/x, and public.xml pins ids: declare every id up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/aapt-ids/values/ids.xml"
res_args+=(-S "$T/aapt-ids")

# R classes only for the library packages that library code reads; the app's and RecyclerView's
# R.java are committed.
extra=$(printf '%s\n' "${packages[@]}" | tr / . | sort -u | grep -vxE 'pro\.alianza\.mobile|androidx\.recyclerview' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"
rm -rf "$T/generated-sources/r/pro/alianza/mobile" "$T/generated-sources/r/androidx/recyclerview"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=pro.alianza.mobile
PROPS
