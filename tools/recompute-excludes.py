#!/usr/bin/env python3
"""Recomputes the pom's compiler exclude list for a checkout.

Usage: python3 tools/recompute-excludes.py [checkout] [--readme]
Runs `mvn generate-sources` (AAR classes + R), then javac over every first-commit file plus stubs/ and R, drops the
files with errors until the rest compiles, and rewrites <excludes> in pom.xml and the list at the end of README.md
(with --readme: section "## Files left out of the build", which must stay the last section). It never adds a file that compiled
before: such a file is reported as a REGRESSION and the pom is left unchanged.
"""
import collections, glob, os, re, subprocess, sys

args = [a for a in sys.argv[1:] if not a.startswith('--')]
root = os.path.abspath(args[0] if args else '.')
os.chdir(root)
subprocess.run(['mvn', '-q', '-B', 'generate-sources', 'dependency:build-classpath',
                '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = [p for p in open('target/cp.txt').read().strip().split(':') if p.endswith('.jar')] + [root + '/target/classes']
pom = open('pom.xml').read()
before = set(re.findall(r'<exclude>([^<]+)</exclude>', pom))
srcs = sorted(os.path.relpath(f, 'src/main/java') for f in glob.glob('src/main/java/**/*.java', recursive=True))
extra = sorted(glob.glob('target/generated-sources/r/**/*.java', recursive=True)) + \
    sorted(glob.glob('stubs/**/*.java', recursive=True))
excluded = set()
first_err = None
out = '/tmp/recompute-' + str(os.getpid())
os.makedirs(out, exist_ok=True)
while True:
    files = ['src/main/java/' + f for f in srcs if f not in excluded] + extra
    open(out + '/files.txt', 'w').write('\n'.join(files))
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
                        '-d', out + '/classes', '-cp', ':'.join(cp), '@' + out + '/files.txt'],
                       capture_output=True, text=True)
    if first_err is None:
        first_err = r.stderr
    errs = set(re.findall(r'^(\S+\.java):\d+: error:', r.stderr, re.M))
    bad = {os.path.relpath(e, 'src/main/java') for e in errs if e.startswith('src/main/java/')}
    other = [e for e in errs if not e.startswith('src/main/java/')]
    if other:
        print('errors outside src/main/java (fix these first):')
        print(r.stderr[:6000])
        sys.exit(1)
    if not bad:
        if r.returncode:
            print(r.stderr[:6000]); sys.exit(1)
        break
    excluded |= bad
regress = sorted(excluded - before)
if regress:
    print('REGRESSION: these files compiled before and fail now (pom unchanged):')
    for f in regress:
        print('  ' + f)
    errs = [b for b in re.split(r'\n(?=src/main/java/)', first_err) if any(b.startswith('src/main/java/' + f) for f in regress)]
    print('\n'.join(errs)[:8000])
    sys.exit(1)
now_in = sorted(before - excluded)
print(f'{len(now_in)} files newly compile; {len(excluded)} still excluded')
for f in now_in:
    print('  + ' + f)
block = '\n'.join(f'            <exclude>{e}</exclude>' for e in sorted(excluded))
pom = re.sub(r'(<excludes>\n)(?:\s*<exclude>[^<]+</exclude>\n)*(\s*</excludes>)', lambda m: m.group(1) + block + '\n' + m.group(2), pom)
open('pom.xml', 'w').write(pom)
# reasons, from the first javac pass
need = collections.defaultdict(collections.Counter)
for b in re.split(r'\n(?=src/main/java/)', first_err):
    m = re.match(r'src/main/java/(\S+\.java):\d+: error: (.*)', b)
    if not m:
        continue
    f, msg = m.group(1), m.group(2)
    s = re.search(r'symbol:\s+(class|variable|method) (\w+)', b)
    loc = re.search(r'location: (?:class|package|interface|variable \w+ of type) ([\w.<>]+)', b)
    if 'package' in msg and 'does not exist' in msg:
        need[f][msg.split('package ')[1].split(' ')[0]] += 1
    elif s:
        name = s.group(2)
        if s.group(1) == 'class' or (s.group(1) == 'variable' and name[0].isupper()):
            need[f][name] += 1
        elif loc:
            need[f][loc.group(1).split('.')[-1] + '.' + name] += 1
        else:
            need[f][name] += 1
    elif 'does not override' in msg:
        need[f]['@Override (missing supertype member)'] += 1
    else:
        need[f][msg[:60]] += 1
lines = []
for f in sorted(excluded):
    c = need.get(f)
    lines.append(f"- `{f}`: needs {', '.join(k for k, _ in c.most_common(4))}" if c else f"- `{f}`: uses files still left out")
if '--readme' not in sys.argv:
    sys.exit(0)
readme = open('README.md').read()
head = readme.split('## Files left out of the build')[0]
intro = ('## Files left out of the build\n\nThe compiler\'s exclude list in `pom.xml` names the first-commit files that '
         'do not compile yet; it only shrinks. Each\nwaits for classes, members or layouts that are still missing (the '
         'first few named here), or for another file still\nleft out.\n\n')
if not lines:
    intro = '## Files left out of the build\n\nNone: every first-commit file compiles, and the exclude list in `pom.xml` is empty.\n'
open('README.md', 'w').write(head + intro + '\n'.join(lines) + ('\n' if lines else ''))
