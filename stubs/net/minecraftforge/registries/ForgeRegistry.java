package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's ForgeRegistry: objects by id, and the id of each object. */
public class ForgeRegistry<T> {
    private final Map<String, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    /** The object registered under id; the first call makes and registers it. */
    public T get(String id, Function<String, T> maker) {
        return byId.computeIfAbsent(id, key -> {
            T value = maker.apply(key);
            keys.put(value, new ResourceLocation(key));
            return value;
        });
    }

    /** The id the object was registered under, or null. */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
