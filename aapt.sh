# Unpacks the AARs that Maven copied to <build dir>/aar (their classes go to <build dir>/classes, on
# both class paths) and links the app's resources with theirs into R classes and resources.ap_.
# usage: sh aapt.sh [build dir, default target]
set -e
cd "$(dirname "$0")"
t=${1:-target}
libres=""
libpkgs=""
mkdir -p $t/classes $t/generated-sources/r
for aar in $t/aar/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    libres="$libres -S $d/res"
    pkg=$(tr ' ' '\n' < "$d/AndroidManifest.xml" | sed -n 's/^package="\([^"]*\)".*/\1/p' | head -n 1)
    libpkgs="$libpkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $libres \
  --extra-packages "com.solmeno.curtain.control:com.zf.iosdialog$libpkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
