// Stand-in for Minecraft: a registry held in maps; the host can register more entries
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<Identifier, T> byId = new ConcurrentHashMap<>();
    private final Map<T, Identifier> byValue = new ConcurrentHashMap<>();
    private final Function<Identifier, T> missing;

    /** missing makes the value for an unknown id (null: unknown ids have no value). */
    public MappedRegistry(Function<Identifier, T> missing) { this.missing = missing; }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override public Identifier getKey(T value) { return byValue.get(value); }

    @Override public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || missing == null || id == null ? value : register(id, missing.apply(id));
    }
}
