// Stand-in for Minecraft's TagKey: a registry key plus a location, equal by location.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /**
     * Compares location only, so same-id tags of different registries match; Minecraft's compares
     * registry too.
     */
    public boolean equals(Object o) { return o instanceof TagKey<?> t && t.location.equals(location); }
    public int hashCode() { return location.hashCode(); }
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
