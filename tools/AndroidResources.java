/*
 * Build helper run by Maven (exec-maven-plugin, JDK single-file source launch: `java AndroidResources.java ...`).
 *
 * 1. Unpacks every AAR that maven-dependency-plugin copied (repository layout) and puts the classes of
 *    classes.jar + libs/*.jar into target/classes (main AARs) or target/test-classes (test-only AARs).
 * 2. Copies each AAR's res/ into a work dir, rewriting what Debian's aapt (v1, API 29 framework) cannot
 *    compile (see fixValuesFile / fixOtherXml).
 * 3. Runs aapt once over app res + all library res: R.java for the app package and every library package
 *    (--extra-packages) and a resource APK (resources.ap_).
 * 4. Writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 *
 * Options: --main-aars --test-aars --classes --test-classes --work --manifest --res --assets
 *          --framework --aapt --gen --apk [--src DIR] [--extra-packages a.b:c.d] [--skip-res-above-api N]
 */

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidResources {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    /**
     * Resource tags accepted by aapt2 in values files; fixValuesFile deletes each of them whole
     * wherever it sits directly under the root.
     */
    static final Set<String> AAPT2_ONLY_TAGS = Set.of("macro", "overlayable", "staging-public-group",
            "staging-public-group-final", "public-group");
    /**
     * Matches a whole value that is one android: reference, with @ or ?, and an optional type:
     * ?android:attr/colorAccent gives type attr and name colorAccent, while ?android:colorAccent
     * gives no type (group 1 null) and the same name.
     */
    static final Pattern REF = Pattern.compile("^\\s*[@?]android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)\\s*$");
    /**
     * Matches one dash-separated qualifier part such as v21; versionQualifier reads its number.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("^v(\\d+)$");

    /**
     * Command-line options keyed without their leading dashes; main fills it and path() reads it.
     */
    static Map<String, String> opt = new HashMap<>();
    /**
     * Public framework resources as type/name; loadFrameworkPublic sets it, so it must run before
     * any fixResDir call, since every framework check reads this set.
     */
    static Set<String> frameworkPublic; // "type/name"
    /**
     * Placeholder attr names from every library in this run, including those restored from cached
     * fix results; writeShim declares each one, so it has to run after all fixResDir calls.
     */
    static Set<String> placeholderAttrs = new TreeSet<>();
    /**
     * Placeholder names for the single res dir being fixed now; cleared at each fresh fixResDir
     * and saved to its meta dir so a later cached run can restore them.
     */
    static Set<String> dirPlaceholders = new TreeSet<>();
    /**
     * Counts <id> rewrites done in this run only; cached dirs add nothing to it, which is why the
     * summary line says "this run".
     */
    static int idShorthands;
    /**
     * Fix log with one line per change, written to resource-fixes.txt; fixResDir saves each dir's
     * slice so cached dirs contribute the same lines again.
     */
    static List<String> report = new ArrayList<>();
    /**
     * Maps each class-path entry name to the first group:artifact that unpacked it, so a later
     * clash from another artifact can be reported.
     */
    static Map<String, String> classEntryOwner = new HashMap<>();
    static List<String> warnings = new ArrayList<>();
    /**
     * Set with -Dverbose=true; prints aapt's output even when it succeeds.
     */
    static boolean verbose = Boolean.getBoolean("verbose");

    public static void main(String[] args) throws Exception {
        // Arguments are read as pairs, so "--work target/w" stores work -> target/w; a trailing
        // unpaired argument is ignored and a repeated key keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        long t0 = System.currentTimeMillis();
        Path work = path("work");
        Files.createDirectories(work);

        List<Aar> mainAars = listAars(path("main-aars"), "main");
        List<Aar> testAars = listAars(path("test-aars"), "test");
        Set<String> mainIds = mainAars.stream().map(a -> a.ga).collect(Collectors.toSet());
        // An artifact that is both a main and a test dependency is kept only as main, so its
        // classes go to target/classes and its res is fixed once.
        testAars.removeIf(a -> mainIds.contains(a.ga));

        // Unpacking sets each Aar's dir, which copyClasses and the res and R.txt steps below read.
        for (Aar a : mainAars) { a.unpack(work); a.copyClasses(path("classes")); }
        for (Aar a : testAars) { a.unpack(work); a.copyClasses(path("test-classes")); }

        checkTools();
        // Must come before fixResDir, because all its framework checks consult this set.
        frameworkPublic = loadFrameworkPublic(work);
        // optional: drop res dirs qualified -vNN above this API level (off by default; content fixes suffice)
        int api = Integer.parseInt(opt.getOrDefault("skip-res-above-api", "10000"));

        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        List<Aar> all = new ArrayList<>(mainAars);
        all.addAll(testAars);
        // Main AARs come first, then test-only ones, each list sorted by path, so the fix order
        // and the -S order handed to aapt stay the same between runs.
        for (Aar a : all) {
            Path res = a.dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                Path out = work.resolve("res").resolve(a.id);
                fixResDir(res, out, api, a.ga);
                resDirs.add(out);
            }
            Path rtxt = a.dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt and a manifest package get an R class
            // generated for that package.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String pkg = manifestPackage(a.dir.resolve("AndroidManifest.xml"));
                if (pkg != null) packages.add(pkg);
            }
        }
        Path shim = work.resolve("res-shim");
        // Written after every fixResDir call, since those calls collect the placeholder attrs the
        // shim declares.
        writeShim(shim);

        Path manifest = path("manifest");
        String appPackage = manifestPackage(manifest);
        if (opt.containsKey("extra-packages")) packages.addAll(List.of(opt.get("extra-packages").split(":")));
        // The app's own R already comes from -M, so its package is not listed again.
        packages.remove(appPackage);
        // a library R that the project's sources already hold (numeric ids kept) is not generated again
        packages.removeIf(p -> opt.containsKey("src") && Files.exists(path("src").resolve(p.replace('.', '/') + "/R.java")));

        Path gen = path("gen");
        Path apk = path("apk");
        Path assets = path("assets");
        // -m makes package directories under -J, --auto-add-overlay lets later -S dirs add new
        // resources, --no-crunch skips PNG processing, -I links against the framework apk and
        // --output-text-symbols writes R.txt into work.
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-crunch", "-M", manifest.toString(),
                "-I", opt.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", work.toString()));
        // App res goes first, then each library's fixed res, then the shim.
        if (Files.isDirectory(path("res"))) { cmd.add("-S"); cmd.add(path("res").toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        cmd.add("-S"); cmd.add(shim.resolve("res").toString());
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }

        // The signature pairs the exact command with each input file's path, mtime and size, so
        // any changed option or file reruns aapt; a missing apk, signature file or gen dir also
        // forces a run.
        String signature = cmd + "\n" + inputsSignature(manifest, path("res"), assets, resDirs, shim);
        Path sigFile = work.resolve("aapt.signature");
        boolean upToDate = Files.exists(apk) && Files.exists(sigFile)
                && Files.readString(sigFile).equals(signature) && Files.isDirectory(gen);
        if (!upToDate) {
            // Old generated R files are removed so R classes for packages no longer listed do not
            // remain.
            deleteTree(gen);
            Files.createDirectories(gen);
            Files.createDirectories(apk.getParent());
            Files.deleteIfExists(apk);
            // stderr is merged into stdout so one read drains aapt's output; reading it all before
            // waitFor keeps aapt from blocking on a full pipe.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int rc = p.waitFor();
            // A zero exit that leaves no apk still counts as failure.
            if (rc != 0 || !Files.exists(apk)) {
                System.err.println(out);
                System.err.println("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
                System.exit(1);
            }
            if (verbose && !out.isBlank()) System.out.println(out);
            // The signature is stored only after a successful run, so a failed run is tried again
            // next time.
            Files.writeString(sigFile, signature);
        }

        // Robolectric (binary resources) reads this from the test class path.
        Path cfg = path("test-classes").resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric always gets an existing assets dir; without project assets an empty one is
        // created under work.
        Path assetsForCfg = Files.isDirectory(assets) ? assets : Files.createDirectories(work.resolve("assets"));
        Properties props = new Properties();
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_merged_assets", assetsForCfg.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "generated by tools/AndroidResources.java"); }

        if (idShorthands > 0) report.add(idShorthands + " x <id name=.../> rewritten to <item type=\"id\" .../> (this run)");
        Files.write(work.resolve("resource-fixes.txt"), report);
        for (String w : warnings) System.out.println("[android-resources] " + w);
        // The +1 counts the app's own R package next to the library ones.
        System.out.printf("[android-resources] %d main AARs, %d test-only AARs, %d res dirs, %d R packages, %d resource fixes (see %s), aapt %s, %d ms%n",
                mainAars.size(), testAars.size(), resDirs.size(), packages.size() + 1, report.size(),
                work.resolve("resource-fixes.txt"), upToDate ? "up to date" : "ran", System.currentTimeMillis() - t0);
    }

    /**
     * Probes "aapt version" and checks the framework apk is a regular file; either failing exits
     * with code 2 and an install hint.
     */
    static void checkTools() {
        Path fw = Paths.get(opt.get("framework"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        boolean aaptOk;
        try { aaptOk = new ProcessBuilder(aapt, "version").redirectErrorStream(true).start().waitFor() == 0; }
        catch (IOException | InterruptedException e) { aaptOk = false; }
        if (!aaptOk || !Files.isRegularFile(fw)) {
            System.err.println("[android-resources] needs Debian's aapt and framework-res.apk: "
                    + "apt-get update && apt-get install -y aapt android-framework-res"
                    + " (aapt ok: " + aaptOk + ", " + fw + " exists: " + Files.isRegularFile(fw) + ")");
            System.exit(2);
        }
    }

    /**
     * Every path option is required and made absolute and normalized, so the later startsWith and
     * relativize calls compare paths of the same form.
     */
    static Path path(String key) {
        String v = opt.get(key);
        if (v == null) throw new IllegalArgumentException("missing --" + key);
        return Paths.get(v).toAbsolutePath().normalize();
    }

    // ---------------------------------------------------------------- AARs

    static class Aar {
        /**
         * ga (group:artifact) matches test AARs against main ones; id (group_artifact_version)
         * names the unpack and res dirs; dir stays null until unpack runs.
         */
        final Path file; final String id; final String ga; Path dir;
        Aar(Path root, Path file) {
            this.file = file;
            // For root/androidx/core/core/1.9.0/core-1.9.0.aar, rel is androidx/core/core/1.9.0,
            // giving version 1.9.0, artifact core, group androidx.core, ga androidx.core:core and
            // id androidx.core_core_1.9.0.
            Path rel = root.relativize(file.getParent()); // group/path/artifact/version
            int n = rel.getNameCount();
            String version = rel.getName(n - 1).toString();
            String artifact = rel.getName(n - 2).toString();
            String group = n > 2 ? rel.subpath(0, n - 2).toString().replace(File.separatorChar, '.') : "";
            this.ga = group + ":" + artifact;
            this.id = group + "_" + artifact + "_" + version;
        }
        void unpack(Path work) throws IOException {
            dir = work.resolve("aars").resolve(id);
            Path stamp = dir.resolve(".unpacked");
            // The stamp is written only after a finished unpack, and must be at least as new as
            // the AAR, so an interrupted unpack or a replaced AAR is unpacked again from scratch.
            if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(file)) >= 0) return;
            deleteTree(dir);
            unzip(file, dir, name -> true);
            Files.writeString(stamp, file.toString());
        }
        void copyClasses(Path target) throws IOException {
            Files.createDirectories(target);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            for (Path jar : jars) {
                unzip(jar, target, name -> {
                    // Jar manifests, module-info classes and META-INF signature files (.SF, .RSA,
                    // .DSA, .EC) are never copied and never recorded as owned.
                    if (name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
                            || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) return false;
                    // putIfAbsent keeps the first artifact as owner; directory entries never warn,
                    // and jars of the same artifact overwrite each other without a warning.
                    String prev = classEntryOwner.putIfAbsent(name, ga);
                    if (prev != null && !prev.equals(ga) && !name.endsWith("/"))
                        warnings.add("WARNING: " + name + " is in both " + prev + " and " + ga + " (last one wins)");
                    return true;
                });
            }
        }
    }

    /**
     * Walks the whole repository tree and sorts the paths for a stable order; a missing root gives
     * an empty mutable list, which main can still remove from.
     */
    static List<Aar> listAars(Path root, String kind) throws IOException {
        if (!Files.isDirectory(root)) return new ArrayList<>();
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().map(p -> new Aar(root, p))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * Each entry that passes the filter is written under dest, replacing any existing file; a name
     * that normalizes outside dest, such as ../x, stops with an IOException.
     */
    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String name = e.getName();
                if (!filter.accept(name)) continue;
                Path out = dest.resolve(name).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + name + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Gives null when the manifest file is missing or its root element has no non-empty package
     * attribute.
     */
    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        Document d = parse(manifest);
        String p = d.getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    // ---------------------------------------------------------------- framework

    static Set<String> loadFrameworkPublic(Path work) throws Exception {
        // Reads the framework's public resources through "aapt dump resources"; the result is
        // cached in work and redone only when the framework apk is newer than the cache.
        Path fw = Paths.get(opt.get("framework"));
        Path cache = work.resolve("framework-public.txt");
        if (Files.exists(cache) && Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(fw)) >= 0) {
            return new HashSet<>(Files.readAllLines(cache));
        }
        Process p = new ProcessBuilder(opt.getOrDefault("aapt", "aapt"), "dump", "resources", fw.toString())
                .redirectErrorStream(true).start();
        // Only package 0x01 spec lines count, and only those whose flags carry the 0x40000000
        // public bit: "spec resource 0x01010000 android:attr/theme: flags=0x40000000" adds
        // attr/theme, while flags=0x00000000 adds nothing.
        Pattern spec = Pattern.compile("spec resource 0x01[0-9a-f]{6} android:([a-z-]+)/(\\S+): flags=0x([0-9a-f]+)");
        Set<String> out = new TreeSet<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) out.add(m.group(1) + "/" + m.group(2));
            }
        }
        // An empty result also fails, so an unusable dump never becomes a cache that would make
        // every framework reference look unknown.
        if (p.waitFor() != 0 || out.isEmpty()) throw new IllegalStateException("aapt dump resources " + fw + " failed");
        Files.write(cache, out);
        return out;
    }

    static boolean frameworkHas(String type, String name) {
        return frameworkPublic.contains(type + "/" + name);
    }

    /** true if value is a reference to an android: resource that the framework apk does not have. */
    static boolean unknownFrameworkRef(String value) {
        if (value == null) return false;
        Matcher m = REF.matcher(value);
        if (!m.matches()) return false;
        // A typeless ?android:name is looked up as an attr, while a typeless @android:name is not
        // judged and counts as known; @android:color/white checks color/white.
        String type = m.group(1) == null ? "attr" : m.group(1);
        if (value.trim().startsWith("@") && m.group(1) == null) return false;
        return !frameworkHas(type, m.group(2));
    }

    // ---------------------------------------------------------------- resource fixing

    static void fixResDir(Path src, Path out, int api, String owner) throws Exception {
        // Each AAR's fixed res goes to work/res/<id>; its stamp, placeholder list and report slice
        // sit in the sibling <id>.meta dir.
        Path meta = out.resolveSibling(out.getFileName() + ".meta");
        Files.createDirectories(meta);
        Path stamp = meta.resolve("fixed");
        Path placeholders = meta.resolve("placeholders");
        if (Files.exists(stamp)) { // AAR dirs are immutable per version; "mvn clean" to redo
            // A cached dir restores its placeholder attrs and report lines, so the shim and
            // resource-fixes.txt come out the same as after a fresh run.
            placeholderAttrs.addAll(Files.readAllLines(placeholders));
            report.addAll(Files.readAllLines(meta.resolve("report")));
            return;
        }
        deleteTree(out);
        // Cleared so the placeholders file saved below lists only this AAR's names.
        dirPlaceholders.clear();
        // Marks where this AAR's report lines start, so only they are saved to its meta report.
        int reportBefore = report.size();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(src)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path d : dirs) {
            String dirName = d.getFileName().toString();
            int v = versionQualifier(dirName);
            // Dirs without -vNN give 0, so the default api of 10000 skips nothing; with 28,
            // values-v31 would be skipped and reported.
            if (v > api) { report.add(owner + ": skipped res/" + dirName + " (needs API " + v + " > " + api + ")"); continue; }
            boolean values = dirName.equals("values") || dirName.startsWith("values-");
            List<Path> files;
            try (Stream<Path> s = Files.list(d)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
            for (Path f : files) {
                Path o = out.resolve(dirName).resolve(f.getFileName().toString());
                Files.createDirectories(o.getParent());
                // Files that are not XML, such as PNGs, are copied unchanged.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, o); continue; }
                Document doc = parse(f);
                String where = owner + ": res/" + dirName + "/" + f.getFileName();
                // values dirs go through fixValuesFile, which never skips a file; other XML can
                // come back as SKIP_FILE, which leaves the file out of the output.
                Boolean changed = values ? Boolean.valueOf(fixValuesFile(doc, where)) : fixOtherXml(doc, where);
                // SKIP_FILE is null, so this reference check has to come before changed is
                // unboxed.
                if (changed == SKIP_FILE) continue;
                // An unchanged file is copied byte for byte rather than serialized again.
                if (changed.booleanValue()) write(doc, o); else Files.copy(f, o);
            }
        }
        // Created even when every dir was skipped, because main has already added this path as an
        // -S dir for aapt.
        Files.createDirectories(out);
        Files.write(placeholders, dirPlaceholders);
        Files.write(meta.resolve("report"), report.subList(reportBefore, report.size()));
        // The stamp is written last, so a run that fails partway fixes this AAR again next time.
        Files.writeString(stamp, src.toString());
    }

    /**
     * Null result of fixOtherXml meaning the file is left out.
     */
    static final Boolean SKIP_FILE = null;

    /**
     * The first part after the resource type that is v plus digits wins: drawable-night-v21 gives
     * 21, values-v4 gives 4, layout-land gives 0.
     */
    static int versionQualifier(String dirName) {
        String[] parts = dirName.split("-");
        for (int i = 1; i < parts.length; i++) {
            Matcher m = VERSION_QUALIFIER.matcher(parts[i]);
            if (m.matches()) return Integer.parseInt(m.group(1));
        }
        return 0;
    }

    /** values*.xml: aapt2-only syntax and framework attrs newer than the framework apk. */
    static boolean fixValuesFile(Document doc, String where) {
        boolean changed = false;
        Element root = doc.getDocumentElement();
        // children() returns a fresh list, so removing or replacing root's elements inside this
        // loop skips no sibling.
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (AAPT2_ONLY_TAGS.contains(tag)) {
                root.removeChild(e); changed = true; report.add(where + ": removed <" + tag + ">");
                continue;
            }
            // <id name="x"/> becomes <item type="id" name="x"/>; only the name is carried over to
            // the new element.
            if (tag.equals("id")) { // aapt2 shorthand <id name="x"/>
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                root.replaceChild(item, e); changed = true; idShorthands++;
                continue;
            }
            if (tag.equals("declare-styleable")) {
                for (Element a : children(e)) {
                    String n = a.getAttribute("name");
                    // Only android: attrs missing from the framework's public attrs are renamed:
                    // android:lStar, if the framework lacks it, becomes the local attr
                    // android_lStar.
                    if (a.getTagName().equals("attr") && n.startsWith("android:")
                            && !frameworkHas("attr", n.substring(8))) {
                        // keep the R.styleable field name (Foo_android_bar) so library code still links;
                        // it now points at a never-set local placeholder attr instead of the platform attr.
                        String local = "android_" + n.substring(8);
                        a.setAttribute("name", local);
                        placeholderAttrs.add(local);
                        dirPlaceholders.add(local);
                        changed = true; report.add(where + ": styleable " + e.getAttribute("name") + " " + n + " -> placeholder attr " + local);
                    }
                }
                continue;
            }
            if (tag.equals("style") || tag.equals("theme")) {
                if (unknownFrameworkRef(e.getAttribute("parent"))) {
                    report.add(where + ": style " + e.getAttribute("name") + " parent " + e.getAttribute("parent") + " unknown, removed parent");
                    // The parent attribute is set to empty rather than removed.
                    e.setAttribute("parent", ""); changed = true;
                }
                for (Element item : children(e)) {
                    String n = item.getAttribute("name");
                    // An item goes when it names an android: attr the framework lacks, or when its
                    // whole value is one reference to a framework resource it lacks, such as
                    // ?android:attr/newAttr.
                    boolean badName = n.startsWith("android:") && !frameworkHas("attr", n.substring(8));
                    boolean badValue = unknownFrameworkRef(item.getTextContent());
                    if (badName || badValue) {
                        e.removeChild(item); changed = true;
                        report.add(where + ": style " + e.getAttribute("name") + " dropped item " + n + "=" + item.getTextContent().trim());
                    }
                }
                continue;
            }
            // Any other top-level entry, such as <color> or <dimen>, is dropped only when its
            // whole text is one unknown framework reference and it has no child elements; entries
            // with children stay as they are.
            if (unknownFrameworkRef(e.getTextContent()) && e.getElementsByTagName("*").getLength() == 0) {
                root.removeChild(e); changed = true;
                report.add(where + ": dropped " + tag + " " + e.getAttribute("name") + "=" + e.getTextContent().trim());
            }
        }
        return changed;
    }

    /** layouts, drawables, colors, ...: drop android: attributes the framework apk does not know. */
    static Boolean fixOtherXml(Document doc, String where) {
        // Any element in the aapt namespace, such as <aapt:attr>, leaves the whole file out of the
        // fixed res.
        if (doc.getElementsByTagNameNS(AAPT_NS, "*").getLength() > 0) {
            report.add(where + ": uses aapt:attr inline resources (aapt2 only), file skipped");
            return SKIP_FILE;
        }
        boolean changed = false;
        // Every element in document order, the root included.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            NamedNodeMap attrs = e.getAttributes();
            // Attributes are gathered first and removed after the scan, since removing while
            // indexing the live NamedNodeMap would shift the later ones.
            List<Attr> drop = new ArrayList<>();
            for (int j = 0; j < attrs.getLength(); j++) {
                Attr a = (Attr) attrs.item(j);
                // Drops android: attributes unknown to the framework, and any attribute, android:
                // or not, whose value is one unknown framework reference, such as
                // app:tint="?android:attr/newAttr".
                boolean badName = ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkHas("attr", a.getLocalName());
                if (badName || unknownFrameworkRef(a.getValue())) drop.add(a);
            }
            for (Attr a : drop) {
                e.removeAttributeNode(a); changed = true;
                report.add(where + ": <" + e.getTagName() + "> dropped " + a.getName() + "=\"" + a.getValue() + "\"");
            }
        }
        return changed;
    }

    /**
     * Declares each placeholder attr once in sorted order; the file is rewritten only when its
     * text changes, so its mtime, and with it the aapt signature, stays the same on a rerun.
     */
    static void writeShim(Path shim) throws IOException {
        Path f = shim.resolve("res/values/framework_placeholders.xml");
        Files.createDirectories(f.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- generated: local stand-ins for platform attrs newer than the aapt framework apk -->\n<resources>\n");
        for (String a : placeholderAttrs) sb.append("    <attr name=\"").append(a).append("\" />\n");
        sb.append("</resources>\n");
        String text = sb.toString();
        if (!Files.exists(f) || !Files.readString(f).equals(text)) Files.writeString(f, text);
    }

    // ---------------------------------------------------------------- utils

    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    /**
     * Namespace awareness is needed for the getNamespaceURI, getLocalName and
     * getElementsByTagNameNS calls in the fixers.
     */
    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try (InputStream in = Files.newInputStream(f)) { return dbf.newDocumentBuilder().parse(in); }
    }

    static void write(Document doc, Path out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
    }

    /**
     * True when any regular file exists at any depth, so a res tree of only empty folders counts
     * as empty.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * Manifest, app res, assets and shim add each file's path, mtime and size; the library res
     * dirs add only their paths.
     */
    static String inputsSignature(Path manifest, Path res, Path assets, List<Path> libRes, Path shim) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path root : List.of(manifest, res, assets, shim)) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(p).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append(' ').append(Files.size(p)).append('\n');
            }
        }
        for (Path p : libRes) sb.append(p).append('\n');
        return sb.toString();
    }

    /**
     * Reverse order of the walked paths puts children before their parents, so each directory is
     * already empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
