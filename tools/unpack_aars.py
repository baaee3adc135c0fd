#!/usr/bin/env python3
"""Unpacks every AAR for the Maven build: classes.jar and libs/*.jar into the libs module's classes,
res/, R.txt and AndroidManifest.xml under <aar dir>/<name>/, with the resources made readable by
Debian's aapt v1 (which links against an older framework than the libraries were built for)."""
import os, re, shutil, sys, zipfile, io

aars, out, classes = sys.argv[1:4]
os.makedirs(classes, exist_ok=True)
shutil.rmtree(out, ignore_errors=True)


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith('/') or entry.startswith('META-INF/') and not (
                    entry.startswith('META-INF/services/') or entry.endswith('.kotlin_module')):
                continue
            target = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f:
                f.write(jar.read(entry))


macros = {}
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    dest = os.path.join(out, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        for entry in aar.namelist():
            if entry == 'classes.jar' or entry.startswith('libs/') and entry.endswith('.jar'):
                unpack_jar(aar.read(entry))
            elif entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml') or entry.startswith('assets/'):
                if entry.endswith('/'):
                    continue
                folder = entry.split('/')[1] if entry.startswith('res/') else ''
                version = re.search(r'-v(\d+)$', folder)
                if version and int(version.group(1)) >= 30:
                    continue
                target = os.path.join(dest, entry)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                with open(target, 'wb') as f:
                    f.write(aar.read(entry))

# aapt v1 fixes, over every unpacked res folder
res_files = []
for root, _, files in os.walk(out):
    for f in files:
        if f.endswith('.xml') and os.sep + 'res' + os.sep in root:
            res_files.append(os.path.join(root, f))
for path in res_files:
    text = open(path, encoding='utf-8').read()
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[m.group(1)] = m.group(2).strip()

lstar_defined = False
for path in res_files:
    text = open(path, encoding='utf-8').read()
    orig = text
    folder = os.path.basename(os.path.dirname(path))
    if folder.startswith('values'):
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)

        def styleable(m):
            body = re.sub(r'<attr\s[^>]*name="(android:[^"]+)"[^>]*?(/?)>',
                          lambda a: '<attr name="%s"%s>' % (a.group(1), a.group(2)), m.group(0))
            return body.replace('<attr name="android:lStar"', '<attr name="lStar"')
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
        if not lstar_defined and '<attr name="lStar"' in text and 'android:lStar' not in text:
            text = text.replace('</resources>', '<attr name="lStar" format="float"/>\n</resources>', 1)
            lstar_defined = True
    if folder.startswith('layout'):
        text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    if text != orig:
        open(path, 'w', encoding='utf-8').write(text)
