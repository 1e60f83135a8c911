#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), makes R with
# Debian's aapt from the app's and the libraries' resources, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-config/com/android/tools
res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor a format on android: attrs, nor "@id/" to a new id.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g;
          s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.apk
# Each library's R is an empty subclass of the app's R, so javac compiles one R only.
app_r=$T/generated-sources/r/com/jallavio/cropvideo/R.java
perl -pi -e 's/public static final class (\w+) \{/public static class $1 {/' "$app_r"
types=$(grep -o 'public static class \w\+' "$app_r" | awk '{print $4}')
for p in "${packages[@]}"; do
  [ "$p" = com.jallavio.cropvideo ] && continue
  d=$T/generated-sources/r/${p//.//}; mkdir -p "$d"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends com.jallavio.cropvideo.R.$t {}"; done
    echo "}"; } > "$d/R.java"
done
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jallavio.cropvideo
PROPS
