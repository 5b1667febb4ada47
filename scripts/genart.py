#!/usr/bin/env python3
"""Developer's tool: writes a plain placeholder for every drawable the code names and src/main/res lacks:
selector_* as a state list of two shapes (a colour per state), shape_* as a shape, anything else as a small PNG
holding one solid shape (a circle for icons, a rectangle for pictures), coloured by name so that things and states
tell apart.  Existing files are never overwritten."""
import os, re, struct, zlib, hashlib, colorsys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
names = set()
for r in ('src/main/java', 'stubs/java', 'src/main/res'):
    for d, _, fs in os.walk(r):
        for f in fs:
            if f.endswith(('.java', '.xml')):
                t = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                names |= set(re.findall(r'R\.drawable\.(\w+)', t)) | set(re.findall(r'@drawable/(\w+)', t))
have = set()
for d in os.listdir('src/main/res'):
    if d.startswith('drawable') or d.startswith('mipmap'):
        have |= {f.split('.')[0] for f in os.listdir('src/main/res/' + d)}
def colour(name):
    if re.search(r'gray|grey|_n$|unselected|undone|disabled|error|_dn$', name):
        return (0x9E, 0x9E, 0x9E)
    h = int(hashlib.md5(name.encode()).hexdigest()[:4], 16) / 65535.0
    r, g, b = colorsys.hsv_to_rgb(h, 0.65, 0.85)
    return int(r * 255), int(g * 255), int(b * 255)
def png(path, w, h, rgb, circle):
    rows = b''
    for y in range(h):
        row = b'\0'
        for x in range(w):
            inside = not circle or (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (w / 2) ** 2
            row += bytes(rgb + ((255,) if inside else (0,))) if True else b''
        rows += row
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
def hexc(rgb):
    return '#%02X%02X%02X' % rgb
os.makedirs('src/main/res/drawable', exist_ok=True)
n = 0
for name in sorted(names - have):
    n += 1
    c = colour(name)
    base = 'src/main/res/drawable/' + name
    if name.startswith('selector_'):
        on = hexc(colour(name + '_on'))
        open(base + '.xml', 'w').write(
            '<?xml version="1.0" encoding="utf-8"?>\n<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
            '    <item android:state_pressed="true"><shape><solid android:color="%s" /></shape></item>\n'
            '    <item android:state_checked="true"><shape><solid android:color="%s" /></shape></item>\n'
            '    <item android:state_selected="true"><shape><solid android:color="%s" /></shape></item>\n'
            '    <item><shape><solid android:color="#E0E0E0" /></shape></item>\n</selector>\n' % (on, on, on))
    elif name.startswith('shape_'):
        open(base + '.xml', 'w').write(
            '<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android">\n'
            '    <solid android:color="%s" />\n    <corners android:radius="4dp" />\n</shape>\n' % hexc(c))
    else:
        icon = re.match(r'(ico|icon|checkbox|indicator|arrow|logo)_', name) is not None
        png(base + '.png', 48, 48 if icon else 32, c, icon)
print('drawables written: %d' % n)
