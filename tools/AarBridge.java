// Build tool, run by the bridge module with `java AarBridge.java`: merges the classes of every AAR (classes.jar and libs/*.jar)
// into one class folder, and stages each AAR's res/, R.txt and package name for aapt, rewriting the newer resource syntax that
// Debian's aapt (v1) can't read.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarBridge {
    public static void main(String[] a) throws Exception {
        Path aars = Paths.get(a[0]), classes = Paths.get(a[1]), resOut = Paths.get(a[2]);
        clean(classes); clean(resOut);
        merge(aars, classes, resOut);
        if (a.length > 4) { clean(Paths.get(a[4])); merge(Paths.get(a[3]), Paths.get(a[4]), null); }
    }

    static void clean(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }

    static void merge(Path aars, Path classes, Path resOut) throws IOException {
        Files.createDirectories(classes);
        if (!Files.isDirectory(aars)) return;
        List<Path> list;
        try (var s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        for (Path aar : list) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (var e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(z.getInputStream(e), classes);
                    } else if (resOut != null && n.startsWith("res/")) {
                        String rel = n.replaceFirst("^res/navigation", "res/xml");
                        Path out = resOut.resolve(name).resolve(rel);
                        Files.createDirectories(out.getParent());
                        byte[] data = z.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = rewrite(new String(data, "UTF-8"), n).getBytes("UTF-8");
                        Files.write(out, data);
                    } else if (resOut != null && n.equals("R.txt")) {
                        Path out = resOut.resolve(name).resolve("R.txt");
                        Files.createDirectories(out.getParent());
                        Files.write(out, z.getInputStream(e).readAllBytes());
                    } else if (resOut != null && n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find()) {
                            Path out = resOut.resolve(name).resolve("package.txt");
                            Files.createDirectories(out.getParent());
                            Files.writeString(out, m.group(1));
                        }
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("module-info.class") || n.startsWith("META-INF/versions/")) continue;
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module") && !n.startsWith("META-INF/services/")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            byte[] data = zin.readAllBytes();
            if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                Files.write(out, new byte[]{'\n'}, StandardOpenOption.APPEND);
                Files.write(out, data, StandardOpenOption.APPEND);
            } else Files.write(out, data);
        }
    }

    /** Resource syntax that aapt v1 can't read, rewritten to what it reads. */
    static String rewrite(String s, String name) {
        s = s.replace("@navigation/", "@xml/");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        s = s.replace("\"@id/", "\"@+id/");
        if (s.contains("<declare-styleable")) {
            Matcher m = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                Matcher t = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(m.group(2));
                StringBuilder body = new StringBuilder();
                while (t.find()) t.appendReplacement(body, Matcher.quoteReplacement(t.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                t.appendTail(body);
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
            }
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }
}
