#!/usr/bin/env python3
"""Android steps the Maven build has no plugin for (run by exec-maven-plugin in generate-sources).

Usage: prepare.py <basedir> <builddir> <excludes>
- copies src/main/java to <builddir>/src-main, less the comma-separated globs in <excludes>;
- unpacks the AARs copied to <builddir>/aar/{main,test}: classes into classes/ or test-classes/,
  res patched for Debian's aapt (short <id/> form, android:lStar);
- runs aapt once for the app and every library package, writing R classes and resources.ap_
  (the app's own R.java stays in src/main/java with its ids, so the generated one is dropped);
- writes Robolectric's test_config.properties.
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import zipfile

base, build, excludes = sys.argv[1], sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else ""
patterns = [p.strip() for p in excludes.split(",") if p.strip()]

# 1. sources less the excluded ones
src, dst = os.path.join(base, "src/main/java"), os.path.join(build, "src-main")
shutil.rmtree(dst, ignore_errors=True)
for root, _, files in os.walk(src):
    for name in files:
        rel = os.path.relpath(os.path.join(root, name), src)
        if any(fnmatch.fnmatch(rel, p) for p in patterns):
            continue
        os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
        shutil.copy2(os.path.join(root, name), os.path.join(dst, rel))

# 2. AARs
res_dirs, packages = [], []
main_aars = set(os.listdir(os.path.join(build, "aar/main")))
for scope, out in (("main", "classes"), ("test", "test-classes")):
    folder = os.path.join(build, "aar", scope)
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar") or (scope == "test" and aar in main_aars):
            continue
        unpacked = os.path.join(build, "aar/unpacked", aar[:-4])
        if not os.path.isdir(unpacked):
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(unpacked)
            for values in [d for d in os.listdir(os.path.join(unpacked, "res"))] if os.path.isdir(os.path.join(unpacked, "res")) else []:
                vdir = os.path.join(unpacked, "res", values)
                if not values.startswith("values"):
                    continue
                for xml in os.listdir(vdir):
                    path = os.path.join(vdir, xml)
                    with open(path, encoding="utf-8") as f:
                        text = f.read()
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(text)
            jars = [os.path.join(unpacked, "classes.jar")]
            libs = os.path.join(unpacked, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(os.path.join(build, out))
        res = os.path.join(unpacked, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            with open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

# 3. aapt, on the app's manifest plus the host activity of Compose tests (as ui-test-manifest adds it)
with open(os.path.join(base, "src/main/AndroidManifest.xml"), encoding="utf-8") as f:
    manifest = f.read().replace("</application>", '    <activity android:name="androidx.activity.ComponentActivity" />\n    </application>')
with open(os.path.join(build, "AndroidManifest.xml"), "w", encoding="utf-8") as f:
    f.write(manifest)
gen = os.path.join(build, "generated-sources/aapt")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(build, "AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "--custom-package", "com.allelio.app",
        "--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", os.path.join(build, "resources.ap_")]
subprocess.run(cmd, check=True)
os.remove(os.path.join(gen, "com/allelio/app/R.java"))

# 4. Robolectric's view of the app
conf = os.path.join(build, "test-classes/com/android/tools")
os.makedirs(conf, exist_ok=True)
with open(os.path.join(conf, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={os.path.join(build, 'AndroidManifest.xml')}\n"
            f"android_resource_apk={os.path.join(build, 'resources.ap_')}\n"
            f"android_merged_assets={assets}\n"
            "android_custom_package=com.allelio.app\n")
