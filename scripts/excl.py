#!/usr/bin/env python3
"""Dev helper: finds which source files compile together and writes the rest into the pom's compiler
<excludes> (between the BEGIN/END markers) and README's "not yet built" list.
Repeats javac over src/main/java + stubs/java + generated R, dropping every file that has an error,
until what is left compiles.  Usage: scripts/excl.py [--dry]"""
import os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
roots = ['src/main/java', 'stubs/java']
gen = 'target/generated-sources/r'
def files(root):
    out = []
    for d, _, fs in os.walk(root):
        out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)
own = [f for r in roots for f in files(r)]
rfiles = files(gen)
cp = 'target/aar-classes:' + ':'.join(p for p in open('target/cp.txt').read().strip().split(':') if not p.endswith('.aar'))
keep = set(own)
outdir = 'target/jc-excl-%d.out' % os.getpid()
while True:
    with open(outdir + '.txt', 'w') as fh:
        fh.write('\n'.join(sorted(keep) + rfiles))
    subprocess.run(['rm', '-rf', outdir]); os.makedirs(outdir)
    p = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '100000', '-d', outdir,
                        '-cp', cp, '@' + outdir + '.txt'], capture_output=True, text=True)
    bad = set()
    for line in p.stderr.splitlines():
        m = re.match(r'^(.*\.java):\d+: error:', line)
        if m:
            bad.add(os.path.normpath(m.group(1)))
    bad &= keep
    if p.returncode == 0 and not bad:
        break
    if not bad:
        sys.stderr.write(p.stderr[-3000:]); sys.exit('javac failed without a file error')
    keep -= bad
    print('dropped %d, %d left' % (len(bad), len(keep)), flush=True)
out = sorted(set(own) - keep)
rel = []
for f in out:
    for r in roots:
        if f.startswith(r + '/'):
            rel.append(f[len(r) + 1:])
print('built %d of %d; %d not yet built' % (len(keep), len(own), len(out)))
if '--dry' in sys.argv:
    print('\n'.join(rel)); sys.exit(0)
pom = open('pom.xml', encoding='utf-8').read()
body = ''.join('            <exclude>%s</exclude>\n' % r for r in rel)
pom = re.sub(r'(<!-- BEGIN not yet built[^\n]*\n)(.*?)(\s*<!-- END not yet built)', lambda m: m.group(1) + body + m.group(3).lstrip('\n').rjust(0), pom, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(pom)
if os.path.exists('README.md'):
    rd = open('README.md', encoding='utf-8').read()
    lst = ''.join('- `%s`\n' % r for r in rel) or '- (none)\n'
    rd = re.sub(r'(<!-- BEGIN not yet built -->\n)(.*?)(<!-- END not yet built -->)', lambda m: m.group(1) + lst + m.group(3), rd, flags=re.S)
    open('README.md', 'w', encoding='utf-8').write(rd)
