// Stand-in for Minecraft's BiomeTags: the tag constants this mod uses, with vanilla-like ids.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    private static final ResourceKey<Registry<Biome>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    public static final TagKey<Biome> f_207606_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("is_mountain"));
}
