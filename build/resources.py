#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin
copied to target/aars, puts their classes on the class path (target/classes, or
target/test-classes for the test libraries), pins the ids that the given R$ classes hold in a
public.xml, inlines Material's <macro> values that Debian's aapt cannot read, and links all
resources with aapt into target/resources.ap_ and the libraries' R classes.

The app's own R and the R$ classes that the first commit gives for Material are not taken from
aapt: the given classes hold those ids.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
GEN = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_LIBRARIES = ("monitor-", "espresso-idling-resource-")
TYPES = {0x04: "bool", 0x05: "color", 0x06: "dimen", 0x07: "drawable", 0x08: "id", 0x0b: "layout",
         0x0d: "menu", 0x0f: "plurals", 0x10: "raw", 0x11: "string", 0x12: "style"}
GIVEN_MATERIAL = ("dimen", "id", "layout", "string", "style")


def unpack_libraries():
    libraries = []
    for aar in sorted(glob.glob(os.path.join(AARS, "*.aar"))):
        out = aar[:-4]
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
        classes = os.path.join(TARGET, "test-classes" if os.path.basename(aar).startswith(TEST_LIBRARIES) else "classes")
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            adapt_for_aapt(res)
            libraries.append((package, res))
    return libraries


def without_repeated_attrs(styleable):
    seen = set()
    def once(match):
        if match.group(1) in seen:
            return ""
        seen.add(match.group(1))
        return match.group(0)
    return re.sub(r'\s*<attr\b[^>]*?\bname="([^"]+)"[^>]*/>', once, styleable.group(0))


def adapt_for_aapt(res):
    """Debian's aapt knows no <macro> and no <id> tag, and refuses an attr named twice in one
    declare-styleable or a format on the framework's attrs or a fraction as a dimen, and knows only the framework of
    Android 10: drop the folders for later versions and android:lStar, put each macro's value where
    @macro/name stands, write <id> as an item, keep the first of the repeated attrs and leave
    the framework's formats to the framework and mark the fractions."""
    for folder in glob.glob(os.path.join(res, "*-v3[0-9]*")):
        shutil.rmtree(folder)  # newer than the framework that aapt links against
    for f in glob.glob(os.path.join(res, "layout*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        if '"@id/' in text:  # aapt wants an id that is named before it is set
            open(f, "w", encoding="utf-8").write(text.replace('"@id/', '"@+id/'))
    files = glob.glob(os.path.join(res, "**", "*.xml"), recursive=True)
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        new = re.sub(r"<id name=", '<item type="id" name=', text)
        new = re.sub(r"<declare-styleable .*?</declare-styleable>", without_repeated_attrs, new, flags=re.S)
        new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    macros = {}
    for f in files:
        text = open(f, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    if not macros:
        return
    def value(name):
        v = macros[name]
        while v.startswith("@macro/"):
            v = macros[v[len("@macro/"):]]
        return v
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: value(m.group(1)), new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def given_ids():
    """Every id in the given R$ classes, for public.xml."""
    ids = {}
    for f in glob.glob(os.path.join(ROOT, "src/main/java/**/R$*.java"), recursive=True):
        for name, number in re.findall(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", open(f, encoding="utf-8").read()):
            number = int(number, 0)
            ids[(TYPES[(number >> 16) & 0xff], name)] = number
    return ids


def write_public(ids):
    values = os.path.join(TARGET, "res-public", "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n")
        for (kind, name), number in sorted(ids.items(), key=lambda item: item[1]):
            if kind == "style":  # R writes a style's dots as underscores
                name = name.replace("_", ".")
            out.write(f'  <public type="{kind}" name="{name}" id="0x{number:08x}"/>\n')
            if kind == "id":  # aapt reads the layouts' @+id only after checking public symbols
                out.write(f'  <item type="id" name="{name}"/>\n')
        out.write("</resources>\n")
    return os.path.dirname(values)


def main():
    libraries = unpack_libraries()
    public = write_public(given_ids())
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
               "-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_"),
               "-S", public, "-S", os.path.join(ROOT, "src/main/res")]
    for _, res in libraries:
        command += ["-S", res]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["--extra-packages", ":".join(sorted({p for p, _ in libraries}))]
    subprocess.run(command, check=True)
    os.remove(os.path.join(GEN, "de/brirovex/moveapiece/R.java"))
    for r in glob.glob(os.path.join(GEN, "**", "R.java"), recursive=True):
        text = open(r, encoding="utf-8").read()
        # android:lStar (Android 12) is read where the styleable has its own lStar too
        text = re.sub(r"(\n\s*public static final int (\w+)_lStar = (\d+);)",
                      r"\1\n        public static final int \2_android_lStar = \3;", text)
        open(r, "w", encoding="utf-8").write(text)
    material = os.path.join(GEN, "com/google/android/material/R.java")
    text = open(material, encoding="utf-8").read()
    for kind in GIVEN_MATERIAL:
        text = re.sub(r"\n    public static final class %s \{.*?\n    \}" % kind, "", text, flags=re.S)
    open(material, "w", encoding="utf-8").write(text)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
        out.write(f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n")
        out.write(f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n")
        out.write(f"android_merged_assets={assets}\n")
        out.write("android_custom_package=de.brirovex.moveapiece\n")


if __name__ == "__main__":
    main()
