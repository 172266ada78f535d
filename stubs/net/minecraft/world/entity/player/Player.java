// Stand-in for Minecraft's Player: profile, inventory, abilities, cooldowns, food, stats, messages shown, attack and tick events.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    /** Plain: times each stat was awarded. */
    public final Map<Stat<?>, Integer> stats = new HashMap<>();
    /** Plain: every message this player was shown, as "kind: text". */
    public final List<String> shown = new ArrayList<>();
    @Nullable public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        if (profile.getId() != null) uuid = profile.getId();
        setPos(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        this.yRot = yRot;
    }

    /** Plain: the player's default attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0);
    }

    /** Plain: records a message shown to this player. */
    public void show(String kind, Component c) {
        shown.add(kind + ": " + c.getString());
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public FoodData m_36324_() { return foodData; }
    /**
     * The main arm is always right, and the player is never a spectator or in creative mode here,
     * while Minecraft reads these from settings and game mode.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public boolean m_5833_() { return false; }
    public boolean m_7500_() { return false; }
    public void m_6885_() {}

    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // Spawns the stack with no pickup delay or throwing motion, unlike Minecraft's drop.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    /**
     * Plain host: this player attacks the target with its attack damage, after Forge's AttackEntityEvent. A falling
     * attacker that isn't sprinting hits critically, as CriticalHitEvent's result allows, for 1.5x.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this))) return;
        // Skips Minecraft's attack-strength, enchantment, knockback and sweep steps, so damage is
        // the plain attribute value.
        boolean falling = f_19789_ > 0.0F && !onGround && !onClimbable && !inWater && !m_21023_(MobEffects.f_19610_) && !riding;
        CriticalHitEvent hit = new CriticalHitEvent(this, target, falling && !sprinting);
        MinecraftForge.EVENT_BUS.post(hit);
        boolean critical = hit.getResult() == Event.Result.ALLOW || hit.getResult() == Event.Result.DEFAULT && hit.isVanillaCritical();
        float damage = (float) m_21133_(Attributes.f_22281_);
        target.m_6469_(m_9236_().m_269111_().m_269075_(this), critical ? damage * 1.5F : damage);
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        // Only cooldowns advance here, while Minecraft's tick also updates food and other player
        // state.
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
