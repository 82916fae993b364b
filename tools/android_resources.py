#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
to target/aar, puts their classes into target/classes, and runs aapt over the app's resources
(target/generated-res, written by stubs/databinding_compiler.py) and the AARs' resources, writing
R classes to target/generated-sources/r and the resource table to target/resources.ap_.

Usage: android_resources.py <framework-res.apk>
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

TARGET = "target"
MANIFEST = "src/main/AndroidManifest.xml"


def unpack(aar):
    folder = os.path.join(TARGET, "aar-unpacked", os.path.basename(aar)[:-len(".aar")])
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        # aapt v1 does not know the short <id name=.../> form that newer AARs use.
        for values in glob.glob(os.path.join(folder, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            if fixed != text:
                with open(values, "w", encoding="utf-8") as f:
                    f.write(fixed)
    classes = os.path.join(TARGET, "classes")
    for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return folder


def main(framework_res):
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
               "-S", os.path.join(TARGET, "generated-res")]
    packages = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        folder = unpack(aar)
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            command += ["-S", res]
            with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    out = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(out, exist_ok=True)
    command += ["-I", framework_res, "-J", out, "-F", os.path.join(TARGET, "resources.ap_")]
    if packages:
        command += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(command, check=True)


if __name__ == "__main__":
    main(sys.argv[1])
