// Stand-in for Minecraft's Language (net.minecraft.locale): the en_us strings.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// En_us strings read with gson from every assets/*/lang/en_us.json on the classpath.
public final class Language {
    private static Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    /**
     * Built once and kept; unlike the game, where the client swaps in its chosen language, lookups
     * here always use en_us text.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = Language.class.getClassLoader();
        }
        Set<Path> jars = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.endsWith(".jar")) {
                jars.add(Paths.get(entry).toAbsolutePath());
            }
        }
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Paths.get(url.toURI()))) {
                        for (Path dir : (Iterable<Path>) dirs::iterator) {
                            Path lang = dir.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (InputStream in = Files.newInputStream(lang)) {
                                    read(in, out);
                                }
                            }
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    jars.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                }
            }
            for (Path jar : jars) {
                if (!Files.isRegularFile(jar)) {
                    continue;
                }
                try (JarFile jf = new JarFile(jar.toFile())) {
                    Enumeration<JarEntry> entries = jf.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jf.getInputStream(e)) {
                                read(in, out);
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("reading lang files", e);
        }
        return out;
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
