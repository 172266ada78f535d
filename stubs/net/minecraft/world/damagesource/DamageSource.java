// Stand-in for Minecraft's DamageSource: a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Holds a damage type key and two entities; key checks use identity, which relies on ResourceKey
 * interning.
 */
public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable private final Entity direct;
    @Nullable private final Entity causing;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    @Nullable public Entity m_7639_() { return causing; }
    @Nullable public Entity m_7640_() { return direct; }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key; }
    public boolean m_269533_(TagKey<DamageType> tag) { return DamageTypes.hasTag(type, tag); }

    @Override
    public String toString() { return "DamageSource(" + type.m_135782_() + ")"; }
}
