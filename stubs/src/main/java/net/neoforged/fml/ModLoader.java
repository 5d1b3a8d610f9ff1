// Stand-in for FML's mod loading (net.neoforged.fml): finds the mods on the classpath by their neoforge.mods.toml, applies their mixin configs, constructs and sets them up.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    // Every event posted on the mod buses, in order, so what the mods registered can be read back.
    public static final List<Event> POSTED_EVENTS = new ArrayList<>();

    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void load(Dist dist) {
        if (loaded) {
            return;
        }
        loaded = true;
        FMLEnvironment.dist = dist;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Subscriber> subscribers = new ArrayList<>();
        Map<String, List<String>> dependencies = new HashMap<>();
        List<String> mixinConfigs = new ArrayList<>();
        try {
            List<Map.Entry<URL, List<String>>> modFiles = new ArrayList<>();
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                modFiles.add(Map.entry(url, readModsToml(url, mixinConfigs, dependencies)));
            }
            // Before any mod class loads, so that each class a config targets is woven when it first loads.
            if (!mixinConfigs.isEmpty()) {
                MixinHost.apply(mixinConfigs, dist, loader);
            }
            for (Map.Entry<URL, List<String>> modFile : modFiles) {
                scanModFile(modFile.getKey(), modFile.getValue(), loader, mixinConfigs, modClasses, subscribers);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A mod is loaded after the mods it depends on, whatever the classpath order.
        Map<String, ModContainer> sorted = new LinkedHashMap<>();
        for (String modId : ModList.get().containers.keySet()) {
            addAfterDependencies(modId, dependencies, sorted, new HashSet<>());
        }
        ModList.get().containers.clear();
        ModList.get().containers.putAll(sorted);
        // A common entry (no dist restriction) is constructed before the side-only entries of the same mod.
        modClasses.sort(Comparator.comparingInt((Class<?> c) -> c.getAnnotation(Mod.class).dist().length).reversed()
                .thenComparing(Class::getName));
        for (ModContainer container : ModList.get().getSortedMods()) {
            for (Class<?> modClass : modClasses) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod.value().equals(container.getModId()) && Arrays.asList(mod.dist()).contains(dist)) {
                    construct(modClass, container);
                }
            }
            for (Subscriber subscriber : subscribers) {
                EventBusSubscriber annotation = subscriber.type().getAnnotation(EventBusSubscriber.class);
                if (subscriber.modId().equals(container.getModId()) && Arrays.asList(annotation.value()).contains(dist)) {
                    IEventBus bus = annotation.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS;
                    bus.register(subscriber.type());
                }
            }
        }
        List<Registry<?>> registries = new ArrayList<>();
        registries.add(BuiltInRegistries.BLOCK);
        registries.add(BuiltInRegistries.ITEM);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!registries.contains(registry)) {
                registries.add(registry);
            }
        }
        for (Registry<?> registry : registries) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        // No FMLCommonSetupEvent or FMLDedicatedServerSetupEvent is posted, though FML posts the
        // common one on both sides.
        postToMods(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            postToMods(new RegisterKeyMappingsEvent());
            postToMods(new EntityRenderersEvent.RegisterRenderers());
            postToMods(new RegisterParticleProvidersEvent());
            postToMods(new RegisterGuiLayersEvent());
            ModelEvent.RegisterAdditional additional = postToMods(new ModelEvent.RegisterAdditional());
            // The map holds only the extra models; the game's baking result also holds every
            // vanilla and block-state model.
            postToMods(new ModelEvent.ModifyBakingResult(bakeModels(loader, additional.models)));
            // Mods get this one after another on this thread, and queued work runs straight after;
            // FML dispatches setup events to mods in parallel and runs enqueued work on the main
            // thread afterwards.
            FMLClientSetupEvent setup = postToMods(new FMLClientSetupEvent());
            setup.enqueuedWork.forEach(Runnable::run);
        }
    }

    // Each registered model whose model file a mod ships is baked; the files are blank, so with no quads.
    private static Map<ModelResourceLocation, BakedModel> bakeModels(ClassLoader loader, Set<ModelResourceLocation> ids) {
        Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();
        ids.stream().filter(id -> loader.getResource("assets/" + id.id().getNamespace() + "/models/" + id.id().getPath()
                + ".json") != null).forEach(id -> baked.put(id, new SimpleBakedModel(List.of())));
        return baked;
    }

    /**
     * Every listed dependency is placed first, whatever its type or ordering in the toml; FML
     * honours BEFORE, AFTER and NONE, fails on a missing required mod and reports cycles, where
     * here a missing id or a cycle is passed over silently.
     */
    private static void addAfterDependencies(String modId, Map<String, List<String>> dependencies,
            Map<String, ModContainer> sorted, Set<String> visiting) {
        ModContainer container = ModList.get().containers.get(modId);
        if (container == null || sorted.containsKey(modId) || !visiting.add(modId)) {
            return;
        }
        for (String dependency : dependencies.getOrDefault(modId, List.of())) {
            addAfterDependencies(dependency, dependencies, sorted, visiting);
        }
        sorted.put(modId, container);
    }

    private static <E extends Event & IModBusEvent> E postToMods(E event) {
        POSTED_EVENTS.add(event);
        for (ModContainer container : ModList.get().getSortedMods()) {
            container.getEventBus().post(event);
        }
        return event;
    }

    private static List<String> readModsToml(URL tomlUrl, List<String> mixinConfigs, Map<String, List<String>> dependencies)
            throws IOException {
        List<String> modIds = new ArrayList<>();
        String section = "";
        try (InputStream in = tomlUrl.openStream()) {
            // A line parser, not TOML: a value followed by a comment keeps its quotes, and arrays,
            // inline tables and multi-line strings are not understood, all of which FML's TOML
            // reader handles.
            for (String raw : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String line = raw.trim();
                if (line.startsWith("[")) {
                    section = line;
                } else if (line.contains("=") && !line.startsWith("#")) {
                    String key = line.substring(0, line.indexOf('=')).trim();
                    String value = unquote(line.substring(line.indexOf('=') + 1));
                    if (section.equals("[[mods]]") && key.equals("modId")) {
                        modIds.add(value);
                    } else if (section.equals("[[mixins]]") && key.equals("config")) {
                        mixinConfigs.add(value);
                    } else if (section.startsWith("[[dependencies.") && key.equals("modId")) {
                        String owner = section.substring("[[dependencies.".length(), section.length() - 2);
                        dependencies.computeIfAbsent(owner, k -> new ArrayList<>()).add(value);
                    }
                }
            }
        }
        for (String modId : modIds) {
            ModList.get().containers.computeIfAbsent(modId,
                    id -> new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build()));
        }
        return modIds;
    }

    private static void scanModFile(URL tomlUrl, List<String> modIds, ClassLoader loader, List<String> mixinConfigs,
            List<Class<?>> modClasses, List<Subscriber> subscribers) throws IOException {
        URLConnection connection = tomlUrl.openConnection();
        try {
            if (connection instanceof JarURLConnection jar) {
                try (FileSystem fs = FileSystems.newFileSystem(Path.of(jar.getJarFileURL().toURI()))) {
                    scanRoot(fs.getPath("/"), loader, modIds, mixinConfigs, modClasses, subscribers);
                }
            } else {
                scanRoot(Path.of(tomlUrl.toURI()).getParent().getParent(), loader, modIds, mixinConfigs, modClasses,
                        subscribers);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void scanRoot(Path root, ClassLoader loader, List<String> modIds, List<String> mixinConfigs,
            List<Class<?>> modClasses, List<Subscriber> subscribers) throws IOException {
        List<String> skipped = new ArrayList<>();
        for (String config : mixinConfigs) {
            Path file = root.resolve(config);
            if (Files.exists(file)) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (json.has("package")) {
                    skipped.add(json.get("package").getAsString() + ".");
                }
            }
        }
        List<Path> classFiles;
        try (Stream<Path> walk = Files.walk(root)) {
            classFiles = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            String name = root.relativize(file).toString().replace('\\', '/');
            name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            String className = name;
            if (name.endsWith("module-info") || name.endsWith("package-info")
                    || skipped.stream().anyMatch(className::startsWith)) {
                continue;
            }
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            boolean modCandidate = bytes.contains(MOD_DESC);
            boolean subscriberCandidate = bytes.contains(SUBSCRIBER_DESC);
            if (!modCandidate && !subscriberCandidate) {
                continue;
            }
            Class<?> type;
            try {
                // Candidates are loaded here, uninitialised, which also weaves them; FML reads
                // annotations from the class bytes and loads nothing while scanning.
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load scanned class " + name, e);
            }
            if (modCandidate && type.isAnnotationPresent(Mod.class)) {
                String modId = type.getAnnotation(Mod.class).value();
                if (!ModList.get().isLoaded(modId)) {
                    throw new IllegalStateException("@Mod class " + name + " names mod id " + modId
                            + ", which no neoforge.mods.toml declares");
                }
                modClasses.add(type);
            }
            if (subscriberCandidate && type.isAnnotationPresent(EventBusSubscriber.class)) {
                String modId = type.getAnnotation(EventBusSubscriber.class).modid();
                subscribers.add(new Subscriber(type, modId.isEmpty() && !modIds.isEmpty() ? modIds.get(0) : modId));
            }
        }
    }

    private static String unquote(String value) {
        String v = value.trim();
        if (v.length() >= 2 && (v.startsWith("\"") && v.endsWith("\"") || v.startsWith("'") && v.endsWith("'"))) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        IEventBus bus = container.getEventBus();
        // Only these four parameter lists are tried, in this order of preference; an FML mod
        // constructor may also take a Dist and list its parameters in any order.
        List<Class<?>[]> shapes = List.of(new Class<?>[] {IEventBus.class, ModContainer.class},
                new Class<?>[] {IEventBus.class}, new Class<?>[] {ModContainer.class}, new Class<?>[0]);
        for (Class<?>[] shape : shapes) {
            Constructor<?> constructor;
            try {
                constructor = modClass.getDeclaredConstructor(shape);
            } catch (NoSuchMethodException e) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            for (Class<?> param : shape) {
                args.add(param == IEventBus.class ? bus : container);
            }
            try {
                constructor.setAccessible(true);
                constructor.newInstance(args.toArray());
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to construct mod class " + modClass.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod class " + modClass.getName(), e);
            }
            return;
        }
        throw new IllegalStateException("Mod class " + modClass.getName() + " has no constructor FML can call");
    }

    private record Subscriber(Class<?> type, String modId) {
    }
}
