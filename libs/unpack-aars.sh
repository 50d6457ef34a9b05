#!/usr/bin/env bash
# Unpacks each AAR in aars/ into aar/<name>/ and its classes into classes/ (Maven puts no AAR on a class path).
set -e
mkdir -p aar classes
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "aar/$n" ] || { mkdir -p "aar/$n"; unzip -qo "$f" -d "aar/$n"; }
  [ -f "aar/$n/classes.jar" ] && unzip -qo "aar/$n/classes.jar" -d classes -x "META-INF/*" 2>/dev/null || true
  for j in aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes -x "META-INF/*" 2>/dev/null || true; done
  # Debian's aapt v1 reads <id name="x"/> only as <item type="id" name="x"/>
  [ -d "aar/$n/res" ] && find "aar/$n/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
done
true
