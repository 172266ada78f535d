// Stand-in for Minecraft's Biomes: only what this mod calls, written from its calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four keys exist here, while the game's Biomes declares one for every vanilla biome.
 */
public final class Biomes {
    private static final ResourceKey<Registry<Biome>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_48176_ = key("sunflower_plains");
    public static final ResourceKey<Biome> f_48207_ = key("swamp");
    public static final ResourceKey<Biome> f_220595_ = key("mangrove_swamp");

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
