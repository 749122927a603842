/*
 * Unpacks every AAR in the folder named by the first argument, in sorted path order. Each one's
 * classes.jar is copied beside it as NAME.jar. For each AAR that has an R.txt, the package is read
 * from its manifest and an R.java is written under r-src. All generated sources are then compiled
 * in one javac run into r-classes. The id maps are static and shared by every AAR in the run, so a
 * type and name seen in several libraries gets the same id, and sorted input gives the same ids
 * from run to run.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

/**
 * Build step, run by Maven at initialize: Maven puts no AAR on a class path, so for each NAME.aar in
 * the folder given, this writes its classes.jar as NAME.jar and compiles the R class that its
 * classes refer to (from R.txt, which holds no ids) into r-classes/, giving every resource a distinct
 * application id (0x7fTTNNNN), the same one for the same type and name in every library.
 */
public class ExtractAars {
    /**
     * Captures the value of the first package="..." attribute in the manifest text.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Keyed by "type/name", so one resource name in two libraries maps to a single id.
     */
    private static final Map<String, Integer> ids = new HashMap<>();
    /**
     * Gives each type an index of 1, 2, 3 and so on, in the order types are first seen across all
     * AARs; the index fills bits 16 to 23 of the id.
     */
    private static final Map<String, Integer> typeIndexes = new HashMap<>();
    /**
     * Counts the ids handed out so far for each type; the count fills the low 16 bits of the id.
     */
    private static final Map<String, Integer> counts = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args[0]);
        Path sources = dir.resolve("r-src");
        List<String> files = new ArrayList<>();
        List<Path> aars;
        try (var list = Files.list(dir)) {
            // Sorting fixes the processing order, which fixes the order in which ids are handed
            // out.
            aars = list.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                try (InputStream in = zip.getInputStream(zip.getEntry("classes.jar"))) {
                    // REPLACE_EXISTING lets a rerun overwrite the jar from an earlier build.
                    Files.copy(in, dir.resolve(name + ".jar"), StandardCopyOption.REPLACE_EXISTING);
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // An AAR with no R.txt gets only its jar and no R class.
                if (rTxt == null) {
                    continue;
                }
                Matcher m = PACKAGE.matcher(read(zip, zip.getEntry("AndroidManifest.xml")));
                m.find();
                String pkg = m.group(1);
                // For example, package com.example.lib gives r-src/com/example/lib/R.java.
                Path out = sources.resolve(pkg.replace('.', '/')).resolve("R.java");
                Files.createDirectories(out.getParent());
                Files.writeString(out, rClass(pkg, read(zip, rTxt)));
                files.add(out.toString());
            }
        }
        // javac runs only when at least one R.java was written, and it compiles all of them
        // together.
        if (!files.isEmpty()) {
            List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", dir.resolve("r-classes").toString()));
            javac.addAll(files);
            // The null streams make javac use the process's own input and output; a non-zero
            // result stops the build.
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
                throw new IllegalStateException("R classes did not compile");
            }
        }
    }

    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Looks up the id for a type and name, or hands out a new one. For example, the first type
     * seen, say anim, gets index 1, and its first two names get 0x7f010001 and 0x7f010002. A
     * second type, say attr, then gets 0x7f020001. Asking again for anim with its first name
     * returns the cached 0x7f010001 and leaves the counter unchanged, because merge only runs
     * inside computeIfAbsent.
     */
    private static int id(String type, String name) {
        int typeIndex = typeIndexes.computeIfAbsent(type, t -> typeIndexes.size() + 1);
        return ids.computeIfAbsent(type + "/" + name,
                k -> 0x7f000000 | (typeIndex << 16) | counts.merge(type, 1, Integer::sum));
    }

    /** Lines are "int TYPE NAME VALUE", "int[] styleable NAME { V, ... }", then "int styleable NAME_ATTR INDEX". */
    private static String rClass(String pkg, String rTxt) {
        // A TreeMap emits the nested classes in sorted type order.
        Map<String, StringBuilder> types = new TreeMap<>();
        // The name and values of the int[] styleable array being collected, held until its
        // ARRAY_ATTR index lines end.
        String array = null;
        String[] values = null;
        // The added "end" line has fewer than four fields, so it flushes an array that is still
        // pending at the end of the text.
        for (String line : (rTxt + "\nend").split("\n")) {
            // The limit of four keeps "{ V, ... }" whole in f[3], spaces included.
            String[] f = line.trim().split(" ", 4);
            // A pending array is written out when the next line is not one of its index lines: the
            // line is short, the name lacks the "ARRAY_" prefix, or a new int[] starts. The
            // styleable builder already exists, because computeIfAbsent created it for the array's
            // own line.
            if (values != null && (f.length < 4 || !f[2].startsWith(array + "_") || f[0].equals("int[]"))) {
                types.get("styleable").append("    public static final int[] ").append(array)
                        .append(" = { ").append(String.join(", ", values)).append(" };\n");
                values = null;
            }
            if (f.length < 4) {
                continue;
            }
            StringBuilder body = types.computeIfAbsent(f[1], t -> new StringBuilder());
            if (f[0].equals("int[]")) {
                array = f[2];
                // Removes the braces and all whitespace, so "{ }" becomes empty and gives a
                // zero-length array rather than one empty element.
                String list = f[3].replaceAll("[{}\\s]", "");
                values = list.isEmpty() ? new String[0] : list.split(",");
            } else if (f[1].equals("styleable")) {
                body.append("    public static final int ").append(f[2]).append(" = ").append(f[3]).append(";\n");
                int index = Integer.parseInt(f[3]);
                // A slot whose R.txt value decodes to 0 gets the attr id of the name after
                // "ARRAY_". For example, array Foo with "int styleable Foo_bar 1" and values[1]
                // equal to 0 gets id("attr", "bar"). Non-zero slots and indexes past the array's
                // end are left as they are.
                if (values != null && index < values.length && Integer.decode(values[index]) == 0) {
                    values[index] = "0x" + Integer.toHexString(id("attr", f[2].substring(array.length() + 1)));
                }
            } else {
                // Every non-styleable entry gets its id from id(), in hex, whatever value R.txt
                // gives.
                body.append("    public static final int ").append(f[2]).append(" = 0x")
                        .append(Integer.toHexString(id(f[1], f[2]))).append(";\n");
            }
        }
        // Builds R with one public static nested class for each type.
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> java.append("  public static final class ").append(type).append(" {\n")
                .append(body).append("  }\n"));
        return java.append("}\n").toString();
    }
}
