#!/usr/bin/env python3
"""Build step before compiling: copies src/main/java less README's left-out list, links the resources
with Debian's aapt (R for com.solvenia.vv, an R of its own symbols for each library package, the linked
resources.ap_), and tells Robolectric where the manifest and the linked resources are.
Usage: prepare_build.py <project root> <target dir> <unpacked AARs dir>"""
import os, re, shutil, subprocess, sys

root, target, aars = sys.argv[1:4]
java = os.path.join(root, 'src/main/java')
main = os.path.join(root, 'src/main')

# 1. sources less README's left-out list ("path  # reason" between the markers; a path ending in / leaves out a folder)
readme = open(os.path.join(root, 'README.md'), encoding='utf-8').read()
listed = readme.split('<!-- left-out:start -->', 1)[1].split('<!-- left-out:end -->', 1)[0]
left_out = []
for line in listed.splitlines():
    path = line.split('#', 1)[0].strip().strip('`')
    if path:
        left_out.append(path)
copy = os.path.join(target, 'src')
shutil.rmtree(copy, ignore_errors=True)
for folder, _, files in os.walk(java):
    for f in files:
        rel = os.path.relpath(os.path.join(folder, f), java)
        if any(rel == p or p.endswith('/') and rel.startswith(p) for p in left_out):
            continue
        os.makedirs(os.path.join(copy, os.path.dirname(rel)), exist_ok=True)
        shutil.copy2(os.path.join(folder, f), os.path.join(copy, rel))

# 2. resources
libs = sorted(d for d in os.listdir(aars) if os.path.isdir(os.path.join(aars, d, 'res')))
gen = os.path.join(target, 'generated-sources/r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
linked = os.path.join(target, 'linked')
os.makedirs(linked, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(main, 'AndroidManifest.xml'),
       '-I', '/usr/share/android-framework-res/framework-res.apk']
if os.path.isdir(os.path.join(main, 'res')):
    cmd += ['-S', os.path.join(main, 'res')]
for lib in libs:
    cmd += ['-S', os.path.join(aars, lib, 'res')]
if os.path.isdir(os.path.join(main, 'assets')):
    cmd += ['-A', os.path.join(main, 'assets')]
cmd += ['--custom-package', 'com.solvenia.vv', '-J', gen, '--output-text-symbols', linked,
        '-F', os.path.join(linked, 'resources.ap_')]
subprocess.run(cmd, check=True)

values = {}
for line in open(os.path.join(linked, 'R.txt'), encoding='utf-8'):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    values[(rtype, name)] = (kind, value)

packages = {}
for lib in libs:
    manifest = os.path.join(aars, lib, 'AndroidManifest.xml')
    symbols = os.path.join(aars, lib, 'R.txt')
    if not os.path.exists(manifest) or not os.path.exists(symbols):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    if package == 'com.solvenia.vv':
        continue
    entries = packages.setdefault(package, {})
    for line in open(symbols, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            # android:lStar is a local attr here (see unpack_aars.py): its styleable index keeps the old name
            local = (parts[1], parts[2].replace('_android_lStar', '_lStar'))
            if local in values:
                values.setdefault((parts[1], parts[2]), values[local])
                entries.setdefault(parts[1], set()).add(parts[2])
for package, types in packages.items():
    out = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(types):
        out.append('  public static final class %s {' % rtype)
        for name in sorted(types[rtype]):
            kind, value = values[(rtype, name)]
            if kind == 'int[]':
                out.append('    public static final int[] %s = %s;' % (name, value))
            else:
                out.append('    public static final int %s = %s;' % (name, value))
        out.append('  }')
    out.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')

# 3. Robolectric's view of the linked app
config = os.path.join(target, 'test-classes/com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write('android_merged_manifest=%s\n' % os.path.join(main, 'AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.join(linked, 'resources.ap_'))
    f.write('android_custom_package=com.solvenia.vv\n')
