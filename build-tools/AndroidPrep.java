// The build's Android step (run by maven-antrun as a single-file program): jetifies the AARs that still use
// android.support, unpacks every AAR's classes into the output folders, makes the libraries' resources linkable
// by Debian's aapt (v1, API-29 framework-res), merges the manifests, runs aapt, and writes the R classes of the
// libraries, BuildConfig and Robolectric's test_config.properties.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Assigned once at the start of main. frameworkSymbols, mergeManifest and writeLibraryR all
     * resolve their paths under android, so main must set it before calling any of them.
     */
    static Path root, out, android;
    /**
     * Tally of rewrites by kind, filled by count and by writeLibraryR. Being a TreeMap, the
     * summary printed at the end lists the kinds alphabetically.
     */
    static final Map<String, Integer> fixes = new TreeMap<>();

    /**
     * Needs seven arguments: root, output folder, app package, two colon-separated package lists,
     * the BuildConfig field spec and the framework file passed to aapt -I. The AARs are unpacked
     * first because the resource rewrite, the manifest merge and writeLibraryR all read the aars
     * folder.
     */
    public static void main(String[] a) throws Exception {
        root = Path.of(a[0]);
        out = Path.of(a[1]);
        String pkg = a[2];
        List<String> extra = split(a[3]), bcPackages = split(a[4]);
        String bcFields = a[5];
        String framework = a[6];
        android = out.resolve("android");
        Path classes = out.resolve("classes"), testClasses = out.resolve("test-classes");
        Files.createDirectories(android);

        Path list = android.resolve("extracted.txt");
        // extracted.txt lists the class files copied out on the previous run. Deleting them first
        // keeps classes of an AAR dropped since then out of classes and test-classes. The aars and
        // jetified trees are rebuilt from scratch for the same reason.
        if (Files.exists(list)) for (String f : Files.readAllLines(list)) Files.deleteIfExists(Path.of(f));
        deleteTree(android.resolve("aars"));
        deleteTree(android.resolve("jetified"));

        // An AAR whose file name also appears in aar/main goes to the main classes. Every other
        // AAR goes only to test-classes.
        Set<String> mainAars = names(out.resolve("aar/main"));
        List<Path> aars = listFiles(out.resolve("aar/all"));
        List<String> extracted = new ArrayList<>();
        Processor jetifier = null;
        for (Path aar : aars) {
            String file = aar.getFileName().toString();
            // Strips the four-character extension, e.g. foo.aar gives foo, which names the unpack
            // folder.
            String name = file.substring(0, file.length() - 4);
            if (usesSupport(aar)) {
                // Created lazily and only once, when the first AAR that needs it turns up, so a
                // build without such AARs never loads the jetifier config.
                if (jetifier == null)
                    jetifier = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                Path to = android.resolve("jetified/" + file);
                Files.createDirectories(to.getParent());
                jetifier.transform2(Set.of(new FileMapping(aar.toFile(), to.toFile())), true, false);
                // From here on the rewritten copy, not the original, is unpacked.
                aar = to;
                count("jetified");
            }
            Path dir = android.resolve("aars/" + name);
            // Everything is unpacked (res, R.txt, manifest, jars) and nothing is recorded, since
            // the whole aars tree is deleted at the start of every run.
            unzip(aar, dir, n -> true, null);
            Path dest = mainAars.contains(file) ? classes : testClasses;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            jars.addAll(listFiles(dir.resolve("libs")));
            // Keeps only .kotlin_module files and .class files outside META-INF, other than
            // module-info. Each written path is recorded for the next run's cleanup.
            for (Path jar : jars)
                unzip(jar, dest, n -> n.endsWith(".kotlin_module") || n.endsWith(".class") && !n.startsWith("META-INF/") && !n.equals("module-info.class"), extracted);
        }
        // Written once every AAR is done, so the next run deletes exactly these files.
        Files.write(list, extracted);

        List<Path> resDirs = new ArrayList<>();
        // Only AARs with a non-empty res folder count. This sorted list is given both to aapt as
        // -S folders and to writeLibraryR.
        for (Path dir : listFiles(android.resolve("aars")))
            if (Files.isDirectory(dir.resolve("res")) && !listFiles(dir.resolve("res")).isEmpty()) resDirs.add(dir.resolve("res"));
        // The rewrite edits the unpacked library files in place, so it must finish before aapt
        // reads them.
        fixResources(resDirs, frameworkSymbols(framework));

        Path manifest = android.resolve("AndroidManifest.xml");
        mergeManifest(root.resolve("src/main/AndroidManifest.xml"), pkg, manifest);

        Path gen = out.resolve("generated-sources/android-r");
        // Cleared so that R classes of libraries no longer present don't linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(android.resolve("r"));
        // -m with -J writes the app's R.java into gen. --output-text-symbols writes the R.txt in
        // android/r that writeLibraryR reads. --auto-add-overlay lets the library folders add
        // names the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework, "-F", android.resolve("resources.ap_").toString(),
                "-J", gen.toString(), "--output-text-symbols", android.resolve("r").toString(),
                "-S", root.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(root.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(root.resolve("src/main/assets").toString()); }
        // aapt writes an R for each extra package too. Its list is colon-joined, as split read it.
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the run before any R class or BuildConfig is written. aapt's
        // messages already reached the console through inheritIO.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Packages that already get an R from aapt. writeLibraryR skips any library declaring one
        // of them, so no R.java is written twice.
        Set<String> appPackages = new HashSet<>(extra);
        appPackages.add(pkg);
        int libs = writeLibraryR(resDirs, android.resolve("r/R.txt"), gen, appPackages);
        writeBuildConfig(gen, pkg, bcPackages, bcFields);

        // Robolectric reads this file from the test classpath to find the merged manifest, the
        // assets, the resource apk and the package.
        Path tc = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        Files.writeString(tc, "android_merged_manifest=" + manifest + "\nandroid_merged_assets=" + root.resolve("src/main/assets")
                + "\nandroid_resource_apk=" + android.resolve("resources.ap_") + "\nandroid_custom_package=" + pkg + "\n");
        // The staged AARs are no longer needed once unpacked.
        deleteTree(out.resolve("aar"));
        System.out.println("AndroidPrep: " + aars.size() + " AARs, " + extracted.size() + " classes, " + libs + " library R classes, fixes " + fixes);
    }

    // ---- AARs ----

    static boolean usesSupport(Path aar) throws IOException {
        // Only the first classes.jar entry is scanned, read as a nested zip stream straight from
        // the outer one. ISO-8859-1 maps each char to one byte, so the needle matches the raw name
        // bytes inside the class files.
        byte[] needle = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.getName().equals("classes.jar")) {
                    ZipInputStream inner = new ZipInputStream(z);
                    for (ZipEntry c; (c = inner.getNextEntry()) != null; )
                        if (c.getName().endsWith(".class") && contains(inner.readAllBytes(), needle)) return true;
                    // Once classes.jar has been scanned without a hit the answer is false. An AAR
                    // with no classes.jar also gives false.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Plain sliding-window search. The bound stops at the last offset where the needle still fits:
     * a 20-byte hay and a 16-byte needle try offsets 0 to 4. A hay shorter than the needle skips
     * the loop and gives false.
     */
    static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }

    interface NameFilter { boolean ok(String name); }

    /**
     * Streams entries one by one. Directory entries are skipped because each file's parent is
     * created as needed. REPLACE_EXISTING lets a later jar overwrite an earlier one on a name
     * clash. A non-null record gets every written path.
     */
    static void unzip(Path zip, Path dest, NameFilter filter, List<String> record) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.ok(e.getName())) continue;
                Path f = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path falls outside dest, e.g. ../x, is not written.
                if (!f.startsWith(dest)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
                if (record != null) record.add(f.toString());
            }
        }
    }

    // ---- resources: make newer library resources linkable by aapt v1 against API 29 ----

    static Set<String> frameworkSymbols(String framework) throws Exception {
        // Once the cache file exists, later runs read it and never run aapt dump again.
        Path cache = android.resolve("framework-symbols.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", framework).redirectErrorStream(true).start();
            Set<String> syms = new TreeSet<>();
            // A line such as "spec resource 0x… android:attr/textColor:" yields attr/textColor.
            // This type/name form is the same one hasUnknownRef and the attribute checks look up.
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([A-Za-z0-9_.]+):").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) syms.add(m.group(1) + "/" + m.group(2));
            // The output is read in full before waitFor, so the child never stalls on a full pipe.
            p.waitFor();
            Files.write(cache, syms);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    /**
     * Two passes over every .xml under the library res folders. The first gathers every <macro>
     * definition from all files, so a macro defined in one library can be expanded in another. The
     * second rewrites each file, writes changed ones back, and deletes non-values files still
     * naming unknown framework symbols.
     */
    static void fixResources(List<Path> resDirs, Set<String> fw) throws IOException {
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files = new ArrayList<>();
        for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add); }
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        // Both <id name="x"/> and <id name="x"></id> become <item type="id" name="x"/>.
        Pattern id = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
        Pattern styleable = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
        Pattern fwAttr = Pattern.compile("<attr name=\"android:([A-Za-z]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        // Matches a dimen whose value is a bare number or percentage, e.g. 0.5 or 50%p. A value
        // with a unit such as 16dp does not match, so it stays a <dimen>.
        Pattern fraction = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+%p?)</dimen>");
        Pattern dynamic = Pattern.compile("@android:color/system_(?:accent|neutral)[0-9a-z_]*?_(\\d+)");
        // Group 1 and 2 catch @android:type/name or ?android:attr/type/name. Group 3 catches
        // ?android:attr/name and group 4 catches ?android:name. hasUnknownRef maps the last two to
        // attr/name.
        Pattern fwRef = Pattern.compile("[@?]android:(?:attr/)?([a-z]+)/([A-Za-z0-9_.]+)|\\?android:attr/([A-Za-z0-9_]+)|\\?android:([A-Za-z0-9_]+)");
        // Takes the leading whitespace along with the attribute, so removing it leaves the tag
        // well-formed.
        Pattern fwXmlAttr = Pattern.compile("\\s+android:([A-Za-z]+)=\"[^\"]*\"");
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            // Files under a values* folder get the element-level rewrites. Layouts, drawables and
            // other folders get the attribute-level ones.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Removing the definitions from every file is possible because all were collected in
            // the first pass.
            if (s.contains("<macro ")) { s = macro.matcher(s).replaceAll(""); count("macro removed"); }
            // Up to three rounds, so a macro whose value names another macro is expanded too: a ->
            // @macro/b and b -> 4dp finish by round two. Only references followed by < or "
            // (element text or an attribute value) are replaced.
            for (int i = 0; i < 3 && s.contains("@macro/"); i++)
                for (Map.Entry<String, String> e : macros.entrySet())
                    if (s.contains("@macro/" + e.getKey() + "<") || s.contains("@macro/" + e.getKey() + "\"")) {
                        s = s.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                        count("macro expanded");
                    }
            s = replaceCounted(s, id, m -> "<item type=\"id\" name=\"" + m.group(1) + "\"/>", "<id> rewritten");
            s = replaceCounted(s, fraction, m -> "<item type=\"dimen\" name=\"" + m.group(1) + "\">" + m.group(2) + "</item>", "fraction <dimen> rewritten");
            s = replaceCounted(s, dynamic, m -> {
                int tone = Integer.parseInt(m.group(1));
                // The tone maps linearly to a grey level. Tone 500 gives 255*500/1000 = 127.5,
                // rounded to 128, which gives #FF808080. Tone 0 gives white, and any tone of 1000
                // or above gives black after the clamp.
                int v = Math.max(0, Math.min(255, Math.round(255 * (1000 - tone) / 1000f)));
                return String.format("#FF%02X%02X%02X", v, v, v);
            }, "dynamic color -> grey");
            if (values) {
                // In each declare-styleable block, android:lStar becomes a local float attr named
                // android_lStar, and a repeated attr keeps only its first entry. Android attrs are
                // cut to a bare reference, and those the framework lacks are removed. The null
                // label keeps this rewrite out of the tally.
                s = replaceCounted(s, styleable, m -> {
                    String block = m.group();
                    block = block.replaceAll("<attr\\s[^>]*name=\"android:lStar\"[^>]*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                    Set<String> seen = new HashSet<>();
                    Matcher am = Pattern.compile("\\s*<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(block);
                    StringBuilder b = new StringBuilder();
                    while (am.find()) {
                        String n = am.group(1);
                        // seen.add returns false on a repeat, so two android:textColor entries
                        // leave one.
                        String rep = !seen.add(n) ? "" : n.startsWith("android:") ? "\n        <attr name=\"" + n + "\"/>" : am.group();
                        if (n.startsWith("android:") && !fw.contains("attr/" + n.substring(8))) rep = "";
                        am.appendReplacement(b, Matcher.quoteReplacement(rep));
                    }
                    am.appendTail(b);
                    return b.toString();
                }, null);
                // a framework attribute redeclared at top level
                s = replaceCounted(s, Pattern.compile("(?m)^\\s*<attr\\s(?=[^>]*name=\"android:)(?=[^>]*format=)[^>]*/>\\s*$"), m -> "", "framework attr redeclared");
                s = dropUnknownFrameworkRefs(s, fw, fwRef);
            } else {
                // Turning @id/ into @+id/ makes aapt create the id even where no file declares it.
                s = s.replace("\"@id/", "\"@+id/");
                if (s.contains("android:lStar=")) {
                    s = s.replace("android:lStar=", "app:lStar=");
                    // The app prefix needs its namespace, which is inserted once, just before the
                    // first xmlns:android.
                    if (!s.contains("xmlns:app=")) s = s.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
                    count("android:lStar -> app:lStar");
                }
                // Each android:x attribute is kept only if attr/x is in the framework list.
                s = replaceCounted(s, fwXmlAttr, m -> fw.contains("attr/" + m.group(1)) ? m.group() : "", "unknown android attr dropped");
                // After the rewrites, any remaining reference to an unknown framework symbol
                // removes the whole file. continue skips the write-back, since the file is gone.
                if (hasUnknownRef(s, fw, fwRef)) { Files.delete(f); count("file dropped"); continue; }
            }
            // Only changed files are written, so untouched ones keep their timestamps.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /**
     * The pattern matches either <item name=…> with text, or a typed element whose closing tag
     * must equal its opening one through the \3 back-reference. A match is emptied if its name is
     * an android: attr missing from fw, or if its text names an unknown framework symbol.
     * Everything else is returned exactly as matched.
     */
    static String dropUnknownFrameworkRefs(String s, Set<String> fw, Pattern fwRef) {
        // an <item> (style item or value) that names a framework symbol API 29 lacks is dropped
        Pattern item = Pattern.compile("<item name=\"([^\"]+)\"[^>]*>([^<]*)</item>|<(color|dimen|string|integer|bool|drawable) name=\"[^\"]+\"[^>]*>([^<]*)</\\3>");
        return replaceCounted(s, item, m -> {
            String nameAttr = m.group(1);
            if (nameAttr != null && nameAttr.startsWith("android:") && !fw.contains("attr/" + nameAttr.substring(8))) return "";
            String value = m.group(2) != null ? m.group(2) : m.group(4);
            return value != null && hasUnknownRef(value, fw, fwRef) ? "" : m.group();
        }, "framework ref dropped");
    }

    /**
     * Returns true at the first reference whose type/name is absent from fw, e.g.
     * ?android:attr/colorX gives attr/colorX. Text without framework references gives false.
     */
    static boolean hasUnknownRef(String s, Set<String> fw, Pattern fwRef) {
        Matcher m = fwRef.matcher(s);
        while (m.find()) {
            String sym = m.group(1) != null ? m.group(1) + "/" + m.group(2) : "attr/" + (m.group(3) != null ? m.group(3) : m.group(4));
            if (!fw.contains(sym)) return true;
        }
        return false;
    }

    interface Rep { String apply(Matcher m); }

    /**
     * Rebuilds the string from each match's replacement. quoteReplacement keeps $ and \ in results
     * literal. count runs only when what is non-null and the text really changed. With no match
     * the input comes back unchanged.
     */
    static String replaceCounted(String s, Pattern p, Rep rep, String what) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        boolean any = false;
        while (m.find()) {
            String r = rep.apply(m);
            if (what != null && !r.equals(m.group())) count(what);
            any = true;
            m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        if (!any) return s;
        m.appendTail(b);
        return b.toString();
    }

    // ---- manifest ----

    static void mergeManifest(Path app, String pkg, Path to) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(app.toFile());
        Element root = doc.getDocumentElement();
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Map<String, Element> components = new HashMap<>();
        for (Element c : children(application)) components.put(c.getTagName() + c.getAttributeNS(ANDROID_NS, "name"), c);
        Set<String> permissions = new HashSet<>();
        // contains("permission") also matches uses-permission and permission-group tags.
        for (Element c : children(root)) if (c.getTagName().contains("permission")) permissions.add(c.getTagName() + c.getAttributeNS(ANDROID_NS, "name"));
        for (Path dir : listFiles(android.resolve("aars"))) {
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            String text = Files.readString(m).replace("${applicationId}", pkg);
            Element lib = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (Element c : children(lib)) {
                String key = c.getTagName() + c.getAttributeNS(ANDROID_NS, "name");
                // permissions.add is false for a key already present, so each permission is added
                // once, before <application>.
                if (c.getTagName().contains("permission") && permissions.add(key)) root.insertBefore(doc.importNode(c, true), application);
            }
            NodeList apps = lib.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (Element c : children((Element) apps.item(0))) {
                String key = c.getTagName() + c.getAttributeNS(ANDROID_NS, "name");
                Element have = components.get(key);
                if (have == null) {
                    Element copy = (Element) doc.importNode(c, true);
                    application.appendChild(copy);
                    components.put(key, copy);
                } else {
                    Set<String> metas = new HashSet<>();
                    for (Element mc : children(have)) metas.add(mc.getAttributeNS(ANDROID_NS, "name"));
                    for (Element mc : children(c)) if (metas.add(mc.getAttributeNS(ANDROID_NS, "name"))) have.appendChild(doc.importNode(mc, true));
                }
            }
        }
        // The indented result goes to the path main passes to aapt as -M.
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(to.toFile()));
    }

    /**
     * Only element children are returned; text and comment nodes are skipped.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    // ---- R and BuildConfig ----

    static int writeLibraryR(List<Path> resDirs, Path finalR, Path gen, Set<String> appPackages) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(finalR)) {
            String[] p = line.split(" ", 4);
            // The key is type plus name, e.g. "id toolbar".
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        Map<String, Map<String, Set<String>>> packages = new TreeMap<>();
        Map<String, String> kinds = new HashMap<>();
        for (Path dir : listFiles(android.resolve("aars"))) {
            Path rtxt = dir.resolve("R.txt"), m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || !Files.exists(m)) continue;
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
            // Skips a library with no package attribute, or with the app's package or an extra
            // package. Two libraries sharing a package merge into one R.
            if (!pm.find() || appPackages.contains(pm.group(1))) continue;
            Map<String, Set<String>> types = packages.computeIfAbsent(pm.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                // TreeMap and TreeSet keep the generated classes sorted by type and name.
                types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                kinds.put(p[1] + " " + p[2], p[0]);
            }
        }
        int missing = 0;
        for (var e : packages.entrySet()) {
            StringBuilder b = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (var t : e.getValue().entrySet()) {
                b.append("    public static final class ").append(t.getKey()).append(" {\n");
                for (String n : t.getValue()) {
                    String key = t.getKey() + " " + n;
                    // The library's own kind column (int or int[]) decides the Java type.
                    boolean array = kinds.get(key).equals("int[]");
                    String v = values.get(key);
                    // A name missing from the final R.txt still compiles and is counted: a dropped
                    // styleable becomes int[] x = { }.
                    if (v == null) { missing++; v = array ? "{ }" : "0"; }
                    b.append("        public static final ").append(array ? "int[] " : "int ").append(n).append(" = ").append(v).append(";\n");
                }
                b.append("    }\n");
            }
            b.append("}\n");
            Path f = gen.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, b);
        }
        // put rather than merge, so the entry holds this run's total even when it is zero.
        fixes.put("library R fields not linked", missing);
        return packages.size();
    }

    /**
     * Each listed package gets a BuildConfig with DEBUG true, the debug build type and the app
     * package as APPLICATION_ID. Only the app's own package gets the extra fields, taken from
     * ;-separated name=Type:value entries. HOST=String:a.b gives String HOST = "a.b", and
     * FLAG=boolean:true gives boolean FLAG = true.
     */
    static void writeBuildConfig(Path gen, String pkg, List<String> packages, String fields) throws IOException {
        for (String p : packages) {
            StringBuilder b = new StringBuilder("package " + p + ";\n\npublic final class BuildConfig {\n");
            b.append("    public static final boolean DEBUG = true;\n");
            b.append("    public static final String APPLICATION_ID = \"").append(pkg).append("\";\n");
            b.append("    public static final String BUILD_TYPE = \"debug\";\n");
            if (p.equals(pkg)) for (String field : fields.split(";")) {
                String[] nv = field.split("=", 2), tv = nv[1].split(":", 2);
                // Only String values are quoted. Any other value goes into the source as written.
                String value = tv[0].equals("String") ? "\"" + tv[1] + "\"" : tv[1];
                b.append("    public static final ").append(tv[0]).append(' ').append(nv[0]).append(" = ").append(value).append(";\n");
            }
            b.append("}\n");
            Path f = gen.resolve(p.replace('.', '/') + "/BuildConfig.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, b);
        }
    }

    // ---- helpers ----

    static void count(String what) { fixes.merge(what, 1, Integer::sum); }

    /**
     * Stray colons and blanks give no entries, e.g. "a: :b" gives [a, b].
     */
    static List<String> split(String s) {
        return Arrays.stream(s.split(":")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static Set<String> names(Path dir) throws IOException {
        return listFiles(dir).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    /**
     * A missing folder gives an empty list rather than an error. Sorting keeps the processing
     * order of AARs and folders the same on every run.
     */
    static List<Path> listFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts children before their parents, so each directory is already empty
        // when deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }
}
