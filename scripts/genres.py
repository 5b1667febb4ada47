#!/usr/bin/env python3
"""Developer's tool: writes the plainest layouts that the code needs, from its sources.
For every R.layout.NAME the code names and no file in src/main/res/layout holds, it writes a layout whose views are
the ids the code looks up in it (findViewById on the activity, or on a view inflated from that layout), each of the
type that the code casts it to.  Ids it can't place go to values/ids.xml.  Existing files are never overwritten.
Usage: scripts/genres.py [--dry]"""
import os, re, sys, collections
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
SRC = ['src/main/java', 'stubs/java']
RES = 'src/main/res'
ANDROID_PREFIX = {  # simple names LayoutInflater finds without a package
    'View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'}
ABSTRACT = {'ViewGroup': 'LinearLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView',
            'CompoundButton': 'CheckBox', 'AbsSpinner': 'Spinner', 'AbsSeekBar': 'SeekBar',
            'ViewAnimator': 'ViewFlipper', 'FrameLayout': 'FrameLayout', 'Checkable': 'CheckBox'}

def java_files():
    for r in SRC:
        for d, _, fs in os.walk(r):
            for f in fs:
                if f.endswith('.java'):
                    yield os.path.join(d, f)

def resolve(simple, imports, pkg, existing):
    simple = simple.split('<')[0]
    if '.' in simple and simple[0].islower():
        return simple
    outer = simple.split('.')[0]
    if outer in imports:
        fq = imports[outer] + simple[len(outer):]
        if fq.startswith('android.widget.') or fq.startswith('android.webkit.'):
            return fq.rsplit('.', 1)[1]
        if fq.startswith('android.view.'):
            return fq.rsplit('.', 1)[1]
        return fq
    if os.path.exists(os.path.join('src/main/java', pkg.replace('.', '/'), outer + '.java')) or \
       os.path.exists(os.path.join('stubs/java', pkg.replace('.', '/'), outer + '.java')):
        return pkg + '.' + simple
    return simple  # android.widget / android.view type

def main():
    layouts = collections.OrderedDict()   # name -> OrderedDict(id -> type)
    arrayadapter_roots = set()
    root_type = {}
    confident = {}
    loose_ids = set()
    for path in sorted(java_files()):
        text = open(path, encoding='utf-8', errors='replace').read()
        pkg = (re.search(r'^\s*package\s+([\w.]+)\s*;', text, re.M) or [None, ''])[1]
        imports = {m.group(1).rsplit('.', 1)[1]: m.group(1) for m in re.finditer(r'^\s*import\s+([\w.]+)\s*;', text, re.M)}
        lay = [(m.start(), m.group(1)) for m in re.finditer(r'R\.layout\.(\w+)', text)]
        for _, n in lay:
            layouts.setdefault(n, collections.OrderedDict())
        for m in re.finditer(r'ArrayAdapter\s*(?:<[^>]*>)?\s*\(\s*[\w.]+\s*,\s*(?:android\.)?R\.layout\.(\w+)\s*,\s*(?!R\.id)', text):
            arrayadapter_roots.add(m.group(1))
        for m in re.finditer(r'\(\s*([A-Z][\w.]*)(?<!\.this)\s*\)\s*[\w.()\s]*?inflate\s*\(\s*(?:[\w.]+\s*,\s*)?R\.layout\.(\w+)', text):
            if m.group(1) not in ('View', 'ViewGroup'):
                root_type[m.group(2)] = resolve(m.group(1), imports, pkg, None)
        content = [m2.group(1) for m2 in re.finditer(r'(?<![\w.])setContentView\(\s*R\.layout\.(\w+)', text)]
        var_layout = []  # (pos, var, layout)
        for m in re.finditer(r'(\w+)\s*=\s*(?:\([\w.]+\)\s*)?[\w.()\s]*?inflate\s*\(\s*(?:[\w.]+\s*,\s*)?R\.layout\.(\w+)', text):
            var_layout.append((m.start(), m.group(1), m.group(2)))
        for m in re.finditer(r'(\w+)\.(?:setContentView|setCustomView)\(\s*R\.layout\.(\w+)', text):
            var_layout.append((m.start(), m.group(1), m.group(2)))
        holders = []  # (start, end, param, layout) of classes built from an inflated view
        cls = [(m.start(), m.group(1)) for m in re.finditer(r'\bclass\s+(\w+)', text)]
        for i, (start, name) in enumerate(cls):
            end = cls[i + 1][0] if i + 1 < len(cls) else len(text)
            cm = re.search(r'\b%s\s*\(\s*(?:final\s+)?View\s+(\w+)\s*\)' % name, text[start:end])
            if not cm:
                continue
            lays = []
            for nm in re.finditer(r'new\s+%s\s*\(\s*(\w+)\s*\)' % name, text):
                c = [l for p, v, l in var_layout if v == nm.group(1) and p < nm.start()]
                if c:
                    lays.append(c[-1])
            for nm in re.finditer(r'new\s+%s\s*\([^;]*?R\.layout\.(\w+)' % name, text):
                lays.append(nm.group(1))
            if lays:
                holders.append((start, end, cm.group(1), lays[0]))
        decl = {}
        for m in re.finditer(r'\b([A-Z][\w.]*(?:<[^<>;=]*>)?)\s+(\w+)\s*[;=,)]', text):
            decl.setdefault(m.group(2), m.group(1))
        for m in re.finditer(r'findViewById\s*\(\s*R\.id\.(\w+)\s*\)', text):
            vid, pos = m.group(1), m.start()
            before = text[max(0, pos - 200):pos]
            recv = re.sub(r'\s+', '', re.search(r'([\w.()\[\]\s]*?)\.?\s*$', before).group(1))
            recv = re.sub(r'^\(*(?:[A-Z][\w.]*\))?', '', recv)
            recv_var = recv.rstrip('.').split('.')[-1].replace('()', '') if recv else ''
            typ = None
            cm = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*\(?\s*[\w.()\[\]\s]*$', before)
            if cm:
                typ = cm.group(1)
            else:
                am = re.search(r'(?:\b([A-Z][\w.]*(?:<[^<>;=]*>)?)\s+)?(\w+)\s*=\s*[\w.()\[\]]*$', before)
                if am:
                    typ = am.group(1) or decl.get(am.group(2))
            if typ in (None, 'R') or typ.startswith('R.'):
                typ = 'View'
            typ = ABSTRACT.get(typ.split('.')[-1], typ) if typ.split('.')[-1] in ABSTRACT and '.' not in typ else typ
            fq = resolve(typ, imports, pkg, None)
            # which layout?
            target = None
            sure = True
            for hs, he, hp, hl in holders:
                if hs <= pos < he and recv_var in (hp, 'itemView'):
                    target = hl
            if target is None and recv_var and recv_var not in ('', 'this', 'getActivity', 'getWindow', 'activity', 'mActivity', 'context'):
                cands = [(p, l) for p, v, l in var_layout if v == recv_var and p < pos]
                if cands:
                    target = cands[-1][1]
                else:
                    cands = [l for p, v, l in var_layout if v == recv_var]
                    if cands:
                        target = cands[0]
            if target is None and content:
                target = content[0]
                sure = recv_var in ('', 'this', 'getActivity', 'getWindow', 'activity', 'mActivity')
            if target is None:
                sure = False
                prev = [l for p, l in lay if p < pos]
                target = prev[-1] if prev else (lay[0][1] if lay else None)
            if target is None:
                loose_ids.add(vid)
                continue
            if sure:
                confident.setdefault(target, set()).add(vid)
            ids = layouts[target]
            old = ids.get(vid)
            if old is None or old.split('.')[-1] in ('View',):
                ids[vid] = fq
    for m in re.finditer(r'R\.id\.(\w+)', '\n'.join(open(p, encoding='utf-8', errors='replace').read() for p in java_files())):
        loose_ids.add(m.group(1))
    placed = {i for ids in layouts.values() for i in ids}
    loose_ids -= placed
    if '--dump' in sys.argv:
        import json
        out = {n: {v: t for v, t in ids.items() if v in confident.get(n, ())} for n, ids in layouts.items()}
        json.dump(out, open(sys.argv[-1], 'w'), indent=0)
        return
    if '--add-missing' in sys.argv:
        have = set()
        for d, _, fs in os.walk(RES):
            for fn in fs:
                if fn.endswith('.xml'):
                    have |= set(re.findall(r'@\+id/(\w+)', open(os.path.join(d, fn), encoding='utf-8').read()))
        have0 = set(have)
        for name, ids in layouts.items():
            f = '%s/layout/%s.xml' % (RES, name)
            t0 = open(f, encoding='utf-8').read() if os.path.exists(f) else ''
            add = [(v, t) for v, t in ids.items() if v not in have0 or
                   (v in confident.get(name, ()) and '@+id/%s"' % v not in t0)]
            if not add or not os.path.exists(f):
                continue
            t = open(f, encoding='utf-8').read()
            root = re.search(r'<([\w.]+)\s', t[t.index('?>') + 2 if '?>' in t else 0:]).group(1)
            body = ''.join('\n    <%s\n        android:id="@+id/%s"\n        android:layout_width="match_parent"\n'
                           '        android:layout_height="wrap_content" />\n' % (ty, v) for v, ty in add)
            if re.search(r'/>\s*$', t) and t.count('<') <= 3:
                t = re.sub(r'\s*/>\s*$', '>\n' + body + '</%s>\n' % root, t)
            else:
                t = re.sub(r'(</%s>\s*)$' % re.escape(root), body + r'\1', t)
            open(f, 'w', encoding='utf-8').write(t)
            print('added', name, [v for v, _ in add])
        return
    if '--retype' in sys.argv:
        n = 0
        for name, ids in layouts.items():
            f = '%s/layout/%s.xml' % (RES, name)
            if not os.path.exists(f):
                continue
            t = open(f, encoding='utf-8').read()
            for vid, typ in ids.items():
                if typ in ('View',):
                    continue
                t2 = re.sub(r'<View(\s+android:id="@\+id/%s")' % vid, '<%s\\1' % typ, t)
                if t2 != t:
                    n += 1
                    t = t2
            open(f, 'w', encoding='utf-8').write(t)
        print('retyped %d views' % n)
        return
    os.makedirs(RES + '/layout', exist_ok=True)
    written = 0
    for name, ids in layouts.items():
        f = '%s/layout/%s.xml' % (RES, name)
        if os.path.exists(f):
            continue
        written += 1
        if '--dry' in sys.argv:
            print(name, dict(ids)); continue
        with open(f, 'w', encoding='utf-8') as fh:
            fh.write('<?xml version="1.0" encoding="utf-8"?>\n')
            ns = 'xmlns:android="http://schemas.android.com/apk/res/android"'
            if name in root_type:
                fh.write('<%s %s\n    android:layout_width="match_parent"\n    android:layout_height="match_parent" />\n' % (root_type[name], ns))
                continue
            if name in arrayadapter_roots and not ids:
                fh.write('<TextView %s\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content"\n    android:padding="10dp" />\n' % ns)
                continue
            fh.write('<LinearLayout %s\n    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n    android:orientation="vertical"' % ns)
            if not ids:
                fh.write(' />\n'); continue
            fh.write('>\n')
            for vid, typ in ids.items():
                fh.write('\n    <%s\n        android:id="@+id/%s"\n        android:layout_width="match_parent"\n        android:layout_height="wrap_content" />\n' % (typ, vid))
            fh.write('</LinearLayout>\n')
    existing_ids = set()
    for d, _, fs in os.walk(RES):
        for fn in fs:
            if fn.endswith('.xml'):
                t = open(os.path.join(d, fn), encoding='utf-8').read()
                existing_ids |= set(re.findall(r'@\+id/(\w+)', t))
                existing_ids |= set(re.findall(r'<item\s+name="(\w+)"\s+type="id"', t))
    missing = sorted(loose_ids - existing_ids - placed)
    print('layouts written: %d; loose ids: %d' % (written, len(missing)))
    if missing and '--dry' not in sys.argv:
        f = RES + '/values/ids.xml'
        have = open(f, encoding='utf-8').read() if os.path.exists(f) else '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n</resources>\n'
        add = ''.join('    <item name="%s" type="id" />\n' % i for i in missing)
        open(f, 'w', encoding='utf-8').write(have.replace('</resources>', add + '</resources>'))

main()
