#!/usr/bin/env bash
# Some POMs (Material, parts of AndroidX) name AAR-only dependencies without <type>aar</type>,
# so Maven asks for a .jar that the repository does not have.  For each such artifact this
# fetches the .aar and places a copy of it as the .jar in the local repository (an untracked
# file there counts as locally installed).  tools/unpack-aars.sh later treats every class-path
# entry that contains an AndroidManifest.xml as an AAR.  Run from the project root; idempotent.
set -uo pipefail
MODULE=${1:-deps}
REPO=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null | sed "s/\x1b\[[0-9;]*m//g")
for round in 1 2 3 4 5 6; do
  out=$(mvn -B -pl "$MODULE" dependency:resolve 2>&1) && { echo "fix-aar-jars: dependencies resolve (round $round)"; exit 0; }
  new=0
  for m in $(grep -E 'could not be resolved|was not found in|Could not find artifact' <<<"$out" | grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.+-]+' | grep -v "^${SKIP_GROUP:-com.galridex.reader}:" | sort -u); do
    IFS=: read -r g a _ v <<<"$m"
    d="$REPO/${g//.//}/$a/$v"
    [ -f "$d/$a-$v.jar" ] && continue
    new=1
    mvn -q -B dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false >/dev/null 2>&1 \
      || { echo "fix-aar-jars: $g:$a:$v is neither jar nor aar"; exit 1; }
    cp "$d/$a-$v.aar" "$d/$a-$v.jar"
    echo "fix-aar-jars: $g:$a:$v (jar := aar)"
  done
  [ $new = 1 ] || { grep -E '^\[ERROR\]' <<<"$out" | head -5; exit 1; }
done
exit 1
