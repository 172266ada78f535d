/*
 * Defines the twelve talent tiers, each with a tier number, one multiplier shared by the Qi, max
 * Qi, cultivation speed and spiritual XP getters, and a roll weight that shrinks as the tier
 * rises. byName turns stored or typed text back into a tier and accepts some other names as
 * aliases.
 */
package com.example.xianxia_cultivation.capability;

import java.util.Locale;

public enum CultivationTalent {
    MORTAL(1, 1.60D, 3500),
    RUDIMENTAR(2, 1.90D, 2500),
    INFERIOR(3, 2.20D, 1700),
    COMUM(4, 2.50D, 1000),
    ESPIRITUAL(5, 2.90D, 650),
    SUPERIOR(6, 3.40D, 320),
    CELESTIAL(7, 4.00D, 180),
    SAGRADO(8, 4.70D, 90),
    IMPERIAL(9, 5.30D, 45),
    ANCESTRAL(10, 6.00D, 24),
    PRIMORDIAL(11, 6.80D, 14),
    DIVINO(12, 8.00D, 8);

    private final int tier;
    private final double qiMultiplier;
    private final int rollWeight;

    CultivationTalent(int tier, double qiMultiplier, int rollWeight) {
        this.tier = tier;
        this.qiMultiplier = qiMultiplier;
        this.rollWeight = rollWeight;
    }

    public int getTier() {
        return this.tier;
    }

    public double getQiMultiplier() {
        return this.qiMultiplier;
    }

    /**
     * The max Qi, cultivation speed and spiritual XP getters all return the same qiMultiplier, so
     * they cannot differ per talent without new fields.
     */
    public double getMaxQiMultiplier() {
        return this.qiMultiplier;
    }

    public double getCultivationSpeedMultiplier() {
        return this.qiMultiplier;
    }

    public double getSpiritualXpMultiplier() {
        return this.qiMultiplier;
    }

    /**
     * Regen gets only 45% of the bonus above 1.0: DIVINO's 8.00 gives 1 + 7.00 × 0.45 = 4.15, and
     * MORTAL's 1.60 gives 1.27.
     */
    public double getQiRegenMultiplier() {
        return 1.0D + ((this.qiMultiplier - 1.0D) * 0.45D);
    }

    public int getRollWeight() {
        return this.rollWeight;
    }

    public String getTranslationKey() {
        return "cultivation.talent." + this.name().toLowerCase(Locale.ROOT);
    }

    public String getQualityTranslationKey() {
        return "cultivation.talent_quality." + this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The alias names BAD, IMPURO, GOOD and EXCELLENT map first, then any enum name in any case;
     * null, blank and unknown text all give MORTAL.
     */
    public static CultivationTalent byName(String name) {
        if (name == null || name.isBlank()) {
            return MORTAL;
        }
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "BAD" -> MORTAL;
            case "IMPURO" -> RUDIMENTAR;
            case "GOOD" -> ESPIRITUAL;
            case "EXCELLENT" -> CELESTIAL;
            default -> {
                try {
                    yield CultivationTalent.valueOf(name.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    yield MORTAL;
                }
            }
        };
    }
}
