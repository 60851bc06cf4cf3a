#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource APK with Debian's aapt.
#   $1 the build directory (target), $2 the framework-res.apk to link against
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Unpacks one AAR's jars into a class folder, keeping the Kotlin module files.
unpack() { # aar, class dir
  local dir=$aars/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$1" -d "$dir"
    # aapt v1 can't read <id name=".."/> nor a format on an android: attribute in a declare-styleable
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # exit code 11 only says that an excluded name was not in the jar
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'module-info.class' 'META-INF/versions/*' \
      'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}

runtime=$(tr ':' '\n' < "$target/aar-runtime.txt" | grep . || true)
res_args=(); packages=com.calbevik.common:com.next.easynavigation
for aar in $runtime; do
  unpack "$aar" "$target/classes"
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages=$packages:$pkg
done
for aar in $(tr ':' '\n' < "$target/aar-test.txt" | grep . || true); do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$target/test-classes"
done

[ -d "$root/stubs/lib/res" ] && res_args=(-S "$root/stubs/lib/res" "${res_args[@]}")
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"
