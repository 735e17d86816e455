#!/bin/bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources (see pom.xml).
# $1: file listing the resolved AARs (':'-separated, class-path order); $2: class path with jetifier-processor.
# Unpacks each AAR (jetifying those built on the old support library), puts its classes into target/classes,
# merges the library manifests into src/main/AndroidManifest.xml, links all resources with aapt (R.java and
# resources.ap_) and writes the test_config.properties Robolectric reads.
set -euo pipefail
PKG=pt.ctt.d2.courier
OUT=target/android
GEN=target/generated-sources/aapt
CFG=target/generated-test-resources/robolectric/com/android/tools
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Skip when the AAR list is the same and no app resource, manifest, asset or build file is newer than the last run
if [ -f $OUT/stamp ] && cmp -s "$1" $OUT/aars.txt && [ -f $CFG/test_config.properties ] && [ -d target/classes/androidx ] && [ -z "$(find \
        src/main/res src/main/AndroidManifest.xml src/main/assets build pom.xml -newer $OUT/stamp 2>/dev/null)" ]; then
    echo "Android resources are up to date"
    exit 0
fi
rm -rf $OUT $GEN
mkdir -p $OUT/aar $OUT/jetified $GEN $CFG target/classes
touch $OUT/stamp.new

# Unpack each AAR into target/android/aar/<name>; AARs outside AndroidX and Google that use android.support get jetified
unpack() { rm -rf "$2" && mkdir -p "$2/classes" && (cd "$2" && jar xf "$1" && cd classes && for j in ../classes.jar ../libs/*.jar; do
    if [ -f $j ]; then jar xf $j; fi; done); }
AARS=$(tr ':' '\n' < "$1")
JETIFY=()
for aar in $AARS; do
    dir=$OUT/aar/$(basename "$aar" .aar)
    unpack "$aar" $dir
    case "$aar" in */androidx/*|*/com/google/*) continue ;; esac
    if grep -rqs 'android/support/' $dir/classes || grep -rqs 'android\.support\.' $dir/res $dir/AndroidManifest.xml; then
        JETIFY+=("$aar" "$PWD/$OUT/jetified/$(basename "$aar")")
    fi
done
if [ ${#JETIFY[@]} -gt 0 ]; then
    echo "Jetifying: $(printf '%s\n' "${JETIFY[@]}" | grep /jetified/ | xargs -n1 basename | paste -sd' ')"
    java -cp "$2" build/Jetify.java "${JETIFY[@]}"
    for aar in $OUT/jetified/*.aar; do unpack "$PWD/$aar" $OUT/aar/$(basename "$aar" .aar); done
fi

# Library classes onto javac's and surefire's class path
DIRS=$(for aar in $AARS; do echo $OUT/aar/$(basename "$aar" .aar); done)
for dir in $DIRS; do cp -a $dir/classes/. target/classes/; done

# Library res in forms that aapt v1 rejects: <id name=".."/>, format= on android: attrs, forward @id/ in layouts
find $OUT/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
find $OUT/aar -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# Merge the libraries' permissions and application components (same-named ones from several libraries have their
# children joined; the app's own declaration wins; tools:node="remove" drops an element) into the app's manifest
perl -e '
    my ($pkg, $app, @libs) = @ARGV;
    local $/;
    my (%seen, @perms, @comps, %comp);
    open(my $f, "<", $app) or die "$app: $!"; my $m = <$f>; close $f;
    $seen{$1} = 1 while $m =~ /<(?:uses-permission|permission|activity|activity-alias|service|receiver|provider|meta-data)\b[^>]*?android:name="([^"]+)"/g;
    for my $lib (@libs) {
        open($f, "<", $lib) or next; my $l = <$f>; close $f;
        $l =~ s/<!--.*?-->//gs;
        $l =~ s/\s+tools:\w+="[^"]*"//g;
        my ($lp) = $l =~ /package="([^"]+)"/;
        $l =~ s/android:name="\./android:name="$lp./g;
        while ($l =~ /(<(?:uses-permission|uses-permission-sdk-23|permission)\b[^>]*?android:name="([^"]+)"[^>]*>)/g) {
            push @perms, $1 unless $seen{$2}++;
        }
        my ($body) = $l =~ /<application\b[^>]*>(.*)<\/application>/s or next;
        while ($body =~ /<(activity-alias|activity|service|receiver|provider|meta-data|uses-library)\b([^>]*?)(?:\/>|>(.*?)<\/\1>)/gs) {
            my ($tag, $attrs, $inner) = ($1, $2, $3 // "");
            my ($name) = $attrs =~ /android:name="([^"]+)"/;
            next if $seen{$name};
            if ($comp{$name}) { $comp{$name}[2] .= $inner; next; }
            push @comps, $comp{$name} = [$tag, $attrs, $inner];
        }
    }
    my $c = join("", map { $$_[2] =~ /\S/ ? "    <$$_[0]$$_[1]>$$_[2]</$$_[0]>\n" : "    <$$_[0]$$_[1]/>\n" } @comps);
    $m =~ s/(<application\b)/join("", map { "$_\n    " } @perms) . $1/e;
    $m =~ s/(<\/application>)/$c$1/;
    $m =~ s/\$\{applicationId\}/$pkg/g;
    $m =~ s/<([\w-]+)\b[^>]*?tools:node="remove"[^>]*?(?:\/>|>.*?<\/\1>)//gs;
    print $m;
' $PKG src/main/AndroidManifest.xml $(for dir in $DIRS; do echo $dir/AndroidManifest.xml; done) > $OUT/AndroidManifest.xml

# Link the app's and the libraries' resources: R.java for every package with resources, and the resource APK
RES=()
PKGS=()
for dir in $DIRS; do
    if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
        RES+=(-S $dir/res)
        PKGS+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | head -1 | cut -d'"' -f2))
    fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx $PKG | awk '!seen[$0]++' | paste -sd:)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M $OUT/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    -I $FRAMEWORK -J $GEN --extra-packages "$EXTRA" -F $OUT/resources.ap_

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/$OUT/AndroidManifest.xml" "$PWD/$OUT/resources.ap_" $PKG > $CFG/test_config.properties
cp "$1" $OUT/aars.txt
mv $OUT/stamp.new $OUT/stamp
