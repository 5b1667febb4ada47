#!/usr/bin/env python3
"""Developer's tool: registers in src/main/AndroidManifest.xml (between the BEGIN/END components markers) every
Activity, BroadcastReceiver and ContentProvider class that the build compiles (not in the pom's <excludes>)."""
import os, re
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
pom = open('pom.xml', encoding='utf-8').read()
excluded = set(re.findall(r'<exclude>([^<]+)</exclude>', pom))
toolbar_own = set()  # activities that set their own Toolbar as the action bar
classes = {}  # fqcn -> (superclass fq or simple, relpath)
for root in ('src/main/java', 'stubs/java'):
    for d, _, fs in os.walk(root):
        for f in fs:
            if not f.endswith('.java'):
                continue
            p = os.path.join(d, f)
            rel = p[len(root) + 1:]
            t = open(p, encoding='utf-8', errors='replace').read()
            pkg = (re.search(r'^\s*package\s+([\w.]+)\s*;', t, re.M) or [None, ''])[1]
            imports = {m.group(1).rsplit('.', 1)[1]: m.group(1) for m in re.finditer(r'^\s*import\s+([\w.]+)\s*;', t, re.M)}
            m = re.search(r'^public\s+(abstract\s+)?class\s+' + f[:-5] + r'\b[^{]*?\bextends\s+([\w.]+)', t, re.M)
            if not m:
                continue
            sup = m.group(2)
            sup = imports.get(sup, sup if '.' in sup else pkg + '.' + sup)
            classes[pkg + '.' + f[:-5]] = (sup, rel, bool(m.group(1)))
            if 'setSupportActionBar(' in t:
                toolbar_own.add(pkg + '.' + f[:-5])
KIND = {'android.app.Activity': 'activity', 'android.support.v7.app.AppCompatActivity': 'activity',
        'android.support.v4.app.FragmentActivity': 'activity', 'android.app.ListActivity': 'activity',
        'android.content.BroadcastReceiver': 'receiver', 'android.support.v4.content.FileProvider': 'provider',
        'android.content.ContentProvider': 'provider'}
# activities that the code starts by an action of their own (the result comes back in onNewIntent)
ACTIONS = {'com.neusoft.gopaync.account.LoginActivity': 'com.neusoft.gopaync.login_result',
           'com.neusoft.gopaync.insurance.InsuranceManagementActivity': 'com.neusoft.gopaync.insurance'}
THEME = {'com.neusoft.gopaync.home.HomeActivity': '@style/AppTheme.NoActionBar',
         'com.neusoft.gopaync.init.InitialActivity': '@style/AppTheme.NoActionBar',
         'hc.mhis.paic.com.essclibrary.activity.': '@style/EsscTheme',
         'com.neusoft.commpay.sdklib.pay.busi.activity.CommPayEntryActivity': '@android:style/Theme.Material.Light.NoActionBar'}
def platform(c, seen=()):
    # True where the class is an android.app.Activity that no AppCompat class stands between
    if c in ('android.support.v7.app.AppCompatActivity', 'android.support.v4.app.FragmentActivity'):
        return False
    if c == 'android.app.Activity':
        return True
    if c in classes and c not in seen:
        return platform(classes[c][0], seen + (c,))
    return False
def theme(c):
    if c in toolbar_own:
        return ' android:theme="@style/AppTheme.NoActionBar"'
    for k, v in THEME.items():
        if c.startswith(k):
            return ' android:theme="%s"' % v
    return ' android:theme="@android:style/Theme.Material.Light"' if platform(c) else ''
def kind(c, seen=()):
    if c in KIND:
        return KIND[c]
    if c in classes and c not in seen:
        return kind(classes[c][0], seen + (c,))
    return None
man = open('src/main/AndroidManifest.xml', encoding='utf-8').read()
outside = re.sub(r'<!-- BEGIN components.*?<!-- END components -->', '', man, flags=re.S)
lines = []
for c in sorted(classes):
    sup, rel, abstract = classes[c]
    k = kind(c)
    if not k or abstract or rel in excluded or ('"%s"' % c) in outside:
        continue
    if c == 'com.neusoft.gopaync.init.InitialActivity':
        lines.append(('        <activity android:name="%s" android:exported="true"' + theme(c) + '>\n            <intent-filter>\n'
                     '                <action android:name="android.intent.action.MAIN" />\n'
                     '                <category android:name="android.intent.category.LAUNCHER" />\n'
                     '            </intent-filter>\n        </activity>') % c)
    elif c in ACTIONS:
        lines.append('        <activity android:name="%s" android:exported="false" android:launchMode="singleTask"%s>\n'
                     '            <intent-filter>\n                <action android:name="%s" />\n'
                     '                <category android:name="android.intent.category.DEFAULT" />\n            </intent-filter>\n'
                     '        </activity>' % (c, theme(c), ACTIONS[c]))
    elif c == 'com.neusoft.gopaync.jpush.JPushReceiver':
        acts = ['REGISTRATION', 'MESSAGE_RECEIVED', 'NOTIFICATION_RECEIVED', 'NOTIFICATION_OPENED',
                'ACTION_RICHPUSH_CALLBACK', 'CONNECTION']
        lines.append('        <receiver android:name="%s" android:exported="false">\n            <intent-filter>\n%s'
                     '                <category android:name="com.neusoft.gopaync" />\n            </intent-filter>\n'
                     '        </receiver>' % (c, ''.join('                <action android:name="cn.jpush.android.intent.%s" />\n' % a
                                                for a in acts)))
    elif k == 'provider':
        lines.append('        <provider android:name="%s" android:authorities="com.neusoft.gopaync.GopayFileProvider" '
                     'android:exported="false" android:grantUriPermissions="true">\n'
                     '            <meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/file_paths" />\n'
                     '        </provider>' % c)
    else:
        lines.append('        <%s android:name="%s" android:exported="false"%s />' % (k, c, theme(c) if k == 'activity' else ''))
man = re.sub(r'(<!-- BEGIN components[^\n]*\n)(.*?\n)?([ \t]*<!-- END components -->)',
             lambda m: m.group(1) + ''.join(l + '\n' for l in lines) + m.group(3), man, flags=re.S)
open('src/main/AndroidManifest.xml', 'w', encoding='utf-8').write(man)
print('%d components registered' % len(lines))
