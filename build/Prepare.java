// Build helper (run by the pom before compiling): unpacks the AAR dependencies that
// dependency:copy-dependencies put in <buildDir>/aars, puts their classes into
// <buildDir>/classes (Robolectric's own androidx.test AARs into <buildDir>/test-classes),
// merges their manifests into the app's, and runs aapt for R (final ids) and resources.ap_.
// Usage: java build/Prepare.java <basedir> <buildDir> <framework-res.apk>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Works in one pass over the sorted AAR files and builds up four things: one DOM manifest, a
 * sorted set of id names, the packages whose R.txt is not empty, and the library res directories.
 * Only after that loop does it write ids.xml and the merged manifest and hand everything to a
 * single aapt call, so aapt sees every library's resources and packages together. mergeManifest,
 * add and clean rewrite the parsed app manifest in place. unzip, filtered by classEntry, decides
 * which jar entries reach the class directories.
 */
public class Prepare {
    /**
     * Namespace used to read and write android:name on manifest elements.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Namespace of tools:node and of the tools attributes that clean strips from copied elements.
     */
    static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory and args[1] the build directory; args[2], the framework
        // apk, is only read later as aapt's -I.
        Path base = Path.of(args[0]), out = Path.of(args[1]);
        String appPackage = null;
        Path appManifest = base.resolve("src/main/AndroidManifest.xml");
        // The app's own manifest document becomes the merge target; library entries are appended
        // to it, so the app's entries come first.
        Document merged = parse(appManifest);
        appPackage = merged.getDocumentElement().getAttribute("package");
        // The first application element of the app manifest; every copied library component is
        // appended under it.
        Element app = (Element) merged.getElementsByTagName("application").item(0);

        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        // A TreeSet keeps each id once even when several libraries declare it, and writes ids.xml
        // in a stable alphabetical order.
        Set<String> ids = new TreeSet<>();
        List<Path> aars;
        // Sorting fixes the processing order, which decides the order of merged manifest entries
        // and which jar's copy of a same-named class file ends up on disk.
        try (var s = Files.list(out.resolve("aars"))) { aars = s.sorted().toList(); }
        for (Path aar : aars) {
            // Only a trailing ".aar" is removed, so "foo.aar" unpacks to aar/foo.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve("aar").resolve(name);
            // A null filter keeps every entry of the AAR.
            unzip(aar, dir, null);
            // These AARs supply only test classes: their jars go to test-classes, and the continue
            // below skips their manifest, R.txt and res.
            boolean test = name.startsWith("androidx.test");
            Path classes = out.resolve(test ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            // classes.jar plus every .jar under libs/ is unpacked into the same directory.
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (var s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // unzip replaces existing files, so a class present in two jars is taken from the jar
            // processed last.
            for (Path jar : jars) unzip(jar, classes, Prepare::classEntry);
            if (test) continue;
            Document lib = parse(dir.resolve("AndroidManifest.xml"));
            // The library package resolves component names starting with "." in add, and is also
            // listed for --extra-packages.
            String pkg = lib.getDocumentElement().getAttribute("package");
            mergeManifest(merged, app, lib, pkg, appPackage);
            Path rtxt = dir.resolve("R.txt");
            // An R class is generated only for libraries whose R.txt has content; a missing or
            // empty R.txt adds neither a package nor any ids.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                // Two AARs with the same package still produce one --extra-packages entry.
                if (!packages.contains(pkg)) packages.add(pkg);
                for (String line : Files.readAllLines(rtxt)) {
                    // An R.txt line such as "int id toolbar 0x7f0a0001" splits into f[1]="id" and
                    // f[2]="toolbar"; only id lines are collected.
                    String[] f = line.split(" ");
                    if (f.length > 2 && f[1].equals("id")) ids.add(f[2]);
                }
            }
            // Values files are rewritten in place before the directory is passed to aapt as -S.
            if (Files.isDirectory(dir.resolve("res"))) { patchValues(dir.resolve("res")); resDirs.add(dir.resolve("res").toString()); }
        }
        // aapt v1 wants every id the libraries' layouts use declared (material uses some before defining them)
        Path idsRes = out.resolve("aar-ids/values");
        // The generated ids live in aar-ids/values, and its parent aar-ids is what aapt receives
        // as a resource directory.
        Files.createDirectories(idsRes);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each collected name becomes one <item type="id" name="..."/> line, written verbatim.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("ids.xml"), sb.append("</resources>\n"));

        Path mergedManifest = out.resolve("AndroidManifest.xml");
        // A transformer with no stylesheet writes the DOM as it is; INDENT "no" keeps the
        // whitespace of the parsed documents unchanged.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "no");
        t.transform(new DOMSource(merged), new StreamResult(mergedManifest.toFile()));

        Path rDir = out.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R.java files under -J, -F writes the packaged resources, and
        // --auto-add-overlay lets later -S directories add resources that earlier ones do not
        // define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", mergedManifest.toString(), "-I", args[2], "-J", rDir.toString(), "-F", out.resolve("resources.ap_").toString()));
        // The app's res is passed first, then the generated ids, then each library res in the
        // sorted AAR order.
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        cmd.addAll(List.of("-S", idsRes.getParent().toString()));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // The app package already gets its R from the -M manifest, so it is removed from the extra
        // list.
        packages.remove(appPackage);
        // Packages are joined with ":"; for example, two libraries give "a.b:c.d", and aapt writes
        // an R.java for each with the same ids.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's messages straight into the build output.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // On a non-zero exit the full command is printed and the JVM exits with 1, so the calling
        // build fails.
        if (p.waitFor() != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(1); }
    }

    /**
     * Drops module-info, multi-release copies, the jar manifest and signature files such as
     * "META-INF/CERT.RSA", so merged jars do not leave mismatched metadata; entries like
     * "META-INF/services/x" are kept because the regex allows no further slash.
     */
    static boolean classEntry(String n) {
        return !n.equals("module-info.class") && !n.startsWith("META-INF/versions/") && !n.equals("META-INF/MANIFEST.MF")
                && !n.matches("META-INF/[^/]*\\.(SF|RSA|DSA)");
    }

    /**
     * Passing null for keep extracts every entry.
     */
    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped; the parent directories of each file are created
                // below instead.
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path f = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target directory, such as "../x", is
                // not written.
                if (!f.startsWith(to)) continue;
                Files.createDirectories(f.getParent());
                // Copies the bytes of the current entry only, overwriting any file from an earlier
                // archive.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // the three patches aapt v1 needs on library values
    static void patchValues(Path res) throws IOException {
        try (var s = Files.walk(res)) {
            // Only .xml files directly inside a directory whose name starts with "values" (values,
            // values-v21 and so on) are patched.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).toList()) {
                String x = Files.readString(f);
                // <id name="x"/> becomes <item type="id" name="x"/>, and the format attribute is
                // dropped from <attr name="android:..."> whether it comes after or before the
                // name.
                String y = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // A file is rewritten only if a pattern matched, so unchanged files keep their
                // timestamps.
                if (!y.equals(x)) Files.writeString(f, y);
            }
        }
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getAttributeNS and setAttributeNS calls with
        // ANDROID and TOOLS.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    // copies a library's permissions and application components into the app's manifest
    static void mergeManifest(Document doc, Element app, Document lib, String pkg, String appPackage) {
        Element root = lib.getDocumentElement();
        // Only direct children of the library's manifest root are looked at; top-level elements
        // other than the three listed and application are not copied.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element e)) continue;
            // Permissions and features go under the app manifest's root element, not under
            // application.
            if (Set.of("uses-permission", "permission", "uses-feature").contains(e.getTagName())) add(doc, doc.getDocumentElement(), e, pkg, appPackage);
            if (e.getTagName().equals("application"))
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element ce) add(doc, app, ce, pkg, appPackage);
        }
    }

    static void add(Document doc, Element parent, Element e, String pkg, String appPackage) {
        // A library element marked tools:node="remove" is not copied at all.
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) return;
        // For example, ".Foo" in package "com.example.lib" becomes "com.example.lib.Foo", and
        // ${applicationId} becomes the app package.
        String name = e.getAttributeNS(ANDROID, "name").replace("${applicationId}", appPackage);
        if (name.startsWith(".")) name = pkg + name;
        // getElementsByTagName also returns deeper descendants, so the loop below checks that the
        // match is a direct child of parent.
        NodeList same = parent.getElementsByTagName(e.getTagName());
        for (int i = 0; i < same.getLength(); i++)
            if (same.item(i).getParentNode() == parent && name.equals(((Element) same.item(i)).getAttributeNS(ANDROID, "name"))) {
                // the same component from several libraries (Firebase's ComponentDiscoveryService): gather their meta-data
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element m && m.getTagName().equals("meta-data")) add(doc, (Element) same.item(i), m, pkg, appPackage);
                // A component that already exists is never appended a second time.
                return;
            }
        // A deep copy brings the element's children along; clean then rewrites the whole copied
        // subtree.
        Element c = (Element) doc.importNode(e, true);
        clean(c, appPackage);
        // The resolved name replaces the copied one; elements without android:name stay nameless.
        if (!name.isEmpty()) c.setAttributeNS(ANDROID, "android:name", name);
        parent.appendChild(c);
    }

    /**
     * Removes every tools attribute and the xmlns:tools declaration, and substitutes
     * ${applicationId} in every other attribute, recursively through all child elements.
     */
    static void clean(Element e, String appPackage) {
        NamedNodeMap attrs = e.getAttributes();
        // The NamedNodeMap is live, so the loop runs backwards; removing while going forwards
        // would skip the attribute that moves into the freed index.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) e.removeAttributeNode(a);
            else a.setValue(a.getValue().replace("${applicationId}", appPackage));
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) clean(c, appPackage);
    }
}
