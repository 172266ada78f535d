// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, item use and hurt with Forge's events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        attributes = (supplier != null ? supplier : new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22285_, 0.0)
                .m_22265_()).createInstances();
        health = m_21233_();
    }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.m_22135_();
    }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); }

    public void m_5634_(float amount) {
        // No Forge heal event is posted here, so the amount can't be changed or cancelled as
        // Forge's heal allows.
        if (health > 0.0F) m_21153_(health + amount);
    }

    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !dead && health > 0.0F; }

    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        // A weaker or no-longer effect is refused and any other replaces the old one whole;
        // Minecraft merges into the old instance, keeping a lower-amplifier longer effect hidden
        // behind it, and posts Forge's effect events, none of which happens here.
        if (old != null && (old.m_19564_() > instance.m_19564_()
                || old.m_19564_() == instance.m_19564_() && old.m_19557_() >= instance.m_19557_())) {
            return false;
        }
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** Chance that the stack in this slot drops on death (0 for entities without drop chances). */
    protected float dropChance(EquipmentSlot slot) { return 0.0F; }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    @Nullable public LivingEntity m_21232_() { return lastHurtByMob; }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(e -> !e.tick());
        // Use ends when the counter reaches zero and the item's finish result replaces the hand
        // stack, with none of Forge's use tick or finish events.
        if (m_6117_() && --useItemRemaining <= 0) {
            ItemStack stack = useItem;
            useItem = ItemStack.f_41583_;
            ItemStack result = stack.m_41720_().m_5922_(stack, m_9236_(), this);
            m_8061_(usedHand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, result);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        // The same Forge attack, hurt and damage events run in order, but there are no hurt
        // cooldown ticks, armour, absorption, knockback or totem check as in Minecraft.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        amount = damage.getAmount();
        m_21153_(health - amount);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.f_19797_;
        }
        if (health <= 0.0F) die(source);
        return true;
    }

    private void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // A cancelled death here puts health back up to 1; Forge's die just returns and leaves
            // health as it was.
            if (health <= 0.0F) health = 1.0F;
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        // Only worn items, by their drop chance, become drops; Minecraft also rolls the loot table
        // and drops experience before the drops event.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChance(slot);
            if (!stack.m_41619_() && chance > 0.0F && (chance >= 1.0F || m_217043_().m_188501_() < chance)) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) {
            for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written as a double here, where Minecraft writes health as a float, and no effects or
        // attributes are saved.
        tag.m_128347_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }
}
