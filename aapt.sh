# AARs' classes, R and the resource apk (Debian's aapt).
set -e
cd target
mkdir -p aar r
for a in dependency/*.aar; do
    d=aar/$(basename $a .aar)
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    [ ! -d $d/res ] || S="$S -S $d/res"
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk --extra-packages ${P#:}
# Tests take android-all less Build$VERSION, which RxJava loads outside Robolectric.
[ -f android-all.jar ] || { cp $1/org/robolectric/android-all/15-*-2/*.jar android-all.jar &&
    zip -qd android-all.jar 'android/os/Build$VERSION.class'; }
