/*
 * Turns a cultivator's realm, stage and trait into additive modifiers on the player's attribute
 * instances, each stored under a fixed UUID. All public apply entry points funnel into the
 * five-argument applyRealmStageModifiers, which takes one of three routes: the named-stage realm
 * path, the Qi Condensation formulas, or a reset that removes the modifiers.
 * applyEffectiveModifiers feeds it the simulated realm and stage, then adds the mission health
 * modifier and pulls current health down to the new maximum. The numeric helpers are pure, and
 * speed, damage and defense accumulate across realms. Every write goes through apply, which
 * removes the old modifier by id before adding, so repeated calls replace instead of stacking.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class CultivationAttributes {
    /**
     * Fixed ids let apply and removeModifier find the modifier written by an earlier call and
     * replace or remove it, instead of adding a second copy.
     */
    public static final UUID HEALTH_MODIFIER_ID = UUID.fromString("0e68d1c0-b9e3-42d1-bf4d-8454ef49896d");
    public static final UUID DAMAGE_MODIFIER_ID = UUID.fromString("0dcc6b3d-344f-47ec-9f87-b2d8373f98a6");
    public static final UUID SPEED_MODIFIER_ID = UUID.fromString("44a2fb78-b87b-4361-a1b8-70473949b411");
    public static final UUID DEFENSE_BONUS_MODIFIER_ID = UUID.fromString("8ec7a5e6-5fe5-4c3f-995f-27cb43f466e9");
    public static final UUID DEFENSE_TRAIT_MODIFIER_ID = UUID.fromString("2a92fd2c-f270-483f-8c90-af36a442f88b");
    /**
     * Mission health has its own id on the same attribute as HEALTH_MODIFIER_ID, so the two
     * modifiers add together and rewriting one leaves the other in place.
     */
    public static final UUID MISSION_HEALTH_MODIFIER_ID = UUID.fromString("bd59f6d5-0e76-4916-a377-4315788c6418");

    /**
     * healthBonus returns targetMaxHealth minus this value. targetMaxHealth returns this value
     * itself for MORTAL or null realms.
     */
    private static final double VANILLA_PLAYER_HEALTH = 20.0D;
    /**
     * targetMaxHealth starts from this value, adds HEALTH_PER_LEVEL per power rank, then applies
     * the realm multiplier.
     */
    private static final double CULTIVATOR_BASE_HEALTH = 100.0D;
    private static final double HEALTH_PER_LEVEL = 5.0D;

    private static final double FOUNDATION_DAMAGE_PER_STAGE = 0.60D;

    private static final double FOUNDATION_REALM_HEALTH_BONUS = 24.0D;
    private static final double FOUNDATION_STAGE_HEALTH_BONUS = 3.0D;
    private static final double FOUNDATION_SPEED_PER_STAGE = 0.001D;
    private static final double CORE_FORMATION_REALM_HEALTH_BONUS = 30.0D;
    private static final double CORE_FORMATION_STAGE_HEALTH_BONUS = 2.0D;
    private static final double CORE_FORMATION_REALM_DAMAGE_BONUS = 4.0D;
    private static final double CORE_FORMATION_STAGE_DAMAGE_BONUS = 0.5D;
    private static final double CORE_FORMATION_REALM_SPEED_BONUS = 0.15D;
    private static final double CORE_FORMATION_STAGE_SPEED_BONUS = 0.01D;
    private static final double NASCENT_SOUL_REALM_HEALTH_BONUS = 40.0D;
    private static final double NASCENT_SOUL_STAGE_HEALTH_BONUS = 4.0D;
    private static final double NASCENT_SOUL_REALM_DAMAGE_BONUS = 6.0D;
    private static final double NASCENT_SOUL_STAGE_DAMAGE_BONUS = 0.8D;
    private static final double NASCENT_SOUL_REALM_SPEED_BONUS = 0.03D;
    private static final double NASCENT_SOUL_STAGE_SPEED_BONUS = 0.004D;
    private static final double SOUL_FORMATION_REALM_HEALTH_BONUS = 55.0D;
    private static final double SOUL_FORMATION_STAGE_HEALTH_BONUS = 5.0D;
    private static final double SOUL_FORMATION_REALM_DAMAGE_BONUS = 8.0D;
    private static final double SOUL_FORMATION_STAGE_DAMAGE_BONUS = 1.0D;
    private static final double SOUL_FORMATION_REALM_SPEED_BONUS = 0.04D;
    private static final double SOUL_FORMATION_STAGE_SPEED_BONUS = 0.004D;

    private CultivationAttributes() {}

    /**
     * Applies the Qi Condensation health, attack damage and movement speed modifiers for the given stage.
     */
    public static void applyStageModifiers(Player player, int qiCondensationStage) {
        applyRealmStageModifiers(player, CultivationRealm.QI_CONDENSATION, qiCondensationStage);
    }

    /**
     * Applies the realm/stage modifiers using the default trait.
     */
    public static void applyRealmStageModifiers(Player player, CultivationRealm realm, int stage) {
        applyRealmStageModifiers(player, realm, stage, CultivationTrait.DISCIPLINADO);
    }

    public static void applyRealmStageModifiers(Player player, CultivationRealm realm, int stage, CultivationTrait trait) {
        // The defense bonus is derived from realm and stage through defenseBonusForRealmStage, not
        // read from stored data.
        applyRealmStageModifiers(player, realm, stage, trait, defenseBonusForRealmStage(realm, stage));
    }

    public static void applyRealmStageModifiers(Player player, CultivationRealm realm, int stage, CultivationTrait trait, double defenseBonus) {
        CultivationTrait resolvedTrait = trait == null ? CultivationTrait.DISCIPLINADO : trait;

        // Named-stage realms are routed first. A null realm fails this check and the next one, so
        // it is reset the same way as MORTAL.
        if (realm != null && realm.hasNamedStages()) {
            applyNamedStageRealmModifiers(player, realm, stage, resolvedTrait, defenseBonus);
            return;
        }

        // Any realm that is neither named-stage nor Qi Condensation has all three modifiers
        // removed, because apply with 0.0 removes and adds nothing.
        if (realm != CultivationRealm.QI_CONDENSATION) {
            apply(player.m_21051_(Attributes.f_22276_), HEALTH_MODIFIER_ID, "Cultivation health", 0.0D);
            apply(player.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER_ID, "Cultivation attack damage", 0.0D);
            apply(player.m_21051_(Attributes.f_22279_), SPEED_MODIFIER_ID, "Cultivation movement speed", 0.0D);
            clearLegacyDefenseAttributeModifiers(player);
            return;
        }

        // Qi stages clamp to 0..15. Speed grows 0.005 per stage, so stage 10 adds 0.05, and stage
        // 20 is treated as 15 for 0.075.
        int clampedStage = Math.max(0, Math.min(15, stage));
        apply(player.m_21051_(Attributes.f_22276_), HEALTH_MODIFIER_ID, "Qi Condensation health", healthBonus(realm, clampedStage, resolvedTrait));
        apply(player.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER_ID, "Qi Condensation attack damage", attackBonus(realm, clampedStage, resolvedTrait));
        apply(player.m_21051_(Attributes.f_22279_), SPEED_MODIFIER_ID, "Qi Condensation movement speed", clampedStage * 0.005D);
        clearLegacyDefenseAttributeModifiers(player);
    }

    public static void applyEffectiveModifiers(Player player, ICultivationData data) {
        // recalculateDefenseBonus runs before getDefenseBonus is read, so the value passed on
        // matches the current data.
        data.recalculateDefenseBonus();
        applyRealmStageModifiers(player,
                data.getSimulatedRealm(),
                data.getSimulatedStage(),
                data.getTrait(),
                data.getDefenseBonus());
        // Mission health is written after the cultivation health modifier, under its own id. A
        // bonus of zero or less leaves no mission modifier.
        apply(player.m_21051_(Attributes.f_22276_), MISSION_HEALTH_MODIFIER_ID, "Mission max health", data.getMissionHealthBonus());
        // When the new modifiers drop m_21233_() below m_21223_(), m_21153_ sets it back to that
        // value. A raised m_21233_() leaves m_21223_() as it is.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    public static double attackBonus(CultivationRealm realm, int stage) {
        return attackBonus(realm, stage, CultivationTrait.DISCIPLINADO);
    }

    /**
     * Qi Condensation scales linearly with the stage; named realms start from a base value,
     * add the cumulative bonus of the realms below and the bonus within the current realm.
     * The result is scaled by the trait's damage multiplier.
     */
    public static double attackBonus(CultivationRealm realm, int stage, CultivationTrait trait) {
        CultivationTrait resolvedTrait = trait == null ? CultivationTrait.DISCIPLINADO : trait;

        if (realm == CultivationRealm.QI_CONDENSATION) {
            // The stage clamps to 0..15, so stage 10 gives 10 × 0.20 = 2.0 times the trait
            // multiplier, and a negative stage gives 0.
            return Math.max(0, Math.min(15, stage)) * 0.20D * resolvedTrait.getDamageMultiplier();
        }

        if (realm != null && realm.hasNamedStages()) {
            // Every named realm adds 0.60 per clamped stage on top of the base 5.0, not only
            // Foundation. For example, Core Formation stage 3 with 5.5 from below gives 5.0 + 1.8
            // + 5.5 + (4.0 + 2 × 0.5) = 17.3 before the multiplier.
            double damage = 5.0D
                    + Math.max(1, Math.min(4, stage)) * FOUNDATION_DAMAGE_PER_STAGE
                    + namedRealmDamageBefore(realm)
                    + namedRealmDamageWithin(realm, stage);
            return damage * resolvedTrait.getDamageMultiplier();
        }

        // Null and MORTAL get no damage bonus.
        return 0.0D;
    }

    private static double namedRealmDamageBefore(CultivationRealm realm) {
        // Cumulative bonus from the realms below this one.
        double damage = 0.0D;
        // These checks depend on getCommandId ranking the realms. A realm ranked above all three
        // thresholds collects 5.5 + 8.4 + 11.0 = 24.9, and Foundation Establishment itself
        // collects nothing here.
        if (realm.getCommandId() > CultivationRealm.FOUNDATION_ESTABLISHMENT.getCommandId()) damage += 5.5D;
        if (realm.getCommandId() > CultivationRealm.CORE_FORMATION.getCommandId()) damage += 8.4D;
        if (realm.getCommandId() > CultivationRealm.NASCENT_SOUL.getCommandId()) damage += 11.0D;
        return damage;
    }

    private static double namedRealmDamageWithin(CultivationRealm realm, int stage) {
        // Stage 1 earns only the realm's unlock bonus, and each further stage up to 4 adds the
        // per-stage bonus. For example, Nascent Soul stage 4 gives 6.0 + 3 × 0.8 = 8.4.
        int clampedStage = Math.max(1, Math.min(4, stage));
        return switch (realm) {
            case MORTAL, QI_CONDENSATION -> 0.0D;
            case FOUNDATION_ESTABLISHMENT -> 0.0D;
            case CORE_FORMATION -> CORE_FORMATION_REALM_DAMAGE_BONUS + Math.max(0, clampedStage - 1) * CORE_FORMATION_STAGE_DAMAGE_BONUS;
            case NASCENT_SOUL -> NASCENT_SOUL_REALM_DAMAGE_BONUS + Math.max(0, clampedStage - 1) * NASCENT_SOUL_STAGE_DAMAGE_BONUS;
            case SOUL_FORMATION -> SOUL_FORMATION_REALM_DAMAGE_BONUS + Math.max(0, clampedStage - 1) * SOUL_FORMATION_STAGE_DAMAGE_BONUS;
        };
    }

    public static double healthBonus(CultivationRealm realm, int stage, CultivationTrait trait) {
        // Bonus sobre a vida vanilla do player. Trait e defesa nao entram na formula.
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return 0.0D;
        }

        // A target at or below 20 gives 0, which makes apply remove the health modifier.
        return Math.max(0.0D, targetMaxHealth(realm, stage) - VANILLA_PLAYER_HEALTH);
    }

    /**
     * Max health from the global power rank, scaled by a per-realm multiplier.
     */
    public static double targetMaxHealth(CultivationRealm realm, int stage) {
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return VANILLA_PLAYER_HEALTH;
        }

        // powerRank comes from CultivationRealm. A rank of 10 in Foundation Establishment gives
        // (100 + 50) × 1.5 = 225, so healthBonus returns 205.
        int globalLevel = CultivationRealm.powerRank(realm, stage);
        return (CULTIVATOR_BASE_HEALTH + globalLevel * HEALTH_PER_LEVEL) * realmHealthMultiplier(realm);
    }

    /**
     * targetMaxHealth returns early for MORTAL, so the 0.20 case is not reached from there. It
     * still has to exist because the switch has no default.
     */
    private static double realmHealthMultiplier(CultivationRealm realm) {
        return switch (realm) {
            case MORTAL -> 0.20D;
            case QI_CONDENSATION -> 1.00D;
            case FOUNDATION_ESTABLISHMENT -> 1.50D;
            case CORE_FORMATION -> 2.50D;
            case NASCENT_SOUL -> 4.00D;
            case SOUL_FORMATION -> 6.00D;
        };
    }

    /**
     * Default defense bonus for a realm/stage: linear within Qi Condensation, then a fixed
     * unlock bonus per named realm plus a per-stage growth, accumulated up to the given realm.
     */
    public static double defenseBonusForRealmStage(CultivationRealm realm, int stage) {
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return 0.0D;
        }
        if (realm == CultivationRealm.QI_CONDENSATION) {
            // The stage clamps to 0..15 at 0.03 each, so the Qi peak is 0.45, the starting point
            // for the named realms below.
            return Math.max(0, Math.min(15, stage)) * 0.03D;
        }

        // Named realms continue from the Qi Condensation peak.
        double defense = 15 * 0.03D;
        // values() is walked in declaration order. Every named realm declared before the target
        // adds its full amount, and the loop returns at the target.
        for (CultivationRealm current : CultivationRealm.values()) {
            if (current == CultivationRealm.MORTAL || current == CultivationRealm.QI_CONDENSATION) {
                continue;
            }

            defense += 2.0D;
            // The target realm counts its stages beyond the first, capped at its max stage, while
            // each earlier realm counts all but its first. With max stage 4, Foundation adds 2.0 +
            // 0.3, and Core stage 2 adds 2.0 + 0.1, for a total of 0.45 + 2.3 + 2.1 = 4.85.
            int stagesInThisRealm = current == realm
                    ? Math.max(0, Math.min(current.getMaxStage(), stage) - 1)
                    : Math.max(0, current.getMaxStage() - 1);
            defense += stagesInThisRealm * 0.1D;

            if (current == realm) {
                return defense;
            }
        }
        return defense;
    }

    private static void applyNamedStageRealmModifiers(Player player, CultivationRealm realm, int stage, CultivationTrait trait, double defenseBonus) {
        // Stage 0 is treated as 1 and stage 9 as 4. The same clamped stage feeds health, damage
        // and speed.
        int clampedStage = Math.max(1, Math.min(4, stage));
        // healthBonus ignores the trait, while attackBonus scales by its damage multiplier.
        double health = healthBonus(realm, clampedStage, trait);
        double damage = attackBonus(realm, clampedStage, trait);
        double speed = speedBonus(realm, clampedStage);

        apply(player.m_21051_(Attributes.f_22276_), HEALTH_MODIFIER_ID, "Cultivation health", health);
        apply(player.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER_ID, "Cultivation attack damage", damage);
        apply(player.m_21051_(Attributes.f_22279_), SPEED_MODIFIER_ID, "Cultivation movement speed", speed);
        clearLegacyDefenseAttributeModifiers(player);
    }

    private static double foundationHealthBonus(int stage, CultivationTrait trait) {
        // Usa a mesma curva principal de vida.
        return healthBonus(CultivationRealm.FOUNDATION_ESTABLISHMENT, stage, trait);
    }


    private static double speedBonus(CultivationRealm realm, int stage) {
        int clampedStage = Math.max(1, Math.min(4, stage));
        if (realm == CultivationRealm.FOUNDATION_ESTABLISHMENT) {
            // Foundation starts at 80 × 0.001 and adds 0.001 per stage, so stage 1 gives 0.081 and
            // the peak at stage 4 is 0.084.
            return FOUNDATION_SPEED_PER_STAGE * 80.0D + clampedStage * FOUNDATION_SPEED_PER_STAGE;
        }
        if (realm == CultivationRealm.CORE_FORMATION) {
            // Core Formation starts at the Foundation peak of 0.084, adds 0.15, then 0.01 per
            // stage beyond the first, so stage 4 gives 0.264.
            double foundationPeakSpeed = FOUNDATION_SPEED_PER_STAGE * 80.0D + 4 * FOUNDATION_SPEED_PER_STAGE;
            return foundationPeakSpeed + CORE_FORMATION_REALM_SPEED_BONUS + Math.max(0, clampedStage - 1) * CORE_FORMATION_STAGE_SPEED_BONUS;
        }
        if (realm == CultivationRealm.NASCENT_SOUL) {
            // Nascent Soul starts at the Core peak of 0.264 and adds 0.03, giving 0.294 at stage
            // 1, plus 0.004 per extra stage up to 0.306.
            double corePeakSpeed = FOUNDATION_SPEED_PER_STAGE * 80.0D + 4 * FOUNDATION_SPEED_PER_STAGE
                    + CORE_FORMATION_REALM_SPEED_BONUS + 3 * CORE_FORMATION_STAGE_SPEED_BONUS;
            return corePeakSpeed + NASCENT_SOUL_REALM_SPEED_BONUS + Math.max(0, clampedStage - 1) * NASCENT_SOUL_STAGE_SPEED_BONUS;
        }
        if (realm == CultivationRealm.SOUL_FORMATION) {
            // Soul Formation starts at the Nascent peak of 0.306 and adds 0.04, giving 0.346 at
            // stage 1 and 0.358 at stage 4.
            double nascentPeakSpeed = FOUNDATION_SPEED_PER_STAGE * 80.0D + 4 * FOUNDATION_SPEED_PER_STAGE
                    + CORE_FORMATION_REALM_SPEED_BONUS + 3 * CORE_FORMATION_STAGE_SPEED_BONUS
                    + NASCENT_SOUL_REALM_SPEED_BONUS + 3 * NASCENT_SOUL_STAGE_SPEED_BONUS;
            return nascentPeakSpeed + SOUL_FORMATION_REALM_SPEED_BONUS + Math.max(0, clampedStage - 1) * SOUL_FORMATION_STAGE_SPEED_BONUS;
        }
        // Any other realm gets no speed bonus.
        return 0.0D;
    }

    private static void clearLegacyDefenseAttributeModifiers(Player player) {
        // Compatibility cleanup only: removes old armor/toughness modifiers, adds none.
        removeModifier(player.m_21051_(Attributes.f_22284_), DEFENSE_BONUS_MODIFIER_ID);
        removeModifier(player.m_21051_(Attributes.f_22284_), DEFENSE_TRAIT_MODIFIER_ID);
        removeModifier(player.m_21051_(Attributes.f_22285_), DEFENSE_BONUS_MODIFIER_ID);
        removeModifier(player.m_21051_(Attributes.f_22285_), DEFENSE_TRAIT_MODIFIER_ID);
    }

    /**
     * A null attribute instance is skipped, so the cleanup never fails when an attribute is
     * absent.
     */
    private static void removeModifier(AttributeInstance attribute, UUID id) {
        if (attribute != null) {
            attribute.m_22120_(id);
        }
    }

    private static void apply(AttributeInstance attribute, UUID id, String name, double amount) {
        if (attribute == null) {
            return;
        }

        // Removing before adding keeps at most one modifier per id across repeated calls. An
        // amount of zero or less only removes, which leaves the attribute without this bonus.
        attribute.m_22120_(id);
        if (amount > 0.0D) {
            attribute.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void applyMultiplier(AttributeInstance attribute, UUID id, String name, double multiplier) {
        if (attribute == null) {
            return;
        }

        attribute.m_22120_(id);
        // The multiplier becomes a MULTIPLY_TOTAL amount relative to 1: 1.25 stores 0.25, 0.8
        // stores −0.2, and exactly 1.0 stores nothing after the removal.
        double amount = multiplier - 1.0D;
        if (amount != 0.0D) {
            attribute.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

}
