/*
 * Hostile mob whose cultivation realm and stage are rolled once when it spawns. They then drive
 * its name, its combat stats and how hard it suppresses players. Realm and stage are saved to NBT,
 * and on load the stats and name are derived from them again. Each server tick counts down a
 * temporary visible name and the "qi fist" state, which melee attacks can switch on. Every 20
 * ticks it applies two debuffs and a screen shake to each nearby player it is targeting, if that
 * player's simulated realm and stage warrant suppression.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.RealmSuppressionHandler;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class WanderingCultivator extends Monster {
    /**
     * RGB dye colour put on every leather robe piece.
     */
    private static final int ROBE_COLOR = 0x111111;
    private static final int SUPPRESSION_CHECK_INTERVAL = 20;
    private static final int QI_FIST_DURATION_TICKS = 80;
    private static final float QI_FIST_ATTACK_CHANCE = 0.25F;
    /**
     * Synced entity data, so clients can read the qi fist flag; registered with a default of false
     * in the data-definition override.
     */
    private static final EntityDataAccessor<Boolean> USING_QI_FIST = SynchedEntityData.m_135353_(WanderingCultivator.class, EntityDataSerializers.f_135035_);
    /**
     * Ticks left before an inspection name is hidden again; set to 60 by showInspectionName.
     */
    public int inspectTimer = 0;

    private CultivationRealm realm = CultivationRealm.QI_CONDENSATION;
    private int stage = 1;
    private int qiFistTicks;

    public WanderingCultivator(EntityType<? extends Monster> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 26.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    /**
     * Spawns only on a non-peaceful level, on a block whose top face is sturdy, with air at the
     * spawn block and the block above, and only while the level reports daytime.
     */
    public static boolean checkWanderingSpawnRules(EntityType<? extends WanderingCultivator> entityType,
            ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return hasValidCultivatorSpawn(level, pos) && level.m_6018_().m_46461_();
    }

    protected static boolean hasValidCultivatorSpawn(ServerLevelAccessor level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return level.m_46791_() != Difficulty.PEACEFUL
                && level.m_8055_(below).m_60783_(level, below, Direction.UP)
                && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    @Override
    public int m_5792_() {
        // Spawn groups hold at most three of these mobs.
        return 3;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.05D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        // The only target goal added here is retaliation, which also alerts other wandering
        // cultivators nearby, so the mob does not hunt players on its own.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(WanderingCultivator.class));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(USING_QI_FIST, false);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, tag);
        // Realm and stage must be rolled first, because equipment, stat scaling and the name all
        // read them.
        randomizeCultivation(level.m_213780_());
        equipBlackRobes();
        applyCultivationScaling();
        refreshDefaultCustomName();
        return result;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All state changes run on the server, and only while the mob is alive.
        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            tickInspectionName();
            tickQiFistState();
            // With a 20-tick interval the suppression check runs once per second.
            if (this.f_19797_ % SUPPRESSION_CHECK_INTERVAL == 0) {
                suppressNearbyPlayers();
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Rolled before every melee hit, so the hit that triggers the state already happens with
        // it active.
        maybeActivateQiFist();
        return super.m_7327_(target);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("CultivationRealm", this.realm.name());
        tag.m_128405_("CultivationStage", this.stage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A mob loaded as Mortal is raised to Qi Condensation, matching the spawn roll, which
        // never yields Mortal.
        this.realm = CultivationRealm.byName(tag.m_128461_("CultivationRealm"));
        if (this.realm == CultivationRealm.MORTAL) {
            this.realm = CultivationRealm.QI_CONDENSATION;
        }
        // The stage is clamped to 1 through the realm's maximum, so a missing tag, which reads 0,
        // becomes stage 1.
        this.stage = Math.max(1, Math.min(this.realm.getMaxStage(), tag.m_128451_("CultivationStage")));
        // Attributes and the default name are reapplied because they derive from realm and stage.
        // The loaded health is kept, and any inspection name is cleared.
        float health = this.m_21223_();
        applyCultivationScaling();
        this.m_21153_(health);
        refreshDefaultCustomName();
    }

    public CultivationRealm getCultivationRealm() {
        return this.realm;
    }

    public int getCultivationStage() {
        return this.stage;
    }

    public boolean isUsingQiFist() {
        return this.f_19804_.m_135370_(USING_QI_FIST);
    }

    public void setUsingQiFist(boolean usingQiFist) {
        this.f_19804_.m_135381_(USING_QI_FIST, usingQiFist);
        // Switching on keeps the larger of the remaining countdown and 80 ticks; switching off
        // zeroes it.
        this.qiFistTicks = usingQiFist ? Math.max(this.qiFistTicks, QI_FIST_DURATION_TICKS) : 0;
    }

    /**
     * Shows the given text above the mob for 60 ticks; afterwards tickInspectionName only hides
     * the name and does not restore the default text.
     */
    public void showInspectionName(Component name) {
        this.m_6593_(name);
        this.m_20340_(true);
        this.inspectTimer = 60;
    }

    private void refreshDefaultCustomName() {
        this.m_6593_(displayName(this.realm, this.stage));
        this.m_20340_(false);
        this.inspectTimer = 0;
    }

    private static Component displayName(CultivationRealm realm, int stage) {
        return Component.m_237115_("entity.xianxia_cultivation.wandering_cultivator")
                .m_7220_(Component.m_237113_(" - "))
                .m_7220_(Component.m_237115_(realm.getTranslationKey()))
                .m_7220_(Component.m_237113_(" " + stage));
    }

    private void tickInspectionName() {
        if (this.inspectTimer > 0) {
            this.inspectTimer--;
            if (this.inspectTimer <= 0) {
                this.m_20340_(false);
            }
        }
    }

    private void tickQiFistState() {
        if (!isUsingQiFist()) {
            return;
        }

        // The state ends at once when the target is gone or dead, without waiting for the
        // countdown.
        if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
            setUsingQiFist(false);
            return;
        }

        this.qiFistTicks--;
        if (this.qiFistTicks <= 0) {
            setUsingQiFist(false);
        }
    }

    /**
     * Only eligible mobs roll. An active state is refreshed to the full 80 ticks on each hit.
     * Otherwise there is a 25% chance per hit (nextFloat below 0.25) to start it.
     */
    private void maybeActivateQiFist() {
        if (!canUseQiFist()) {
            return;
        }
        if (isUsingQiFist()) {
            this.qiFistTicks = QI_FIST_DURATION_TICKS;
            return;
        }
        if (this.m_217043_().m_188501_() >= QI_FIST_ATTACK_CHANCE) {
            return;
        }
        setUsingQiFist(true);
    }

    private boolean canUseQiFist() {
        // Eligible when the realm's command id is above Qi Condensation's, or at stage 5 or higher
        // within any realm.
        return this.realm.getCommandId() > CultivationRealm.QI_CONDENSATION.getCommandId() || this.stage >= 5;
    }

    private void randomizeCultivation(RandomSource random) {
        this.realm = CultivationRealm.byCommandId(randomRealmId(random));
        // Gives a uniform stage from 1 to the realm's maximum; the Math.max guard keeps the
        // nextInt bound at least 1, since a bound of 0 throws.
        this.stage = 1 + random.m_188503_(Math.max(1, this.realm.getMaxStage()));
    }

    private static int randomRealmId(RandomSource random) {
        // A roll in 0..99 maps to: 0-47 Qi Condensation (48%), 48-73 Foundation Establishment
        // (26%), 74-89 Core Formation (16%), 90-97 Nascent Soul (8%), and 98-99 Soul Formation
        // (2%).
        int roll = random.m_188503_(100);
        if (roll < 48) {
            return CultivationRealm.QI_CONDENSATION.getCommandId();
        }
        if (roll < 74) {
            return CultivationRealm.FOUNDATION_ESTABLISHMENT.getCommandId();
        }
        if (roll < 90) {
            return CultivationRealm.CORE_FORMATION.getCommandId();
        }
        if (roll < 98) {
            return CultivationRealm.NASCENT_SOUL.getCommandId();
        }
        return CultivationRealm.SOUL_FORMATION.getCommandId();
    }

    private void equipBlackRobes() {
        this.m_8061_(EquipmentSlot.HEAD, blackLeather(Items.f_42407_));
        this.m_8061_(EquipmentSlot.CHEST, blackLeather(Items.f_42408_));
        this.m_8061_(EquipmentSlot.LEGS, blackLeather(Items.f_42462_));
        this.m_8061_(EquipmentSlot.FEET, blackLeather(Items.f_42463_));
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            // Each armour piece has a 5% chance to drop.
            this.m_21409_(slot, 0.05F);
        }
    }

    private static ItemStack blackLeather(Item item) {
        ItemStack stack = new ItemStack(item);
        // Only items that are dyeable leather get the colour; others are returned undyed.
        if (stack.m_41720_() instanceof DyeableLeatherItem dyeable) {
            dyeable.m_41115_(stack, ROBE_COLOR);
        }
        return stack;
    }

    private void applyCultivationScaling() {
        int rank = CultivationRealm.powerRank(this.realm, this.stage);
        double health = CultivationAttributes.targetMaxHealth(this.realm, this.stage);
        // Attack is 4 plus 0.55 per power rank plus a flat realm bonus; for example, a rank of 10
        // in Core Formation gives 4 + 5.5 + 6 = 15.5.
        double attack = 4.0 + rank * 0.55 + realmAttackBonus(this.realm);
        // Speed rises 0.003 per rank from 0.24 and reaches the 0.34 cap at rank 34 (rank 33 gives
        // 0.339).
        double movement = Math.min(0.34, 0.24 + rank * 0.003);
        // Armour adds 3 per command id above 1 and 0.35 per stage; for example, command id 3 at
        // stage 4 gives 2 + 6 + 1.4 = 9.4.
        double armor = 2.0 + Math.max(0, this.realm.getCommandId() - 1) * 3.0 + this.stage * 0.35;

        // Each attribute is checked for presence before its base value is set, so a missing
        // attribute is skipped rather than throwing.
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(health);
            // Health is filled to the new maximum here, which is why loading restores the saved
            // health afterwards.
            this.m_21153_(this.m_21233_());
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(attack);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(movement);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(armor);
        }
    }

    private static double realmAttackBonus(CultivationRealm realm) {
        return switch (realm) {
            case MORTAL, QI_CONDENSATION -> 0.0;
            case FOUNDATION_ESTABLISHMENT -> 3.0;
            case CORE_FORMATION -> 6.0;
            case NASCENT_SOUL -> 10.0;
            case SOUL_FORMATION -> 15.0;
        };
    }

    private void suppressNearbyPlayers() {
        double radius = RealmSuppressionHandler.suppressionRadius(this.realm, this.stage);
        // Candidates are living players inside the bounding box grown by the realm-based radius,
        // leaving out creative and spectator players.
        List<ServerPlayer> players = this.m_9236_().m_6443_(ServerPlayer.class, this.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_() && !candidate.m_7500_() && !candidate.m_5833_());

        for (ServerPlayer player : players) {
            // Only the player this mob is currently targeting is suppressed; other players in
            // range are skipped.
            if (!isInCombatWith(player)) {
                continue;
            }
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // The comparison uses the player's simulated realm and stage, not their stored
                // ones.
                if (!RealmSuppressionHandler.shouldSuppress(this.realm, this.stage, data.getSimulatedRealm(), data.getSimulatedStage())) {
                    return;
                }
                // Each effect lasts 60 ticks, three times the check interval, so the reapplication
                // every 20 ticks keeps it unbroken while suppression holds.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SUPPRESSION_CHECK_INTERVAL * 3, 5, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, SUPPRESSION_CHECK_INTERVAL * 3, 2, true, false, true));
                // The gap is at least 1 even when the player outranks the mob. Shake strength is
                // 0.45 plus 0.08 per rank of gap, so a gap of 1 gives 0.53 and a gap of 13 reaches
                // the 1.45 cap.
                int rankGap = Math.max(
                        1,
                        CultivationRealm.powerRank(this.realm, this.stage)
                                - CultivationRealm.powerRank(data.getSimulatedRealm(), data.getSimulatedStage()));
                ModNetwork.sendScreenShake(player, 32, Math.min(1.45F, 0.45F + rankGap * 0.08F));
            });
        }

        // Particles appear whenever any player passed the range filter, even if none was actually
        // suppressed.
        if (this.m_9236_() instanceof ServerLevel serverLevel && !players.isEmpty()) {
            serverLevel.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 8, 0.6D, 0.8D, 0.6D, 0.01D);
        }
    }

    private boolean isInCombatWith(ServerPlayer player) {
        return this.m_5448_() == player;
    }
}
