// Stand-in for Forge's IForgeRegistry: an id -> value map per registry key.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    IForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    /**
     * An unknown id gives null, where Forge's defaulted registries, such as items and blocks, give
     * their default entry.
     */
    public V getValue(ResourceLocation id) {
        return values.get(id);
    }

    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    /** Host-only: adds an entry (vanilla constants and DeferredRegister entries). */
    public void register(ResourceLocation id, V value) {
        if (values.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        keys.put(value, id);
    }
}
