# Run by Maven in generate-sources: puts the classes of the AAR dependencies on the class path and
# makes R (the app's and androidx.core's) and the resource package with Debian's aapt; R is
# compiled here so that Kotlin sees it.
set -e
cd target
mkdir -p classes generated-sources/r
for aar in aar/*.aar; do
    unzip -o -q "$aar" classes.jar -d aar/unpacked
    unzip -o -q aar/unpacked/classes.jar -d classes
done
unzip -o -q aar/core.aar 'res/*' -d aar/core
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S aar/core/res \
    --extra-packages androidx.core -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
javac -d classes $(find generated-sources/r -name R.java)
