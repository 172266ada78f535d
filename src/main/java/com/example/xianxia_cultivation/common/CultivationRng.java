/*
 * Rolls a starting talent and trait by weighted chance, and a starting reroll count within fixed
 * bounds, all from a RandomSource the caller supplies.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;

import net.minecraft.util.RandomSource;

public final class CultivationRng {
    public static final int MIN_STARTING_REROLLS = 5;
    public static final int MAX_STARTING_REROLLS = 12;

    private CultivationRng() {
    }

    /**
     * Draws a roll bounded by the summed weights, then subtracts each talent's weight in
     * declaration order until the roll goes negative. With weights 5, 3 and 2 the bound is 10; a
     * roll of 6 becomes 1 and then -2, choosing the second talent.
     */
    public static CultivationTalent rollTalent(RandomSource random) {
        int totalWeight = 0;
        for (CultivationTalent talent : CultivationTalent.values()) {
            totalWeight += talent.getRollWeight();
        }

        int selected = random.m_188503_(totalWeight);
        for (CultivationTalent talent : CultivationTalent.values()) {
            selected -= talent.getRollWeight();
            if (selected < 0) {
                return talent;
            }
        }

        // Returned only if no weight brings the roll below zero.
        return CultivationTalent.MORTAL;
    }

    /**
     * Same weighted pick as rollTalent, over traits.
     */
    public static CultivationTrait rollTrait(RandomSource random) {
        int totalWeight = 0;
        for (CultivationTrait trait : CultivationTrait.values()) {
            totalWeight += trait.getRollWeight();
        }

        int selected = random.m_188503_(totalWeight);
        for (CultivationTrait trait : CultivationTrait.values()) {
            selected -= trait.getRollWeight();
            if (selected < 0) {
                return trait;
            }
        }

        return CultivationTrait.DISCIPLINADO;
    }

    public static int startingRerolls(RandomSource random) {
        // The bound is 12 - 5 + 1 = 8, so rolls 0 to 7 give 5 to 12 rerolls, both limits included.
        return MIN_STARTING_REROLLS + random.m_188503_(MAX_STARTING_REROLLS - MIN_STARTING_REROLLS + 1);
    }
}
