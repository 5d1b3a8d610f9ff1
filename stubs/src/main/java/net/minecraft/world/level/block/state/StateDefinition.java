// Stand-in for Minecraft's StateDefinition (net.minecraft.world.level.block.state): all states of a block.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

// Every combination of a block's property values, one shared state object per combination.
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, Map<String, Property<?>> properties,
            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> frozen = java.util.Collections.unmodifiableMap(c);
            states.put(frozen, factory.apply(owner, frozen));
        }
    }

    public S any() {
        return states.values().iterator().next();
    }

    S stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    // Stand-in for StateDefinition.Builder.
    public static class Builder<O, S> {
        private final O owner;
        /**
         * Keeps insertion order; the game's definition sorts properties by name.
         */
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // Only duplicate names are rejected; the game's builder also rejects badly formed
                // names and properties with fewer than two values.
                if (properties.containsKey(p.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
                }
                properties.put(p.getName(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
