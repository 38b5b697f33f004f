#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:build-classpath has written the AAR lists.
#
#   aapt-link.sh <basedir> <build dir> <app package> <framework-res.apk> [rewrite: true|false]
#                [extra packages of the stand-ins in stubs/, ':'-separated]
#
# 1. unzips every AAR listed in <build dir>/aar-main.txt (compile/runtime scope)
#    to <build dir>/aar/NN-name/, puts its classes.jar (and libs/*.jar) into
#    <build dir>/classes, and remembers its res/ and its manifest package;
# 2. unzips the classes of the AARs only in <build dir>/aar-test.txt (test scope)
#    into <build dir>/test-classes;
# 3. runs aapt (v1) once: R.java for the app and every library package into
#    <build dir>/generated-sources/aapt, resources apk <build dir>/resources.ap_
#    (with src/main/assets packed in, if that folder exists);
# 4. writes com/android/tools/test_config.properties for Robolectric into
#    <build dir>/generated-test-resources/robolectric.
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$2
APP_PACKAGE=$3
FRAMEWORK=${4:-/usr/share/android-framework-res/framework-res.apk}
REWRITE=${5:-false}   # true: rewrite aapt2-only resource syntax of newer AARs for aapt v1
STUB_PACKAGES=${6:-}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt-link: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt-link: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }

EXPLODED=$OUT/aar
GEN=$OUT/generated-sources/aapt
TESTRES=$OUT/generated-test-resources/robolectric
APK=$OUT/resources.ap_
# target/classes and target/test-classes get the AAR classes; start them afresh so no class
# of a previously used AAR version stays (javac recompiles everything anyway: R.java is new)
rm -rf "$EXPLODED" "$GEN" "$TESTRES" "$OUT/classes" "$OUT/test-classes"
mkdir -p "$EXPLODED" "$GEN" "$TESTRES/com/android/tools" "$OUT/classes" "$OUT/test-classes"

# build-classpath writes one line, entries separated by ':' (Maven's dependency order)
split() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

unpack_classes() { # <exploded aar dir> <dest>
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  return 0
}

# Newer AARs are built with aapt2 and use syntax aapt v1 rejects, or API 30+ framework
# resources that the API-29 framework-res.apk lacks. Rewrite a copy (the exploded AAR).
rewrite_res() { # <res dir>
  local res=$1 q
  for q in "$res"/*; do   # values-v31, values-night-v31, color-v31, ...: need the API 30+ framework
    if [[ $q =~ -v([0-9]+)$ ]] && (( BASH_REMATCH[1] > 29 )); then rm -rf "$q"; fi
  done
  find "$res" -name '*.xml' | perl -e '
    chomp(my @files = <STDIN>);
    my (%text, %macro);
    for my $f (@files) { open my $h, "<", $f or die "$f: $!"; local $/; $text{$f} = <$h>; }
    for my $f (grep { m{/values[^/]*/[^/]+$} } @files) {
      $macro{$1} = $2 while $text{$f} =~ m{<macro name="([^"]+)">\s*([^<]*?)\s*</macro>}g;
    }
    for my $f (@files) {
      local $_ = $text{$f};
      s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;                        # aapt2 <macro>: inline its value
      for my $i (1..5) { s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge }
      if ($f =~ m{/values[^/]*/[^/]+$}) {
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;     # aapt2 <id name=".."/>
        s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;  # android: attrs take no format
        s{<dimen name="([^"]+)">([0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      } else {
        s{"\@id/}{"\@+id/}g;                                             # forward @id/ references in layouts
      }
      next if $_ eq $text{$f};
      open my $h, ">", $f or die "$f: $!"; print $h $_; close $h;
    }'
}

RES_ARGS=()
PACKAGES=()
declare -A SEEN_AAR=()
i=0
while IFS= read -r aar; do
  i=$((i + 1))
  SEEN_AAR[$aar]=1
  d=$EXPLODED/$(printf '%02d' "$i")-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ "$REWRITE" = true ] && rewrite_res "$d/res"
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; }; then
    case " ${PACKAGES[*]-} " in *" $pkg "*) ;; *) PACKAGES+=("$pkg") ;; esac
  fi
done < <(split "$OUT/aar-main.txt")

while IFS= read -r aar; do
  [ -n "${SEEN_AAR[$aar]-}" ] && continue
  i=$((i + 1))
  d=$EXPLODED/$(printf '%02d' "$i")-test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$OUT/test-classes"
done < <(split "$OUT/aar-test.txt")

EXTRA=()
[ -n "$STUB_PACKAGES" ] && PACKAGES+=(${STUB_PACKAGES//:/ })
if [ ${#PACKAGES[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")")
fi
if [ -d "$BASE/src/main/assets" ]; then
  EXTRA+=(-A "$BASE/src/main/assets")
fi

# The app's res/ comes first: with aapt v1 the first -S wins, later ones are overlays
# (--auto-add-overlay adds what only they define).
CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  -S "$BASE/src/main/res" "${RES_ARGS[@]}"
  -I "$FRAMEWORK"
  -J "$GEN" "${EXTRA[@]}"
  -F "$APK")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"
if ! "${CMD[@]}" > "$OUT/aapt.log" 2>&1; then
  cat "$OUT/aapt-command.txt" >&2; echo >&2
  cat "$OUT/aapt.log" >&2
  exit 1
fi

cat > "$TESTRES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
