// Stand-in for Minecraft's DamageTypes: the keys this mod names plus those the stand-in's DamageSources use.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/**
 * Damage-type keys, with tag membership from a fixed map.
 */
public final class DamageTypes {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));

    public static final ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    public static final ResourceKey<DamageType> f_268450_ = key("starve");
    public static final ResourceKey<DamageType> f_268441_ = key("drown");
    public static final ResourceKey<DamageType> f_286973_ = key("outside_border");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");

    static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    static final ResourceKey<DamageType> GENERIC = key("generic");
    static final ResourceKey<DamageType> FALL = key("fall");
    static final ResourceKey<DamageType> MAGIC = key("magic");

    /**
     * Unlike the game's data tags, bypasses_armor here lacks drown and starve, and is_fall holds
     * fell_out_of_world and generic_kill instead of fall.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.f_268490_, Set.of(FALL, MAGIC),
            DamageTypeTags.f_268738_, Set.of(f_268724_, f_286979_));

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }

    static boolean hasTag(ResourceKey<DamageType> type, TagKey<DamageType> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(type);
    }
}
