# Build step (pom.xml, generate-sources): unpacks each AAR that copy-dependencies put in target/aar (the
# tests' own in target/aar-test) into its own folder and its classes.jar into target/classes (test-classes),
# then runs Debian's aapt: R classes for the app and each library with resources, and target/resources.ap_;
# last, the TLS key for api-server.example that the tests' JVM uses and trusts (pom.xml).
set -e
cd target
mkdir -p classes test-classes r
res=() packages=
unpack() {
  for aar in $1/*.aar; do
    unzip -qo $aar -d ${aar%.aar}
    unzip -qo ${aar%.aar}/classes.jar -d $2
    if [ -d ${aar%.aar}/res ]; then res+=(-S ${aar%.aar}/res); fi
    if [ -s ${aar%.aar}/R.txt ]; then
      packages+=:$(grep -o 'package="[^"]*"' ${aar%.aar}/AndroidManifest.xml | cut -d'"' -f2)
    fi
  done
}
unpack aar classes
unpack aar-test test-classes
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages ${packages#:} -J r -F resources.ap_
rm -f chatapi.p12
keytool -genkeypair -keystore chatapi.p12 -storepass chatapi -keyalg EC -dname CN=api-server.example -ext SAN=dns:api-server.example 2>/dev/null
