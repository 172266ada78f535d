/*
 * Estimates the chance that a cultivator's next breakthrough succeeds. targetRealm decides which
 * realm a breakthrough would reach and returns MORTAL when no stage threshold is met. The rate
 * methods treat MORTAL as a certain 1.0 (100). Otherwise they add a per-target base rate, a trait
 * bonus and, on the data path, an external modifier, then clamp the sum to 0.05–0.98. The percent
 * methods round that fraction to an int.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;

public final class BreakthroughChance {
    private BreakthroughChance() {}

    public static double successRate(ICultivationData data) {
        return successRate(data, 0.0D);
    }

    /**
     * Null data gives 0. For example, target CORE_FORMATION (0.70) plus FILHO_DOS_CEUS (+0.05)
     * plus an external 0.10 gives 0.85, while an external −1.0 still clamps up to 0.05.
     */
    public static double successRate(ICultivationData data, double externalModifier) {
        if (data == null) {
            return 0.0D;
        }
        CultivationRealm targetRealm = targetRealm(data);
        if (targetRealm == CultivationRealm.MORTAL) {
            return 1.0D;
        }
        double chance = baseSuccessRate(targetRealm) + traitModifier(data.getTrait()) + externalModifier;
        return Math.max(0.05D, Math.min(0.98D, chance));
    }

    public static int successRatePercent(ICultivationData data) {
        return (int) Math.round(successRate(data) * 100.0D);
    }

    /**
     * Mirrors successRate with no external modifier, so 0.70 + 0.05 returns 75, and a chance above
     * 0.98 returns 98.
     */
    public static int successRatePercent(CultivationRealm realm, int stage, CultivationTrait trait) {
        CultivationRealm targetRealm = targetRealm(realm, stage);
        if (targetRealm == CultivationRealm.MORTAL) {
            return 100;
        }
        double chance = baseSuccessRate(targetRealm) + traitModifier(trait);
        return (int) Math.round(Math.max(0.05D, Math.min(0.98D, chance)) * 100.0D);
    }

    public static CultivationRealm targetRealm(ICultivationData data) {
        if (data == null) {
            return CultivationRealm.MORTAL;
        }
        CultivationRealm realm = data.getRealm();
        // Qi Condensation is due to break through at stage 15. This check comes before the
        // named-stage check, which handles the realms that have named stages.
        if (realm == CultivationRealm.QI_CONDENSATION && data.getCultivationStage() >= 15) {
            return CultivationRealm.FOUNDATION_ESTABLISHMENT;
        }
        // At SOUL_FORMATION's max stage, nextRealm yields MORTAL, so the rate methods report 1.0,
        // exactly as when no breakthrough is due.
        if (realm.hasNamedStages() && data.getCultivationStage() >= realm.getMaxStage()) {
            return nextRealm(realm);
        }
        return CultivationRealm.MORTAL;
    }

    public static CultivationRealm targetRealm(CultivationRealm realm, int stage) {
        if (realm == CultivationRealm.QI_CONDENSATION && stage >= 15) {
            return CultivationRealm.FOUNDATION_ESTABLISHMENT;
        }
        if (realm.hasNamedStages() && stage >= realm.getMaxStage()) {
            return nextRealm(realm);
        }
        return CultivationRealm.MORTAL;
    }

    /**
     * The switch has no default, so it must list every CultivationRealm constant. A new realm
     * needs a case here and in nextRealm.
     */
    private static double baseSuccessRate(CultivationRealm targetRealm) {
        return switch (targetRealm) {
            case MORTAL, QI_CONDENSATION -> 1.00D;
            case FOUNDATION_ESTABLISHMENT -> 0.90D;
            case CORE_FORMATION -> 0.70D;
            case NASCENT_SOUL -> 0.50D;
            case SOUL_FORMATION -> 0.30D;
        };
    }

    /**
     * Only FILHO_DOS_CEUS adds 0.05. Any other trait, including null, adds nothing.
     */
    private static double traitModifier(CultivationTrait trait) {
        return trait == CultivationTrait.FILHO_DOS_CEUS ? 0.05D : 0.0D;
    }

    private static CultivationRealm nextRealm(CultivationRealm realm) {
        return switch (realm) {
            case MORTAL -> CultivationRealm.MORTAL;
            case QI_CONDENSATION -> CultivationRealm.FOUNDATION_ESTABLISHMENT;
            case FOUNDATION_ESTABLISHMENT -> CultivationRealm.CORE_FORMATION;
            case CORE_FORMATION -> CultivationRealm.NASCENT_SOUL;
            case NASCENT_SOUL -> CultivationRealm.SOUL_FORMATION;
            case SOUL_FORMATION -> CultivationRealm.MORTAL;
        };
    }
}
