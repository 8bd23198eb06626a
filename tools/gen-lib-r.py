#!/usr/bin/env python3
"""gen-lib-r.py FINAL_R.txt OUTDIR PACKAGE=LIB_R.txt ...
Writes OUTDIR/<package>/R.java holding only the symbols listed in that library's R.txt, with the
final values from FINAL_R.txt (written by aapt --output-text-symbols). Same idea as AGP's library R."""
import os, sys
final_path, outdir, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
final = {}
for line in open(final_path):
    typ, cls, name, val = line.rstrip('\n').split(' ', 3)
    final[(cls, name)] = (typ, val)
for spec in libs:
    pkg, rtxt = spec.split('=', 1)
    by_cls = {}
    for line in open(rtxt):
        if not line.strip(): continue
        typ, cls, name, _ = line.rstrip('\n').split(' ', 3)
        if (cls, name) not in final:
            # a library's R.txt also lists its dependencies' symbols at the versions it was built
            # against; symbols gone from the versions used here are dropped (AGP does the same)
            continue
        by_cls.setdefault(cls, []).append(name)
    if not by_cls: continue
    d = os.path.join(outdir, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as o:
        o.write(f'/* generated from {os.path.basename(os.path.dirname(rtxt))}/R.txt */\npackage {pkg};\n\npublic final class R {{\n')
        for cls, names in by_cls.items():
            o.write(f'  public static final class {cls} {{\n')
            for n in names:
                typ, val = final[(cls, n)]
                if typ == 'int[]':
                    o.write(f'    public static final int[] {n} = {{ {val.strip("{} ")} }};\n')
                else:
                    o.write(f'    public static final int {n} = {val};\n')
            o.write('  }\n')
        o.write('}\n')
