package com.example.xianxia_cultivation.mission;

import com.example.xianxia_cultivation.capability.CultivationTrait;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Filled by MissionRegistry's static block, which always runs before any reward is resolved.
 */
public final class TraitRewardRegistry {
    private static final Map<String, CultivationTrait> TRAITS = new HashMap<>();

    private TraitRewardRegistry() {
    }

    public static void register(String rewardId, CultivationTrait trait) {
        TRAITS.put(rewardId, trait);
    }

    /**
     * An unknown id gives empty.
     */
    public static Optional<CultivationTrait> resolve(String rewardId) {
        return Optional.ofNullable(TRAITS.get(rewardId));
    }
}
