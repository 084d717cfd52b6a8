#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource defined under src/main/res,
pinned to its number in the committed com.dorrevik.android.base.R, and every id the layouts use."""
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rids, kind = {}, None
for line in open(os.path.join(root, 'src/main/java/com/dorrevik/android/base/R.java'), encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m: kind = m.group(1)
    m = re.search(r'static final int (\w+) = (\d+);', line)
    if m: rids[(kind, m.group(1))] = int(m.group(2))
defined, ids = set(), set()
for d in sorted(os.listdir(res)):
    base = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), encoding='utf-8').read() if f.endswith('.xml') else ''
        ids.update(re.findall(r'@\+?id/(\w+)', text))
        if base != 'values':
            defined.add((base, f.split('.')[0]))
        elif f not in ('public.xml', 'ids.xml'):
            for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|item type="\w+")\s+name="([\w.]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                defined.add((re.sub(r'item type="(\w+)"', r'\1', t), name.replace('.', '_')))
defined.update(('id', i) for i in ids)
missing = sorted(d for d in defined if d not in rids)
if missing: print('not in R (left unpinned):', missing, file=sys.stderr)
with open(os.path.join(res, 'values/public.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(d for d in defined if d in rids):
        o.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, rids[(t, n)]))
    o.write('</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids): o.write('    <item type="id" name="%s"/>\n' % i)
    o.write('</resources>\n')
