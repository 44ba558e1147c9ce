#!/usr/bin/env bash
# Build step run by Maven (generate-sources): fetches cordova-android by name, puts the AARs'
# classes on the class path (target/classes, target/test-aar-classes) and makes R and the
# resource package that Robolectric loads with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

# Cordova: npm serves it; its framework/src is compiled with the app.
if [ ! -d $T/cordova/package/framework/src ]; then
  mkdir -p $T/cordova
  (cd $T/cordova && npm pack --silent cordova-android@8.1.0 >/dev/null && tar xzf cordova-android-8.1.0.tgz)
fi

# AAR classes.jar (and libs/*.jar) onto the class paths.
unpack() { # $1 folder of .aar files, $2 destination
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    d="${a%.aar}/"
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    m="$2/.unpacked-$(basename "$a")"  # the mark lives with the classes: a wiped target/classes is filled again
    [ -f "$m" ] && continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    touch "$m"
  done
}
unpack $T/aars $T/classes
[ -d $T/test-aars ] && unpack $T/test-aars $T/test-aar-classes

# R (app and library packages) and the resource package. The AndroidX AARs (pulled in by
# WorkManager) clash with the support library's resources: they get R classes of their own.
args=(-S src/main/res); pkgs=()
xargs_=(); xpkgs=()
for d in $T/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  res=(); [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res=(-S "$d/res")
  case "$p" in
    androidx.*|com.google.android.gms*) xargs_+=("${res[@]}"); xpkgs+=("$p") ;;
    *) args+=("${res[@]}"); [ -s "$d/R.txt" ] && pkgs+=("$p") ;;
  esac
done
mkdir -p $T/generated-sources/r
# The app's assets plus Cordova's cordova.js, which the web pages load.
rm -rf $T/assets; mkdir -p $T/assets; cp -r src/main/assets/. $T/assets/
cp $T/cordova/package/bin/templates/project/assets/www/cordova.js $T/assets/
assets=(-A $T/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" -I $FRAMEWORK_RES \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
if [ ${#xpkgs[@]} -gt 0 ]; then
  mkdir -p $T/androidx;   echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="androidx"/>' > $T/androidx/AndroidManifest.xml
  aapt package -f -m --auto-add-overlay --non-constant-id -M $T/androidx/AndroidManifest.xml \
    "${xargs_[@]}" -I $FRAMEWORK_RES -J $T/generated-sources/r --custom-package "${xpkgs[0]}" \
    --extra-packages "$(IFS=:; echo "${xpkgs[*]:1}")"
fi

# Where Robolectric finds the app's manifest, resources and assets.
cfg=$T/test-classes/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.icicipru.iSmartQuotes
CFG
