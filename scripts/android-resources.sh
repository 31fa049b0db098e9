#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven resolved (Maven puts no AAR on a classpath), runs Debian's aapt
# over the app's and the libraries' resources, and writes the R classes and Robolectric's test config.
#   $1 = project base dir; target/aars-runtime.txt and target/aars-test.txt list the AAR paths.
set -euo pipefail
base=$1; target=$base/target; work=$target/aars
rm -rf "$work" "$target/assets"; mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" "$target/rtxt"
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # jar, destination
  unzip -qo "$1" -d "$2"
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}

res_args=(); libs=()
runtime=$(tr ':' '\n' < "$target/aars-runtime.txt" | grep '\.aar$' || true)
tests=$(tr ':' '\n' < "$target/aars-test.txt" | grep '\.aar$' | grep -vxF "$runtime" || true)
n=0
for aar in $runtime $tests; do
  dest=$target/classes
  grep -qxF "$aar" <<<"$runtime" || dest=$target/test-classes
  n=$((n + 1)); dir=$work/$n
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unpack_classes "$dir/classes.jar" "$dest"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unpack_classes "$jar" "$dest"; done
  [ "$dest" = "$target/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt v1 reads what aapt2 writes for these three forms differently.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && mkdir -p "$target/assets" && cp -r "$dir/assets/." "$target/assets/"
  [ -f "$dir/R.txt" ] && libs+=("$dir")
done

assets=(); [ -d "$target/assets" ] && assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/aapt" -F "$target/app.ap_" --output-text-symbols "$target/rtxt"

# One R per library package, holding that library's symbols with the app's final ids.
for dir in "${libs[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != com.miviro.miviRoBussiness ] || continue
  out=$target/generated-sources/aapt/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; line[key] = $0; next }
    { key = $2 " " $3; if (key in line) { split(line[key], f, " "); byType[$2] = byType[$2] line[key] "\n" } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in byType) {
        print "  public static final class " t " {"
        n = split(byType[t], rows, "\n")
        for (i = 1; i < n; i++) {
          split(rows[i], f, " "); value = rows[i]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
          print "    public static final " f[1] " " f[3] " = " value ";"
        }
        print "  }"
      }
      print "}"
    }' "$target/rtxt/R.txt" "$dir/R.txt" > "$out"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.miviro.miviRoBussiness
PROPS
