// Stand-in for Minecraft's DimensionDataStorage: saved data kept in memory by name; host can save all and preload tags.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = stored.remove(name);
            data = tag != null ? load.apply(tag) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Plain host-only: saves every loaded entry (name -> tag) and clears their dirty flags. */
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> out = new LinkedHashMap<>(stored);
        cache.forEach((name, data) -> {
            out.put(name, data.m_7176_(new CompoundTag()));
            data.m_77760_(false);
        });
        return out;
    }

    /** Plain host-only: tags that the next m_164861_ for their name loads instead of creating. */
    public void preload(Map<String, CompoundTag> tags) {
        stored.putAll(tags);
    }
}
