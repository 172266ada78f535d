// Stand-in for Minecraft's Mob: goal selectors (stored, not run), target, drop chances, equipment save, spawn finalisation, melee hit.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Goals are registered on both sides here; Minecraft's Mob registers them only when the
        // level is not client side.
        m_8099_();
    }

    protected void m_8099_() {}

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    @Override
    protected float dropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }

    public int m_5792_() { return 4; }

    /** Saves what the mob wears and its drop chances, as Minecraft's mob save does. */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag worn = new CompoundTag(), chances = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Slots go in compounds keyed by slot name, not Minecraft's ArmorItems and HandItems
            // lists, and only chances set by m_21409_ are saved.
            if (!m_6844_(slot).m_41619_()) worn.m_128365_(slot.name(), m_6844_(slot).m_41739_(new CompoundTag()));
            if (dropChances.containsKey(slot)) chances.m_128347_(slot.name(), dropChances.get(slot));
        }
        tag.m_128365_("Equipment", worn);
        tag.m_128365_("DropChances", chances);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        CompoundTag worn = tag.m_128469_("Equipment"), chances = tag.m_128469_("DropChances");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (worn.m_128441_(slot.name())) m_8061_(slot, ItemStack.m_41712_(worn.m_128469_(slot.name())));
            if (chances.m_128441_(slot.name())) dropChances.put(slot, (float) chances.m_128459_(slot.name()));
        }
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // Returns the given data unchanged, with none of Minecraft's follow-range modifier or
        // left-handed roll.
        return spawnData;
    }

    public boolean m_7327_(Entity target) {
        // Just the attack-damage attribute as damage, without Minecraft's enchantment bonus,
        // knockback or fire.
        return target.m_6469_(m_9236_().m_269111_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }
}
