#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources, cwd = project dir) after
# maven-dependency-plugin has copied every AAR to target/aar/. It
#  1. unzips each AAR and puts its classes.jar (and libs/*.jar) on the class path,
#     by extracting them into target/classes;
#  2. links the app's resources together with every AAR's res/ using Debian's aapt
#     against Debian's framework-res.apk (API 29) into target/aapt/resources.ap_
#     (Robolectric's binary resources), with src/main/assets packed inside;
#  3. writes R.java for the app and, via --extra-packages, for every library package
#     to target/generated-sources/r (added as a source root by the pom).
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/aapt"

res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-x/$name"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  # an R class for each library whose own R.txt is not empty (its code uses R)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
  # The old support library (pulled in by ahbottomnavigation 2.2.0) declares the same
  # attrs as androidx with other formats, which aapt rejects: link its classes only;
  # its R classes still come from --extra-packages, with androidx's same-named ids.
  case "$name" in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand in newer AARs (lifecycle 2.3+, savedstate 1.1+) that aapt 1 rejects
    grep -rlZ '<id name=' "$d/res" | xargs -0 -r sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    res+=(-S "$d/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res[@]}" \
  -A src/main/assets \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/aapt/resources.ap_"
