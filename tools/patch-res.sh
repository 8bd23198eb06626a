#!/bin/bash
# patch-res.sh RESDIR... : rewrite aapt2-only syntax in unpacked AAR res/ so aapt v1 accepts it
for r in "$@"; do
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/<attr name="$1"/g;
    s/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/<attr name="$1"/g;'
  find "$r" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
done
