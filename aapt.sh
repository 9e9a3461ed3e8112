#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars onto the class path and
# makes R (for the app, its player package and each AAR) and target/resources.ap_ with Debian's aapt.
set -e
A=target/aars; C=target/classes; R=target/generated-sources/r
pkgs=sk.branovan.player
res=
mkdir -p $C $R
for aar in $A/*.aar; do
  d=${aar%.aar}
  unzip -qo $aar -d $d
  unzip -qo $d/classes.jar -d $C
  for j in $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $C; fi; done
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  if [ -s $d/R.txt ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res -J $R -F target/resources.ap_ --extra-packages $pkgs
