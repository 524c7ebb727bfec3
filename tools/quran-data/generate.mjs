// Writes the data files that the QuranData1 stand-in reads, from the Hafs lists of quran-meta and
// the Arabic text of quran-json. Usage: node generate.mjs [outDir], outDir defaults to
// target/generated-assets of the project. Files (paths inside outDir, as the splash copies them):
//   q/startCache                   number tables, one a line: "<name> <count> <values...>"
//   q/mscript                      the default script folder name
//   Script/PDMS_IslamicFont/t.bin  aya texts, UTF-8, one a line, in aya order
//   Script/PDMS_IslamicFont/i.bin  byte offset in t.bin of each aya's line and then the file size,
//                                  one a line
import { mkdirSync, writeFileSync } from "node:fs";
import { createRequire } from "node:module";
import { dirname, join, resolve } from "node:path";
import { fileURLToPath } from "node:url";
import { HizbQuarterList, JuzList, PageList, RukuList, SurahList } from "quran-meta/hafs";

const here = dirname(fileURLToPath(import.meta.url));
const out = resolve(process.argv[2] ?? join(here, "../../target/generated-assets"));
const quran = createRequire(import.meta.url)("quran-json/dist/quran.json");
const SCRIPT = "PDMS_IslamicFont";
const AYAS = 6236;

// The quran-meta lists are 1-based with a 0 at index 0 and end with one past the last aya (6237)
const suraStart = SurahList.slice(1).map((s) => s[0]);
const rukuStart = RukuList.slice(1);
const juzStart = JuzList.slice(1);
const pageStart = PageList.slice(1);
const quarterStart = HizbQuarterList.slice(1);
// First ruku number of each sura, from each sura's ruku count, and then one past the last ruku
const suraRuku = [1];
for (const s of SurahList.slice(1, 115)) suraRuku.push(suraRuku.at(-1) + s[3]);

const check = (what, list, n) => {
    if (list.length !== n + 1 || list.at(-1) !== AYAS + 1) throw new Error(`${what}: ${list.length - 1}`);
};
check("suras", suraStart, 114);
check("rukus", rukuStart, 556);
check("juz", juzStart, 30);
check("pages", pageStart, 604);
check("quarters", quarterStart, 240);
if (suraRuku[114] !== 557) throw new Error(`sura rukus: ${suraRuku[114]}`);
suraRuku.slice(0, 114).forEach((r, i) => {
    if (rukuStart[r - 1] !== suraStart[i]) throw new Error(`sura ${i + 1} does not start ruku ${r}`);
});

// Per aya (0-based index a, id a + 1): the 0-based part holding it, walked along a start list
const walk = (starts) => {
    const at = [];
    for (let a = 0, p = 0; a < AYAS; a++) {
        while (starts[p + 1] <= a + 1) p++;
        at.push(p);
    }
    return at;
};
const sura = walk(suraStart), ruku = walk(rukuStart), juz = walk(juzStart);
const page = walk(pageStart), quarter = walk(quarterStart);
const col = (f) => Array.from({ length: AYAS }, (_, a) => f(a));

const tables = [
    ["sura", suraStart],
    ["suraRuku", suraRuku],
    ["ruku", rukuStart],
    ["juz", juzStart],
    ["page", pageStart],
    ["ayaSura", col((a) => sura[a] + 1)],
    ["ayaRuku", col((a) => ruku[a] + 2 - suraRuku[sura[a]])],
    ["ayaPara", col((a) => juz[a] + 1)],
    ["ayaJuz", col((a) => juz[a] + 1)],
    ["ayaNo", col((a) => a + 2 - suraStart[sura[a]])],
    ["ayaPage", col((a) => page[a] + 1)],
    ["ayaQuarter", col((a) => quarter[a] + 1)],
];

const texts = quran.flatMap((s) => s.verses.map((v) => v.text));
if (quran.length !== 114 || texts.length !== AYAS) throw new Error(`text: ${texts.length} ayas`);
quran.forEach((s, i) => {
    if (s.verses.length !== suraStart[i + 1] - suraStart[i]) throw new Error(`sura ${i + 1} length`);
});
const offsets = [0];
for (const t of texts) offsets.push(offsets.at(-1) + Buffer.byteLength(t + "\n"));

const write = (path, text) => {
    mkdirSync(dirname(join(out, path)), { recursive: true });
    writeFileSync(join(out, path), text);
};
write("q/startCache", tables.map(([n, l]) => `${n} ${l.length} ${l.join(" ")}\n`).join(""));
write("q/mscript", SCRIPT + "\n");
write(`Script/${SCRIPT}/t.bin`, texts.map((t) => t + "\n").join(""));
write(`Script/${SCRIPT}/i.bin`, offsets.join("\n") + "\n");
console.log(`quran-data: wrote ${out}`);
