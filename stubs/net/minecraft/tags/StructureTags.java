// Stand-in for Minecraft's StructureTags: the tag constants this mod uses, with vanilla-like ids.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private static final ResourceKey<Registry<Structure>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/structure"));
    public static final TagKey<Structure> f_215889_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("village"));
}
