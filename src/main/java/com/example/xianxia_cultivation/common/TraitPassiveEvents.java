/*
 * Forge listeners that turn cultivation traits into combat passives and report damage numbers.
 * Offensive and defensive handlers at HIGH priority rescale LivingDamageEvent amounts by the
 * attacker's or victim's trait. A death handler rewards one trait with healing and qi. A
 * critical-hit listener records the struck entity in a shared static slot, which the
 * LOWEST-priority damage listener reads and clears to flag the number it sends. Every handler
 * returns early when the level's f_46443_ flag is set.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TraitPassiveEvents {
    /**
     * Maps each ASTUTO attacker's UUID to the UUIDs of targets already struck, so the opening
     * bonus fires once per attacker and target pair while the entry exists.
     */
    private static final Map<UUID, Set<UUID>> ASTUTO_OPENING_STRIKES = new ConcurrentHashMap<>();
    /**
     * One slot shared by all players rather than one per attacker.
     */
    private static Entity criticalTarget;

    private TraitPassiveEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void applyOffensiveTraitPassives(LivingDamageEvent event) {
        // Zero or negative damage is left alone, so traits never turn a blocked hit into damage.
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        // The credited attacker must be a ServerPlayer who is a cultivator. The direct entity,
        // such as a projectile, is only consulted for ASTUTO.
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof ServerPlayer attacker)) {
            return;
        }

        attacker.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isCultivator()) {
                return;
            }

            float amount = event.getAmount();
            CultivationTrait trait = data.getTrait();
            // Compares the attacker's real realm (not the simulated one) against the target.
            // Targets that are neither cultivators nor players count as MORTAL.
            if (trait == CultivationTrait.ORGULHO_CELESTIAL && isLowerRealm(data.getRealm(), event.getEntity())) {
                amount *= 1.25F;
            } else if (trait == CultivationTrait.ASTUTO) {
                // The first hit on each target deals 1.5x. Later hits deal 0.9x when struck
                // directly by the attacker and are unchanged when delivered through another
                // entity.
                amount = applyAstutoDamage(attacker, event.getEntity(), event.getSource().m_7640_(), amount);
            } else if (trait == CultivationTrait.CORACAO_IMPLACAVEL) {
                // Adds up to 40% based on the victim's missing health. A target at 5 of 20 health
                // is missing 0.75 of it, so damage is multiplied by 1.30.
                amount *= 1.0F + missingHealthBonus(event.getEntity());
            } else if (trait == CultivationTrait.FILHO_DOS_CEUS) {
                // no damage modifier
            }

            // Written back even when no trait changed it, so the amount passes through unchanged.
            event.setAmount(amount);
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void applyDefensiveTraitPassives(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (!(target instanceof ServerPlayer player)) {
            return;
        }

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Health is read before this hit lands. With 20 max health the 25% reduction applies
            // at 6 health or less.
            if (data.getTrait() == CultivationTrait.CORPO_TIRANICO
                    && player.m_21223_() <= player.m_21233_() * 0.30F) {
                event.setAmount(event.getAmount() * 0.75F);
            }
        });
    }

    /**
     * Lowest priority, so the note follows every other listener's result. Each player attack sets
     * or clears it, and the next damage reads and clears it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void noteCriticalHit(CriticalHitEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            // ALLOW always counts as critical, DENY never does, and DEFAULT falls back to the
            // vanilla critical check.
            boolean critical = event.getResult() == Event.Result.ALLOW
                    || event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical();
            criticalTarget = critical ? event.getTarget() : null;
        }
    }

    /**
     * Lowest priority, so the number shown is the damage left after every other listener.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sendDamageNumber(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // The slot is cleared whether or not it matched, so one critical note can flag at most one
        // damage event. It is cleared even when the amount is zero and no number is sent.
        boolean critical = event.getEntity() == criticalTarget;
        criticalTarget = null;
        if (event.getAmount() > 0.0F) {
            ModNetwork.sendDamageNumber(event.getEntity(), event.getAmount(), critical);
        }
    }

    @SubscribeEvent
    public static void applyKillTraitPassives(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof ServerPlayer killer)) {
            return;
        }

        killer.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Unlike the damage handlers, this does not check isCultivator, only the trait.
            if (data.getTrait() != CultivationTrait.ALMA_DEVORADORA) {
                return;
            }
            // Heals 8% of max health. It then adds 12% of max qi, rounded, with a floor of 1: a
            // max of 50 gives 6, and a max of 4 gives 0.48, rounded to 0, then raised to 1.
            killer.m_5634_(killer.m_21233_() * 0.08F);
            data.setQi(data.getQi() + Math.max(1, (int) Math.round(data.getMaxQi() * 0.12D)));
            ModNetwork.syncToTrackingAndSelf(killer);
        });
    }

    private static float applyAstutoDamage(ServerPlayer attacker, LivingEntity target, Entity directEntity, float amount) {
        // computeIfAbsent with a concurrent key set means the first add for a new target is the
        // only one that returns true.
        Set<UUID> seenTargets = ASTUTO_OPENING_STRIKES.computeIfAbsent(attacker.m_20148_(), ignored -> ConcurrentHashMap.newKeySet());
        if (seenTargets.add(target.m_20148_())) {
            return amount * 1.50F;
        }
        if (directEntity == attacker) {
            return amount * 0.90F;
        }
        return amount;
    }

    private static float missingHealthBonus(LivingEntity target) {
        // Max health is floored at 1 to avoid dividing by zero, and the ratio is clamped to 0..1
        // so overhealed targets add nothing.
        float maxHealth = Math.max(1.0F, target.m_21233_());
        float missingRatio = Math.max(0.0F, Math.min(1.0F, (maxHealth - target.m_21223_()) / maxHealth));
        return missingRatio * 0.40F;
    }

    private static boolean isLowerRealm(CultivationRealm attackerRealm, LivingEntity target) {
        return targetRealm(target).getCommandId() < attackerRealm.getCommandId();
    }

    /**
     * Wandering cultivators report their own realm and players report their capability realm.
     * Players without data and all other entities fall back to MORTAL.
     */
    private static CultivationRealm targetRealm(LivingEntity target) {
        if (target instanceof WanderingCultivator cultivator) {
            return cultivator.getCultivationRealm();
        }
        if (target instanceof ServerPlayer player) {
            return player.getCapability(CultivationProvider.CULTIVATION)
                    .map(ICultivationData::getRealm)
                    .orElse(CultivationRealm.MORTAL);
        }
        return CultivationRealm.MORTAL;
    }
}
