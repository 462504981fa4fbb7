#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that src/main/res defines to the id that the
checked-in R.java gives it, so that aapt's numbering matches R.java. Run after adding resources."""
import os, re, xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(__file__), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/lannera/aitrainer/R.java")

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static int (\w+) = (\d+);", line)
    if m:
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
for folder in sorted(os.listdir(RES)):
    path = os.path.join(RES, folder)
    base = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        if base == "values":
            for el in ET.parse(os.path.join(path, name)).getroot():
                if el.tag == "public":
                    continue
                kind = el.get("type") if el.tag == "item" else el.tag
                kind = {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(kind, kind)
                defined.add((kind, el.get("name")))
        else:
            defined.add((base, name.split(".")[0]))

names = {}
for kind, name in defined:
    if (kind, name.replace(".", "_")) in ids:
        names[(kind, name)] = ids[(kind, name.replace(".", "_"))]
    elif kind in {k for k, _ in ids}:
        raise SystemExit(f"{kind}/{name} is defined in res/ but has no id in R.java")

with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(names.items(), key=lambda kv: kv[1]):
        out.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}" />\n')
    out.write("</resources>\n")
print(f"{len(names)} resources pinned")
