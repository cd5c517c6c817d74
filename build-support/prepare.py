#!/usr/bin/env python3
"""Gets the Android libraries and resources ready for a plain Maven build.

Maven puts no .aar on a class path. This script
1. installs the build extension (build-support/aar-handler) that resolves type aar as a jar;
2. resolves the project's dependencies, and for each missing G:A:jar:V takes the AAR of that
   name, and installs its classes.jar (with libs/*.jar) as the jar beside the AAR's own POM;
3. packages src/main/res, the AARs' res/ and src/main/assets with Debian's aapt into
   target/android/resources.ap_, writes the library R classes to target/android/gen and the
   config that Robolectric reads to target/android/test-config.
Run it from the project's root before Maven; it is quick once everything is in ~/.m2.
"""
import glob, os, re, shutil, subprocess, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.path.expanduser("~/.m2/repository")
OUT = os.path.join(ROOT, "target", "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
HANDLER = ("com.torvalia.build", "aar-artifact-handler", "1.0")


def mvn(args, cwd, check=True):
    proc = subprocess.run(["mvn", "-B", *args], cwd=cwd, capture_output=True, text=True)
    if check and proc.returncode != 0:
        sys.stderr.write(proc.stdout[-6000:])
        raise SystemExit(f"mvn {' '.join(args)} failed")
    return proc


def repo_dir(g, a, v):
    return os.path.join(M2, *g.split("."), a, v)


def mark_installed(directory, filename):
    """Records the file as locally installed, so Maven takes it without asking a remote."""
    record = os.path.join(directory, "_remote.repositories")
    line = f"{filename}>="
    lines = open(record).read().splitlines() if os.path.exists(record) else []
    if line not in lines:
        with open(record, "a") as f:
            f.write(line + "\n")


def install_handler():
    g, a, v = HANDLER
    d = repo_dir(g, a, v)
    jar = os.path.join(d, f"{a}-{v}.jar")
    if os.path.exists(jar):
        return
    os.makedirs(d, exist_ok=True)
    src = os.path.join(ROOT, "build-support", "aar-handler")
    with zipfile.ZipFile(jar, "w") as z:
        for base, _, files in os.walk(src):
            for name in files:
                path = os.path.join(base, name)
                z.write(path, os.path.relpath(path, src))
    with open(os.path.join(d, f"{a}-{v}.pom"), "w") as f:
        f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>{g}</groupId>"
                f"<artifactId>{a}</artifactId><version>{v}</version></project>\n")
    mark_installed(d, f"{a}-{v}.jar")
    mark_installed(d, f"{a}-{v}.pom")


MISSING = re.compile(r"([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):jar:([A-Za-z0-9_.\-]+)")


def missing_jars():
    proc = mvn(["dependency:resolve", "-U"], ROOT, check=False)
    if proc.returncode == 0:
        return set()
    found = set()
    for line in proc.stdout.splitlines():
        if "[ERROR]" in line and ("resolve" in line or "find" in line):
            found.update(c for c in MISSING.findall(line) if c[0] != "com.torvalia")
    if not found:
        sys.stderr.write(proc.stdout[-6000:])
        raise SystemExit("dependency resolution failed")
    return found


def fetch_aars(coords):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in coords)
    with tempfile.TemporaryDirectory() as tmp:
        with open(os.path.join(tmp, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>fetch</artifactId>"
                    f"<version>1</version><dependencies>{deps}</dependencies></project>")
        mvn(["dependency:resolve", "-U", "-q"], tmp)


def install_jar_from_aar(g, a, v):
    d = repo_dir(g, a, v)
    aar = os.path.join(d, f"{a}-{v}.aar")
    jar = os.path.join(d, f"{a}-{v}.jar")
    with zipfile.ZipFile(aar) as z, zipfile.ZipFile(jar, "w", zipfile.ZIP_DEFLATED) as out:
        seen = set()
        inner = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in inner:
            with tempfile.TemporaryFile() as t:
                t.write(z.read(name))
                t.seek(0)
                with zipfile.ZipFile(t) as cz:
                    for entry in cz.infolist():
                        if entry.filename not in seen:
                            seen.add(entry.filename)
                            out.writestr(entry, cz.read(entry.filename))
    mark_installed(d, f"{a}-{v}.jar")


def resolve():
    for _ in range(8):
        coords = missing_jars()
        if not coords:
            return
        print(f"prepare: turning {len(coords)} AARs into class-path jars")
        fetch_aars(coords)
        for c in sorted(coords):
            install_jar_from_aar(*c)
    raise SystemExit("prepare: dependencies still missing after 8 rounds")


def class_path():
    target = os.path.join(OUT, "classpath.txt")
    mvn(["dependency:build-classpath", "-q", f"-Dmdep.outputFile={target}"], ROOT)
    return [p for p in open(target).read().strip().split(os.pathsep) if p]


FRAMEWORK_ATTRS = None


def known_framework_attrs():
    global FRAMEWORK_ATTRS
    if FRAMEWORK_ATTRS is None:
        dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        FRAMEWORK_ATTRS = set(re.findall(r"android:attr/(\w+)", dump))
    return FRAMEWORK_ATTRS


def unpack_res(aar, dest):
    """Copies an AAR's res/ with the two things aapt v1 rejects mended; returns its package."""
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            return None
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        for name in names:
            data = z.read(name)
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            if name.endswith(".xml"):
                text = data.decode("utf-8")
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<(?:item|attr) name="android:(\w+)"(?:[^>]*>[^<]*</item>|\s*/>)',
                              lambda m: m.group(0) if m.group(1) in known_framework_attrs() else "", text)
                text = re.sub(r'\s+android:(\w+)="[^"]*"',
                              lambda m: m.group(0) if m.group(1) in known_framework_attrs() else "", text)
                data = text.encode("utf-8")
            with open(path, "wb") as f:
                f.write(data)
    return package


def package_resources(jars):
    res_root = os.path.join(OUT, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs, packages = [], []
    for jar in jars:
        aar = jar[:-4] + ".aar"
        if not jar.endswith(".jar") or not os.path.exists(aar):
            continue
        dest = os.path.join(res_root, os.path.basename(aar)[:-4])
        package = unpack_res(aar, dest)
        if package:
            res_dirs.append(os.path.join(dest, "res"))
            if package not in packages and package != "com.torvalia.app":
                packages.append(package)
    gen = os.path.join(OUT, "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(packages), "-J", gen, "-F", os.path.join(OUT, "resources.ap_")]
    proc = subprocess.run(cmd, capture_output=True, text=True)
    if proc.returncode != 0:
        sys.stderr.write(proc.stderr[-6000:])
        raise SystemExit("aapt failed")
    check_app_ids(os.path.join(gen, "com/torvalia/app/R.java"))
    config = os.path.join(OUT, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={os.path.join(OUT, 'resources.ap_')}\n"
                "android_custom_package=com.torvalia.app\n")


ID = re.compile(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);")


def check_app_ids(generated):
    """The first commit's R.java stays the app's R: aapt's copy must agree with it, then goes."""
    ours = open(os.path.join(ROOT, "src/main/java/com/torvalia/app/R.java")).read()
    theirs = open(generated).read()
    made = {}
    for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", theirs, re.S):
        for name, value in ID.findall(block.group(2)):
            made[(block.group(1), name)] = int(value, 0)
    for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", ours, re.S):
        for name, value in ID.findall(block.group(2)):
            if made.get((block.group(1), name)) != int(value, 0):
                raise SystemExit(f"aapt gave R.{block.group(1)}.{name} another id than R.java")
    os.remove(generated)


def main():
    if not shutil.which("aapt") or not os.path.exists(FRAMEWORK):
        raise SystemExit("prepare: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)")
    os.makedirs(OUT, exist_ok=True)
    install_handler()
    resolve()
    package_resources(class_path())
    print("prepare: dependencies and resources ready")


if __name__ == "__main__":
    main()
