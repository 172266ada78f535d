/*
 * Applies realm suppression around a server player. trySuppressNearby searches a box whose radius
 * grows with the attacker's simulated realm and stage, keeps the players and wandering cultivators
 * the attacker outranks per shouldSuppress, then charges qi for the whole batch through
 * spendSuppressionQi. Only after a successful charge does each target receive two timed effects,
 * plus a screen shake for players or a motion stop and particles for cultivators. A failed charge
 * strips those effects from the selected targets instead. Fractional qi owed is carried between
 * calls in a static per-attacker debt map.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class RealmSuppressionHandler {
    private static final int BASE_RADIUS = 10;
    private static final int RADIUS_PER_ADVANCEMENT = 3;
    /**
     * Caps the radius at 20 blocks no matter how far the realm and stage push the linear formula
     * in suppressionRadius.
     */
    private static final double MAX_SUPPRESSION_RADIUS = 20.0;
    private static final int MAX_STAGES_PER_REALM_FOR_RADIUS = 15;
    private static final int SUPPRESSION_EFFECT_TICKS = 60;
    /**
     * Charged once per suppressed target on every call that suppresses something, so four targets
     * cost exactly one whole qi per call.
     */
    private static final double QI_COST_PER_TARGET_PER_TICK = 0.25;
    /**
     * Keyed by attacker UUID and holding the fractional qi not yet paid. After every put the
     * stored value lies in [0, 1), because a whole unit is paid as soon as one is owed.
     */
    private static final Map<UUID, Double> SUPPRESSION_QI_DEBT = new HashMap<>();

    private RealmSuppressionHandler() {
    }

    /**
     * All work happens inside the capability callback, so an attacker without cultivation data
     * does nothing. A MORTAL simulated realm also exits before any search or qi charge.
     */
    public static void trySuppressNearby(ServerPlayer attacker) {
        attacker.getCapability(CultivationProvider.CULTIVATION).ifPresent(attackerData -> {
            if (attackerData.getSimulatedRealm() == CultivationRealm.MORTAL) {
                return;
            }

            double radius = suppressionRadius(attackerData);
            AABB area = attacker.m_20191_().m_82400_(radius);

            // Excludes the attacker and keeps only ServerPlayers that pass the m_6084_ check.
            // Their capability is read later, in the loop.
            List<Player> targets = attacker.m_9236_().m_6443_(
                    Player.class,
                    area,
                    candidate -> candidate instanceof ServerPlayer && candidate != attacker && candidate.m_6084_()
            );
            // Cultivators expose their realm and stage directly rather than through the
            // capability.
            List<WanderingCultivator> wanderingCultivators = attacker.m_9236_().m_6443_(
                    WanderingCultivator.class,
                    area,
                    candidate -> candidate.m_6084_()
            );

            List<ServerPlayer> suppressedTargets = new ArrayList<>();
            // A target player without cultivation data is skipped silently and never counts toward
            // the qi cost.
            for (Player target : targets) {
                if (target instanceof ServerPlayer targetPlayer) {
                    targetPlayer.getCapability(CultivationProvider.CULTIVATION).ifPresent(targetData -> {
                        if (shouldSuppress(attackerData, targetData)) {
                            suppressedTargets.add(targetPlayer);
                        }
                    });
                }
            }

            List<WanderingCultivator> suppressedCultivators = new ArrayList<>();
            for (WanderingCultivator cultivator : wanderingCultivators) {
                if (shouldSuppress(
                        attackerData.getSimulatedRealm(),
                        attackerData.getSimulatedStage(),
                        cultivator.getCultivationRealm(),
                        cultivator.getCultivationStage())) {
                    suppressedCultivators.add(cultivator);
                }
            }

            int suppressedCount = suppressedTargets.size() + suppressedCultivators.size();
            // With nothing to suppress, no qi is charged and the stored debt is left untouched.
            if (suppressedCount <= 0) {
                return;
            }
            // A failed payment removes both effect types from everyone selected this call. Effects
            // left by earlier successful calls then end at once instead of running out their 60
            // ticks.
            if (!spendSuppressionQi(attacker, attackerData, suppressedCount)) {
                clearSuppressionDebuffs(suppressedTargets);
                clearCultivatorSuppressionDebuffs(suppressedCultivators);
                return;
            }

            // The target's capability is looked up again here because the list only kept the
            // player, not the data.
            for (ServerPlayer targetPlayer : suppressedTargets) {
                targetPlayer.getCapability(CultivationProvider.CULTIVATION).ifPresent(targetData -> {
                    applySuppression(attackerData, targetData, targetPlayer);
                });
            }
            for (WanderingCultivator cultivator : suppressedCultivators) {
                applySuppressionToCultivator(attacker, cultivator);
            }
        });
    }

    private static double suppressionRadius(ICultivationData data) {
        return suppressionRadius(data.getSimulatedRealm(), data.getSimulatedStage());
    }

    /**
     * Each realm counts as 15 stages, and stages below zero are treated as zero. For example,
     * realm id 1 at stage 2 gives 10 + 2*3 = 16, and stage 4 gives 22, capped to 20. Realm id 2 at
     * stage 0 already gives 10 + 15*3 = 55, capped to 20. Realm id 0 yields a negative advancement
     * count, which clamps to 0, so the radius is 10.
     */
    public static double suppressionRadius(CultivationRealm realm, int stage) {
        int realmId = Math.max(0, realm.getCommandId());
        int resolvedStage = Math.max(0, stage);
        int totalAdvancements = (realmId - 1) * MAX_STAGES_PER_REALM_FOR_RADIUS + resolvedStage;
        return Math.min(MAX_SUPPRESSION_RADIUS, BASE_RADIUS + Math.max(0, totalAdvancements) * RADIUS_PER_ADVANCEMENT);
    }

    private static boolean shouldSuppress(ICultivationData attacker, ICultivationData target) {
        return shouldSuppress(
                attacker.getSimulatedRealm(),
                attacker.getSimulatedStage(),
                target.getSimulatedRealm(),
                target.getSimulatedStage()
        );
    }

    /**
     * A higher realm id always suppresses and a lower one never does. Within the same realm,
     * suppression needs a realm id of at least 2 and a stage lead of three or more. For example,
     * stage 7 against 4 suppresses, but 6 against 4 does not.
     */
    public static boolean shouldSuppress(
            CultivationRealm attackerRealm,
            int attackerStage,
            CultivationRealm targetRealm,
            int targetStage
    ) {
        int attackerRealmId = attackerRealm.getCommandId();
        int targetRealmId = targetRealm.getCommandId();

        // Attackers at realm id 0 or below never suppress anyone, even targets with a negative id.
        if (attackerRealmId <= 0) {
            return false;
        }
        if (attackerRealmId > targetRealmId) {
            return true;
        }
        if (attackerRealmId < targetRealmId) {
            return false;
        }
        // Inside realm id 1, a stage gap alone never suppresses.
        if (attackerRealmId < 2) {
            return false;
        }
        return (attackerStage - targetStage) >= 3;
    }

    private static void applySuppression(ICultivationData attacker, ICultivationData target, ServerPlayer targetPlayer) {
        // Both effects last SUPPRESSION_EFFECT_TICKS, with amplifiers 5 and 2. Cultivators receive
        // the same pair below.
        targetPlayer.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_,
                SUPPRESSION_EFFECT_TICKS,
                5,
                true,
                false,
                true
        ));
        targetPlayer.m_7292_(new MobEffectInstance(
                MobEffects.f_19599_,
                SUPPRESSION_EFFECT_TICKS,
                2,
                true,
                false,
                true
        ));

        // powerRank differences below 1, including a target that outranks the attacker, are raised
        // to 1 so the shake is never weaker than the base.
        int rankGap = Math.max(1,
                CultivationRealm.powerRank(attacker.getSimulatedRealm(), attacker.getSimulatedStage())
                        - CultivationRealm.powerRank(target.getSimulatedRealm(), target.getSimulatedStage()));
        // A gap of 1 gives 0.53 and a gap of 12 gives 1.41. From a gap of 13 onward the value
        // (0.45 + 1.04 = 1.49) is clamped to 1.45.
        float magnitude = Math.min(1.45F, 0.45F + rankGap * 0.08F);
        ModNetwork.sendScreenShake(targetPlayer, 32, magnitude);
    }

    /**
     * With one target the debt grows 0.25, 0.5, 0.75, then 1.0, and only that fourth call pays a
     * whole qi. An attacker with 5 qi then drops to 4, realm progress is set to 4, and the debt
     * returns to 0.
     */
    private static boolean spendSuppressionQi(ServerPlayer attacker, ICultivationData data, int targetCount) {
        if (targetCount <= 0) {
            return true;
        }
        // An attacker with no qi at all loses any accumulated debt and gets the no-qi message. No
        // qi change is made, so nothing is synced.
        if (data.getQi() <= 0) {
            SUPPRESSION_QI_DEBT.remove(attacker.m_20148_());
            attacker.m_5661_(Component.m_237115_("message.xianxia_cultivation.suppression_no_qi"), true);
            return false;
        }

        // Fractional costs accumulate until at least one whole point of qi is owed
        double debt = SUPPRESSION_QI_DEBT.getOrDefault(attacker.m_20148_(), 0.0D) + QI_COST_PER_TARGET_PER_TICK * targetCount;
        int wholeQiCost = (int) Math.floor(debt);
        if (wholeQiCost <= 0) {
            SUPPRESSION_QI_DEBT.put(attacker.m_20148_(), debt);
            return true;
        }

        // When the owed whole amount exceeds the qi left, the remaining qi and realm progress are
        // both zeroed instead of partially paying. Then the debt is cleared and the failure is
        // synced.
        if (data.getQi() < wholeQiCost) {
            data.setQi(0);
            data.setRealmProgress(0);
            SUPPRESSION_QI_DEBT.remove(attacker.m_20148_());
            attacker.m_5661_(Component.m_237115_("message.xianxia_cultivation.suppression_no_qi"), true);
            ModNetwork.syncToTrackingAndSelf(attacker);
            return false;
        }

        data.setQi(data.getQi() - wholeQiCost);
        // Realm progress is kept equal to the qi left after each payment.
        data.setRealmProgress(data.getQi());
        SUPPRESSION_QI_DEBT.put(attacker.m_20148_(), debt - wholeQiCost);
        // Syncing happens only when qi actually changed. The debt-only path above skips it.
        ModNetwork.syncToTrackingAndSelf(attacker);
        return true;
    }

    /**
     * Removes both effect types whatever applied them, not only suppression.
     */
    private static void clearSuppressionDebuffs(List<ServerPlayer> targets) {
        for (ServerPlayer target : targets) {
            target.m_21195_(MobEffects.f_19597_);
            target.m_21195_(MobEffects.f_19599_);
        }
    }

    private static void applySuppressionToCultivator(ServerPlayer attacker, WanderingCultivator cultivator) {
        cultivator.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_,
                SUPPRESSION_EFFECT_TICKS,
                5,
                true,
                false,
                true
        ));
        cultivator.m_7292_(new MobEffectInstance(
                MobEffects.f_19599_,
                SUPPRESSION_EFFECT_TICKS,
                2,
                true,
                false,
                true
        ));
        // Zeroes two motion components and keeps the cultivator's current middle one, so the
        // cultivator stops moving sideways.
        cultivator.m_20334_(0.0, cultivator.m_20184_().f_82480_, 0.0);
        // Particles are spawned only when the attacker's level is a ServerLevel: six of them, one
        // block above the cultivator, with spreads 0.45, 0.65 and 0.45.
        if (attacker.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(
                    ParticleTypes.f_123745_,
                    cultivator.m_20185_(),
                    cultivator.m_20186_() + 1.0,
                    cultivator.m_20189_(),
                    6,
                    0.45,
                    0.65,
                    0.45,
                    0.006
            );
        }
    }

    /**
     * Mirrors clearSuppressionDebuffs for cultivators and likewise removes the two effect types
     * regardless of their source.
     */
    private static void clearCultivatorSuppressionDebuffs(List<WanderingCultivator> targets) {
        for (WanderingCultivator target : targets) {
            target.m_21195_(MobEffects.f_19597_);
            target.m_21195_(MobEffects.f_19599_);
        }
    }
}
