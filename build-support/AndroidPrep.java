/*
 * Build helper for compiling an Android code base with plain Maven (no Android SDK, no Gradle)
 * and testing it under Robolectric in binary-resources mode.
 *
 * Run by the pom (exec-maven-plugin) with the JDK's source launcher:
 *   java build-support/AndroidPrep.java --key=value ...
 *
 * What it does:
 *  1. unpacks every AAR (lists written by maven-dependency-plugin:build-classpath) and copies the
 *     classes of classes.jar + libs/*.jar into target/classes (main AARs) or target/test-classes
 *     (test-only AARs), because Maven never puts AAR contents on a class path;
 *  2. builds a tiny "android" resource package (android-ext.apk) that declares, with their real
 *     API-35 ids, the framework resources that the AAR/app resources reference but that Debian's
 *     Android-10 framework-res.apk does not know (android:lStar, ...), so aapt 10 can link them;
 *  3. runs aapt once over the app's res + all AAR res dirs -> resources.ap_ (binary resource table
 *     + compiled XML + binary manifest) and the app's R.java, plus R.txt of the whole table;
 *  4. generates an R.java for every AAR package from that AAR's R.txt (symbol names) and the
 *     final table (ids), like the Android Gradle plugin does;
 *  5. writes com/android/tools/test_config.properties for Robolectric.
 * Only JDK APIs are used.
 */

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {

  static final Map<String, String> opt = new LinkedHashMap<>();

  static String opt(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing --" + k);
    return v;
  }

  static String opt(String k, String def) {
    return opt.getOrDefault(k, def);
  }

  static void log(String s) {
    System.out.println("[android-prep] " + s);
  }

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      if (!a.startsWith("--") || !a.contains("=")) throw new IllegalArgumentException(a);
      opt.put(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
    }
    long t0 = System.currentTimeMillis();
    Path out = Paths.get(opt("out"));
    Files.createDirectories(out);

    List<Path> mainAars = readList(Paths.get(opt("aars-main")));
    List<Path> allAars = readList(Paths.get(opt("aars-all")));
    Set<Path> mainSet = new HashSet<>(mainAars);
    List<Path> testAars = allAars.stream().filter(p -> !mainSet.contains(p)).collect(Collectors.toList());

    // 1. unpack
    Map<Path, Path> unpacked = new LinkedHashMap<>();
    for (Path aar : concat(mainAars, testAars)) unpacked.put(aar, unpack(aar, out.resolve("aars")));
    checkMinCompileSdk(unpacked, Integer.parseInt(opt("compile-sdk", "35")));
    copyClasses(mainAars, unpacked, Paths.get(opt("classes")), out.resolve("classes-main.stamp"));
    copyClasses(testAars, unpacked, Paths.get(opt("test-classes")), out.resolve("classes-test.stamp"));

    // 2.-5. resources
    Path manifest = Paths.get(opt("manifest"));
    String appPackage = opt("package", null);
    if (appPackage == null) appPackage = manifestPackage(manifest);
    List<Path> resDirs = new ArrayList<>();
    Path appRes = Paths.get(opt("res"));
    if (Files.isDirectory(appRes)) resDirs.add(appRes);
    for (Path dir : unpacked.values()) {
      Path r = dir.resolve("res");
      if (Files.isDirectory(r) && hasFiles(r)) resDirs.add(r);
    }
    String stampKey = hashOf(resDirs, manifest, Paths.get(opt("assets", "src/main/assets")))
        + "|" + String.join(",", allAars.stream().map(Path::toString).collect(Collectors.toList()))
        + "|" + appPackage + "|" + String.join(" ", args);
    Path resStamp = out.resolve("resources.stamp");
    Path apk = out.resolve("resources.ap_");
    if (Files.exists(resStamp) && Files.readString(resStamp).equals(stampKey) && Files.exists(apk)) {
      log("resources up to date");
    } else {
      Files.deleteIfExists(resStamp);
      List<Path> scan = new ArrayList<>(resDirs);
      scan.add(manifest);
      Path ext = buildFrameworkExtension(scan, out);
      runAapt(manifest, resDirs, ext, out, apk);
      generateLibraryRClasses(mainAars, testAars, unpacked, out.resolve("R.txt"), appPackage);
      Files.writeString(resStamp, stampKey);
    }
    writeTestConfig(manifest, apk, appPackage, out);
    log("done in " + (System.currentTimeMillis() - t0) + " ms");
  }

  // ---------------------------------------------------------------- AARs

  static List<Path> readList(Path f) throws IOException {
    if (!Files.exists(f)) return new ArrayList<>();
    String s = Files.readString(f).trim();
    if (s.isEmpty()) return new ArrayList<>();
    List<Path> r = new ArrayList<>();
    for (String p : s.split(Pattern.quote(File.pathSeparator))) {
      if (p.trim().endsWith(".aar")) r.add(Paths.get(p.trim()).toAbsolutePath().normalize());
    }
    return r;
  }

  static <T> List<T> concat(List<T> a, List<T> b) {
    List<T> r = new ArrayList<>(a);
    r.addAll(b);
    return r;
  }

  static Path unpack(Path aar, Path root) throws Exception {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "") + "-" + sha1(aar.toString()).substring(0, 8);
    Path dir = root.resolve(name);
    Path stamp = dir.resolve(".unpacked");
    String key = "v2:" + Files.size(aar) + ":" + Files.getLastModifiedTime(aar).toMillis();
    if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return dir;
    deleteTree(dir);
    Files.createDirectories(dir);
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        if (e.isDirectory()) continue;
        Path target = dir.resolve(e.getName()).normalize();
        if (!target.startsWith(dir)) continue;
        Files.createDirectories(target.getParent());
        Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    sanitizeResources(dir.resolve("res"));
    Files.writeString(stamp, key);
    return dir;
  }

  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");

  /**
   * Rewrites AAPT2-only syntax that Debian's aapt (aapt1) rejects:
   * {@code <id name="x"/>} in values files becomes {@code <item type="id" name="x"/>}.
   */
  static void sanitizeResources(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml"))::iterator) {
        String xml = Files.readString(f, StandardCharsets.UTF_8);
        String fixed = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
        if (!fixed.equals(xml)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
      }
    }
  }

  /** Warns about AARs built for a newer compileSdk than the android-all jar used to compile. */
  static void checkMinCompileSdk(Map<Path, Path> unpacked, int compileSdk) throws IOException {
    for (Map.Entry<Path, Path> e : unpacked.entrySet()) {
      Path meta = e.getValue().resolve("META-INF/com/android/build/gradle/aar-metadata.properties");
      if (!Files.exists(meta)) continue;
      Properties p = new Properties();
      try (InputStream in = Files.newInputStream(meta)) {
        p.load(in);
      }
      String min = p.getProperty("minCompileSdk");
      if (min != null && min.matches("\\d+") && Integer.parseInt(min) > compileSdk) {
        log("WARNING: " + e.getKey().getFileName() + " requires compileSdk " + min + " (compiling against " + compileSdk + ")");
      }
    }
  }

  /** Copies classes of classes.jar and libs/*.jar of the given AARs into a class folder. */
  static void copyClasses(List<Path> aars, Map<Path, Path> unpacked, Path dest, Path stamp) throws IOException {
    List<Path> jars = new ArrayList<>();
    for (Path aar : aars) {
      Path dir = unpacked.get(aar);
      Path cj = dir.resolve("classes.jar");
      if (Files.exists(cj)) jars.add(cj);
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (Stream<Path> s = Files.list(libs)) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
    }
    String key = jars.stream().map(Path::toString).collect(Collectors.joining("\n"));
    Path marker = dest.resolve("META-INF/aar-classes.list");
    if (Files.exists(stamp) && Files.readString(stamp).equals(key) && Files.exists(marker)) {
      log("AAR classes in " + dest + " up to date");
      return;
    }
    Files.createDirectories(dest);
    Map<String, String> owner = new HashMap<>();
    int n = 0;
    for (Path jar : jars) {
      try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
          String name = e.getName();
          if (e.isDirectory()) continue;
          String upper = name.toUpperCase(Locale.ROOT);
          if (upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".RSA")
              || upper.endsWith(".DSA") || name.endsWith("module-info.class")) continue;
          Path target = dest.resolve(name).normalize();
          if (!target.startsWith(dest)) continue;
          Files.createDirectories(target.getParent());
          byte[] bytes = zin.readAllBytes();
          String prev = owner.put(name, jar.toString());
          if (prev != null && name.startsWith("META-INF/services/")) {
            // service registrations of several jars: merge, do not overwrite
            Set<String> lines = new LinkedHashSet<>(Files.readAllLines(target, StandardCharsets.UTF_8));
            lines.addAll(Arrays.asList(new String(bytes, StandardCharsets.UTF_8).split("\\R")));
            Files.write(target, lines, StandardCharsets.UTF_8);
            continue;
          }
          if (prev != null && name.endsWith(".kotlin_module") && !Arrays.equals(Files.readAllBytes(target), bytes)) {
            // kotlinc finds top-level functions through these files; one would hide the other
            throw new IllegalStateException("Kotlin module file " + name + " is in both " + prev + " and " + jar);
          }
          Files.write(target, bytes);
          n++;
        }
      }
    }
    Files.createDirectories(marker.getParent());
    Files.writeString(marker, key + "\n");
    Files.writeString(stamp, key);
    log("copied " + n + " files from " + jars.size() + " AAR jars into " + dest);
  }

  // ---------------------------------------------------------------- framework extension

  static final Pattern ANDROID_ATTR_IN_XML = Pattern.compile("\\sandroid:([A-Za-z_][A-Za-z0-9_]*)\\s*=");
  static final Pattern ANDROID_NAME_ATTR = Pattern.compile("name\\s*=\\s*\"android:([A-Za-z_][A-Za-z0-9_]*)\"");
  static final Pattern ANDROID_REF = Pattern.compile("[@?]\\*?android:(?:([a-z]+)/)?([A-Za-z_][A-Za-z0-9_.]*)");

  /**
   * Scans all resource XML for references into the android package that Debian's
   * framework-res.apk (Android 10) lacks, and declares them, with their API-35 ids taken from
   * android.R in the android-all jar, in a resource package named "android" built with aapt -x.
   */
  static Path buildFrameworkExtension(List<Path> resDirs, Path out) throws Exception {
    Path fw = Paths.get(opt("framework-res"));
    Set<String> known = frameworkNames(fw, out);
    Set<String> wanted = new TreeSet<>();
    for (Path res : resDirs) {
      try (Stream<Path> s = Files.walk(res)) {
        for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
          String xml = Files.readString(f, StandardCharsets.UTF_8);
          Matcher m = ANDROID_ATTR_IN_XML.matcher(xml);
          while (m.find()) wanted.add("attr/" + m.group(1));
          m = ANDROID_NAME_ATTR.matcher(xml);
          while (m.find()) wanted.add("attr/" + m.group(1));
          m = ANDROID_REF.matcher(xml);
          while (m.find()) {
            String type = m.group(1) == null ? "attr" : m.group(1);
            wanted.add(type + "/" + m.group(2));
          }
        }
      }
    }
    Map<String, Integer> ids = androidRIds(Paths.get(opt("android-jar")));
    StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    List<String> added = new ArrayList<>();
    List<String> unknown = new ArrayList<>();
    for (String n : wanted) {
      if (known.contains(n)) continue;
      Integer id = ids.get(n);
      if (id == null) {
        unknown.add(n);
        continue;
      }
      String type = n.substring(0, n.indexOf('/'));
      String name = n.substring(n.indexOf('/') + 1);
      String decl = declaration(type, name);
      if (decl == null) {
        unknown.add(n);
        continue;
      }
      values.append("  ").append(decl).append('\n');
      values.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
      added.add(n);
    }
    values.append("</resources>\n");
    if (!unknown.isEmpty()) log("WARNING: android resources referenced but unknown to aapt: " + unknown);
    if (added.isEmpty()) return null;
    log("framework resources newer than framework-res.apk, declared in android-ext.apk: " + added);
    Path dir = out.resolve("android-ext");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Files.writeString(dir.resolve("res/values/public.xml"), values.toString());
    Path apk = out.resolve("android-ext.apk");
    exec(List.of(opt("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  static String declaration(String type, String name) {
    switch (type) {
      case "attr": return "<attr name=\"" + name + "\"/>"; // no format = any value
      case "color": return "<color name=\"" + name + "\">#00000000</color>";
      case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
      case "string": return "<string name=\"" + name + "\"></string>";
      case "integer": return "<integer name=\"" + name + "\">0</integer>";
      case "bool": return "<bool name=\"" + name + "\">false</bool>";
      case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
      case "drawable": return "<drawable name=\"" + name + "\">#00000000</drawable>";
      case "style": return "<style name=\"" + name + "\" parent=\"\"/>";
      default: return null;
    }
  }

  /** type/name of every resource in framework-res.apk, cached in out/. */
  static Set<String> frameworkNames(Path fw, Path out) throws Exception {
    Path cache = out.resolve("framework-res.names");
    String key = fw + ":" + Files.size(fw);
    if (Files.exists(cache)) {
      List<String> lines = Files.readAllLines(cache);
      if (!lines.isEmpty() && lines.get(0).equals(key)) return new HashSet<>(lines.subList(1, lines.size()));
    }
    String dump = exec(List.of(opt("aapt", "aapt"), "dump", "resources", fw.toString()));
    Set<String> names = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[^:]+):").matcher(dump);
    while (m.find()) names.add(m.group(1));
    List<String> lines = new ArrayList<>();
    lines.add(key);
    lines.addAll(names);
    Files.write(cache, lines);
    return names;
  }

  /** type/name -> id from android.R$* in the android-all jar (the SDK the tests run on). */
  static Map<String, Integer> androidRIds(Path jar) throws Exception {
    Map<String, Integer> ids = new HashMap<>();
    try (URLClassLoader cl = new URLClassLoader(new URL[] {jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
      for (String type : List.of("attr", "color", "dimen", "string", "integer", "bool", "id", "drawable", "style")) {
        Class<?> c;
        try {
          c = Class.forName("android.R$" + type, false, cl);
        } catch (ClassNotFoundException e) {
          continue;
        }
        for (java.lang.reflect.Field f : c.getFields()) {
          if (f.getType() == int.class) ids.put(type + "/" + f.getName(), f.getInt(null));
          // style names use '.' in XML and '_' in R
          if (type.equals("style") && f.getType() == int.class) ids.put("style/" + f.getName().replace('_', '.'), f.getInt(null));
        }
      }
    }
    return ids;
  }

  // ---------------------------------------------------------------- aapt

  static void runAapt(Path manifest, List<Path> resDirs, Path ext, Path out, Path apk) throws Exception {
    Path gen = Paths.get(opt("gen"));
    deleteTree(gen);
    Files.createDirectories(gen);
    List<String> cmd = new ArrayList<>(List.of(opt("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", opt("framework-res")));
    if (ext != null) cmd.addAll(List.of("-I", ext.toString()));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    Path assets = Paths.get(opt("assets", "src/main/assets"));
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", out.toString(), "-F", apk.toString()));
    String extra = opt("aapt-args", "").trim();
    if (!extra.isEmpty()) cmd.addAll(Arrays.asList(extra.split("\\s+")));
    long t = System.currentTimeMillis();
    exec(cmd);
    log("aapt packaged " + resDirs.size() + " res dirs into " + apk + " in " + (System.currentTimeMillis() - t) + " ms");
  }

  // ---------------------------------------------------------------- R classes for AARs

  static final class Sym {
    final String javaType, type, name, value;
    Sym(String javaType, String type, String name, String value) {
      this.javaType = javaType; this.type = type; this.name = name; this.value = value;
    }
  }

  static Map<String, Sym> readRTxt(Path f) throws IOException {
    Map<String, Sym> m = new LinkedHashMap<>();
    if (!Files.exists(f)) return m;
    for (String line : Files.readAllLines(f)) {
      line = line.trim();
      if (line.isEmpty()) continue;
      String[] p = line.split(" ", 4);
      if (p.length < 4) continue;
      m.put(p[1] + "/" + p[2], new Sym(p[0], p[1], p[2], p[3]));
    }
    return m;
  }

  static void generateLibraryRClasses(List<Path> mainAars, List<Path> testAars, Map<Path, Path> unpacked,
      Path tableRTxt, String appPackage) throws IOException {
    Map<String, Sym> table = readRTxt(tableRTxt);
    Path genMain = Paths.get(opt("gen-libs"));
    Path genTest = Paths.get(opt("gen-test-libs"));
    deleteTree(genMain);
    deleteTree(genTest);
    Map<String, Set<String>> mainPkgs = new TreeMap<>();
    Map<String, Set<String>> testPkgs = new TreeMap<>();
    for (Path aar : concat(mainAars, testAars)) {
      Path dir = unpacked.get(aar);
      Path rtxt = dir.resolve("R.txt");
      Map<String, Sym> syms = readRTxt(rtxt);
      if (syms.isEmpty()) continue;
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (pkg == null || pkg.equals(appPackage)) continue;
      Map<String, Set<String>> target = mainAars.contains(aar) ? mainPkgs : testPkgs;
      if (target == testPkgs && mainPkgs.containsKey(pkg)) target = mainPkgs;
      target.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(syms.keySet());
    }
    int missing = 0;
    for (Map.Entry<String, Set<String>> e : concat(new ArrayList<>(mainPkgs.entrySet()), new ArrayList<>(testPkgs.entrySet()))) {
      String pkg = e.getKey();
      Map<String, List<Sym>> byType = new TreeMap<>();
      for (String key : e.getValue()) {
        Sym s = table.get(key);
        if (s == null) {
          missing++;
          if (missing <= 20) log("WARNING: " + pkg + ".R." + key.replace('/', '.') + " is not in the resource table");
          continue;
        }
        byType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(s);
      }
      StringBuilder sb = new StringBuilder();
      sb.append("/* Generated by build-support/AndroidPrep.java from R.txt; do not edit. */\n");
      sb.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, List<Sym>> t : byType.entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
        for (Sym s : t.getValue()) {
          if (s.javaType.equals("int[]")) {
            sb.append("    public static final int[] ").append(s.name).append(" = ").append(s.value).append(";\n");
          } else {
            sb.append("    public static final int ").append(s.name).append(" = ").append(s.value).append(";\n");
          }
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path root = mainPkgs.containsKey(pkg) ? genMain : genTest;
      Path f = root.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.toString());
    }
    Files.createDirectories(genMain);
    Files.createDirectories(genTest);
    log("generated R classes for " + mainPkgs.size() + " main and " + testPkgs.size() + " test AAR packages"
        + (missing > 0 ? " (" + missing + " symbols missing)" : ""));
  }

  // ---------------------------------------------------------------- Robolectric

  static void writeTestConfig(Path manifest, Path apk, String appPackage, Path out) throws IOException {
    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toAbsolutePath().normalize().toString());
    p.setProperty("android_resource_apk", apk.toAbsolutePath().normalize().toString());
    p.setProperty("android_custom_package", appPackage);
    Path f = Paths.get(opt("test-classes")).resolve("com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    StringWriter w = new StringWriter();
    p.store(w, "Generated by build-support/AndroidPrep.java for Robolectric (binary resources mode)");
    // Properties.store writes a date line; drop it so the file only changes when its content does
    String content = Arrays.stream(w.toString().split("\n")).filter(l -> !l.startsWith("#") || l.contains("Generated"))
        .sorted(Comparator.comparing((String l) -> !l.startsWith("#"))).collect(Collectors.joining("\n")) + "\n";
    if (!Files.exists(f) || !Files.readString(f).equals(content)) Files.writeString(f, content);
  }

  // ---------------------------------------------------------------- utilities

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  static String hashOf(List<Path> dirs, Path manifest, Path assets) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    List<Path> all = new ArrayList<>(dirs);
    all.add(manifest);
    if (Files.isDirectory(assets)) all.add(assets);
    for (Path d : all) {
      if (!Files.exists(d)) continue;
      try (Stream<Path> s = Files.walk(d)) {
        for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
          md.update(f.toString().getBytes(StandardCharsets.UTF_8));
          md.update(Long.toString(Files.size(f)).getBytes(StandardCharsets.UTF_8));
          md.update(Long.toString(Files.getLastModifiedTime(f).toMillis()).getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    return hex(md.digest());
  }

  static String sha1(String s) throws Exception {
    return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
  }

  static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }

  /** Runs a command, returns stdout; fails with the output on a non-zero exit. */
  static String exec(List<String> cmd) throws Exception {
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    Process p;
    try {
      p = pb.start();
    } catch (IOException e) {
      throw new IOException("cannot run " + cmd.get(0) + " (on Debian: apt-get install aapt android-framework-res)", e);
    }
    String outText = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      // aapt prints many harmless "ResourceType W" lines; show the rest
      String shown = Arrays.stream(outText.split("\n")).filter(l -> !l.contains("ResourceType W"))
          .collect(Collectors.joining("\n"));
      throw new IOException("command failed (" + rc + "): " + String.join(" ", cmd) + "\n" + shown);
    }
    return outText;
  }
}
