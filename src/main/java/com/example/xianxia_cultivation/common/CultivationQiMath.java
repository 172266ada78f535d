/*
 * Computes the qi needed for each realm stage, passive qi regeneration, and the multiplier applied
 * to qi gains, all from the supplied ICultivationData with no shared state. Both regeneration and
 * gains multiply talent, trait, permanent and temporary multipliers, with a null talent or trait
 * falling back to MORTAL and DISCIPLINADO. Regeneration uses the talent's regen multiplier, while
 * gains use its qi multiplier and also apply concealment and an environment factor.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;

public final class CultivationQiMath {
    /**
     * Qi Condensation requirements interpolate between the level 1 and level 14 values, and levels
     * 15 and above use the breakthrough value.
     */
    private static final int QI_CONDENSATION_LEVEL_1_QI = 300;
    private static final int QI_CONDENSATION_LEVEL_14_QI = 2300;
    private static final int QI_CONDENSATION_BREAKTHROUGH_QI = 5000;
    private static final int FOUNDATION_LEVEL_1_QI = 7000;
    private static final int CORE_FORMATION_LEVEL_1_QI = 14000;
    private static final int NASCENT_SOUL_LEVEL_1_QI = 24000;
    private static final int SOUL_FORMATION_LEVEL_1_QI = 44000;

    private CultivationQiMath() {
    }

    public static int modifiedQiGain(ICultivationData data, int baseAmount) {
        return modifiedQiGain(data, baseAmount, 1.0);
    }

    public static int modifiedQiGain(ICultivationData data, int baseAmount, double environmentMultiplier) {
        // Rounds to the nearest integer and never returns less than 1. For example, base 10 with a
        // total multiplier of 1.26 gives 12.6, which rounds to 13, while a zero environment
        // multiplier still yields 1.
        return Math.max(1, (int) Math.round(baseAmount * totalQiMultiplier(data, environmentMultiplier)));
    }

    public static int getRequiredQi(int realmId, int level) {
        return getRequiredQi(CultivationRealm.byCommandId(realmId), level);
    }

    public static int getRequiredQi(CultivationRealm realm, int level) {
        CultivationRealm resolvedRealm = realm == null ? CultivationRealm.MORTAL : realm;
        // A null realm resolves to MORTAL, which costs 0. The level is clamped into 1..max stage
        // of the realm, so 0 or an oversized level maps to the edge stage.
        int clampedLevel = Math.max(1, Math.min(resolvedRealm.getMaxStage(), level));
        return switch (resolvedRealm) {
            case MORTAL -> 0;
            case QI_CONDENSATION -> qiCondensationRequirement(clampedLevel);
            // Each later realm grows linearly from its level 1 base. For example, Foundation
            // Establishment level 3 is 7000 + 2 * 2000 = 11000.
            case FOUNDATION_ESTABLISHMENT -> FOUNDATION_LEVEL_1_QI + (clampedLevel - 1) * 2000;
            case CORE_FORMATION -> CORE_FORMATION_LEVEL_1_QI + (clampedLevel - 1) * 3000;
            case NASCENT_SOUL -> NASCENT_SOUL_LEVEL_1_QI + (clampedLevel - 1) * 6000;
            case SOUL_FORMATION -> SOUL_FORMATION_LEVEL_1_QI + (clampedLevel - 1) * 10000;
        };
    }

    /**
     * For example, level 7 gives 300 + 2000 * 6 / 13.0 = 1223.08, which rounds to 1223.
     */
    private static int qiCondensationRequirement(int level) {
        if (level <= 1) {
            return QI_CONDENSATION_LEVEL_1_QI;
        }
        if (level >= 15) {
            return QI_CONDENSATION_BREAKTHROUGH_QI;
        }
        // Linear interpolation between level 1 and level 14
        return (int) Math.round(QI_CONDENSATION_LEVEL_1_QI
                + (QI_CONDENSATION_LEVEL_14_QI - QI_CONDENSATION_LEVEL_1_QI) * (level - 1) / 13.0);
    }

    public static double qiRegenMultiplier(ICultivationData data) {
        CultivationTalent talent = data.getTalent() == null ? CultivationTalent.MORTAL : data.getTalent();
        CultivationTrait trait = data.getTrait() == null ? CultivationTrait.DISCIPLINADO : data.getTrait();
        return talent.getQiRegenMultiplier()
                * trait.getQiMultiplier()
                * data.getPermanentQiGainMultiplier()
                * data.getTemporaryQiGainMultiplier();
    }

    public static double qiRegen(ICultivationData data) {
        // Mortals regenerate nothing, whatever their multipliers are.
        if (data.getRealm() == CultivationRealm.MORTAL) {
            return 0.0;
        }
        return baseQiRegen(data.getRealm()) * qiRegenMultiplier(data);
    }

    private static double baseQiRegen(CultivationRealm realm) {
        return switch (realm) {
            case MORTAL -> 0.0;
            case QI_CONDENSATION -> 1.0;
            case FOUNDATION_ESTABLISHMENT -> 1.5;
            case CORE_FORMATION -> 2.5;
            case NASCENT_SOUL -> 4.0;
            case SOUL_FORMATION -> 6.0;
        };
    }

    /**
     * A negative environment multiplier is clamped to 0, which zeroes the whole product.
     */
    public static double totalQiMultiplier(ICultivationData data, double environmentMultiplier) {
        CultivationTalent talent = data.getTalent() == null ? CultivationTalent.MORTAL : data.getTalent();
        CultivationTrait trait = data.getTrait() == null ? CultivationTrait.DISCIPLINADO : data.getTrait();
        return talent.getQiMultiplier()
                * trait.getQiMultiplier()
                * data.getPermanentQiGainMultiplier()
                * data.getTemporaryQiGainMultiplier()
                * concealmentQiOutputMultiplier(data)
                * Math.max(0.0, environmentMultiplier);
    }

    // Concealing below the true power rank scales qi output down, to no less than a quarter
    private static double concealmentQiOutputMultiplier(ICultivationData data) {
        int trueRank = CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage());
        int simulatedRank = CultivationRealm.powerRank(data.getSimulatedRealm(), data.getSimulatedStage());
        // A true rank of zero or below returns 1.0 before any division by it. For example, true
        // rank 20 with simulated rank 8 gives 0.4, while a simulated rank of 2 gives 0.1, which is
        // raised to 0.25.
        if (trueRank <= 0 || simulatedRank >= trueRank) {
            return 1.0;
        }
        return Math.max(0.25, (double) simulatedRank / trueRank);
    }
}
