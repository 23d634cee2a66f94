// Build tool, run by the app module with `java Aapt.java`: links the app's resources with every AAR's resources through Debian's
// aapt (v1, API 29), writes the app's R class, and each library's R class from its R.txt with the final ids.
// aapt v1 knows no res/navigation: graphs are staged as res/xml and R.navigation is added back as aliases of R.xml.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class Aapt {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] a) throws Exception {
        Path manifest = Paths.get(a[0]), appRes = Paths.get(a[1]), aarRes = Paths.get(a[2]), assets = Paths.get(a[3]);
        Path gen = Paths.get(a[4]), ap = Paths.get(a[5]), work = Paths.get(a[6]);
        AarBridgeClean.clean(gen); AarBridgeClean.clean(work);
        Files.createDirectories(gen); Files.createDirectories(work);

        Path staged = work.resolve("res");
        List<String> navigation = new ArrayList<>();
        if (Files.isDirectory(appRes)) {
            try (var s = Files.walk(appRes)) {
                for (Path f : s.filter(Files::isRegularFile).toList()) {
                    String rel = appRes.relativize(f).toString();
                    if (rel.startsWith("navigation/")) navigation.add(f.getFileName().toString().replaceAll("\\.xml$", ""));
                    Path out = staged.resolve(rel.replaceFirst("^navigation", "xml"));
                    Files.createDirectories(out.getParent());
                    if (rel.endsWith(".xml")) Files.writeString(out, Files.readString(f).replace("@navigation/", "@xml/"));
                    else Files.copy(f, out);
                }
            }
        }
        Files.createDirectories(staged.resolve("values"));

        List<Path> libs = new ArrayList<>();
        if (Files.isDirectory(aarRes)) try (var s = Files.list(aarRes)) { libs = s.sorted().toList(); }

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-S", staged.toString()));
        for (Path l : libs) if (Files.isDirectory(l.resolve("res"))) { cmd.add("-S"); cmd.add(l.resolve("res").toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", ap.toString(), "--output-text-symbols", work.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) { System.err.println("aapt failed"); System.exit(1); }

        // final ids, by "type name"
        Map<String, String> finalIds = new LinkedHashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) finalIds.put(f[1] + " " + f[2], line);
        }

        // R.navigation aliases in the app's R
        if (!navigation.isEmpty()) {
            Path r = gen.resolve("com/veltetor/videoplaymd/R.java");
            String src = Files.readString(r);
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            for (String n : navigation) nav.append("        public static final int ").append(n).append("=xml.").append(n).append(";\n");
            nav.append("    }\n");
            int end = src.lastIndexOf('}');
            Files.writeString(r, src.substring(0, end) + nav + src.substring(end));
        }

        // one R class per library package, from its R.txt and the final ids
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path l : libs) {
            Path rtxt = l.resolve("R.txt"), pkg = l.resolve("package.txt");
            if (!Files.exists(rtxt) || !Files.exists(pkg)) continue;
            String name = Files.readString(pkg).trim();
            if (name.equals("com.veltetor.videoplaymd")) continue;
            Set<String> keys = byPackage.computeIfAbsent(name, k -> new LinkedHashSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4) keys.add(f[1] + " " + f[2]);
            }
        }
        for (var e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String k : e.getValue()) {
                String line = finalIds.get(k);
                if (line == null) continue;
                String[] f = line.split(" ", 4);
                String type = f[0].equals("int[]") ? "int[]" : "int";
                types.computeIfAbsent(f[1], t -> new StringBuilder())
                        .append("        public static ").append(type).append(' ').append(f[2]).append(" = ")
                        .append(f[0].equals("int[]") ? f[3].replace("{", "new int[] {") : f[3]).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (var t : types.entrySet()) src.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
            src.append("}\n");
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
    }

    static class AarBridgeClean {
        static void clean(Path p) throws IOException {
            if (!Files.exists(p)) return;
            try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
        }
    }
}
