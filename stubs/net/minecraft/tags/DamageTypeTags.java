// Stand-in for Minecraft's DamageTypeTags: the tag constants this mod uses, with vanilla-like ids.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Two damage-type tags; their members are fixed in DamageTypes, not loaded from data.
 */
public final class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));
    public static final TagKey<DamageType> f_268490_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("bypasses_armor"));
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("is_fall"));
}
