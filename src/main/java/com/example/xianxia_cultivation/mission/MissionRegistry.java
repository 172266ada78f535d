/*
 * Defines the fixed catalogue of missions as a static list and offers lookups over it by id and by
 * position among main quests. Main missions use ids 1 to 10 and secondary ones use ids 101 to 110.
 * Each is built through the same factory, so every entry starts LOCKED, automatic and not
 * NPC-locked, with title and description keys derived from a short key. Loading the class also
 * registers the two trait reward ids used by main missions 4 and 8.
 */
package com.example.xianxia_cultivation.mission;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;

import java.util.List;
import java.util.Optional;

public final class MissionRegistry {
    /**
     * Each reward carries its own mission's id as missionId, which PendingReward.isEmpty needs to
     * be positive. The three Math.min targets cap a stage goal at the realm's stage count, so a
     * realm with 8 stages would give mission 3 a target of 8 instead of 10.
     */
    public static final List<Mission> MISSIONS = List.of(
            main(1, "awakening_qi", 5, reward(PendingReward.Type.QI, "qi", 500, 1)),
            main(2, "initial_breakthrough", 1, reward(PendingReward.Type.HEALTH, "max_health", 10, 2)),
            main(3, "consolidation", Math.min(10, CultivationRealm.FOUNDATION_ESTABLISHMENT.getMaxStage()), reward(PendingReward.Type.DEFENSE, "defense", 1, 3)),
            main(4, "path_of_core", 1, reward(PendingReward.Type.TRAIT, "celestial_pride", 1, 4)),
            main(5, "power_accumulation", 10_000, reward(PendingReward.Type.HEALTH, "max_health", 15, 5)),
            main(6, "path_of_spirit", 1, reward(PendingReward.Type.DEFENSE, "defense", 2, 6)),
            main(7, "resonance", Math.min(5, CultivationRealm.NASCENT_SOUL.getMaxStage()), reward(PendingReward.Type.QI, "qi", 5000, 7)),
            main(8, "soul_forging", 1, reward(PendingReward.Type.TRAIT, "ruthless_heart", 1, 8)),
            main(9, "spiritual_olympus", Math.min(10, CultivationRealm.SOUL_FORMATION.getMaxStage()), reward(PendingReward.Type.HEALTH, "max_health", 25, 9)),
            main(10, "final_ascension", 1, reward(PendingReward.Type.QI, "qi", 10_000, 10)),
            secondary(101, "basic_survival", 32, reward(PendingReward.Type.ITEM, "minecraft:iron_ingot", 10, 101)),
            secondary(102, "essence_hunter", 5, reward(PendingReward.Type.QI, "qi", 1_000, 102)),
            secondary(103, "master_blacksmith", 24, reward(PendingReward.Type.DEFENSE, "defense", 1, 103)),
            secondary(104, "taming_nature", 20, reward(PendingReward.Type.ITEM, "minecraft:golden_apple", 5, 104)),
            secondary(105, "explorer", 1, reward(PendingReward.Type.QI, "qi", 1_500, 105)),
            secondary(106, "guardian", 10, reward(PendingReward.Type.HEALTH, "max_health", 20, 106)),
            secondary(107, "alchemist", 10, reward(PendingReward.Type.DEFENSE, "defense", 2, 107)),
            secondary(108, "raw_power", 1, reward(PendingReward.Type.QI, "qi", 800, 108)),
            secondary(109, "ruthless_duelist", 10, reward(PendingReward.Type.QI, "qi", 3_000, 109)),
            secondary(110, "traveler", 2, reward(PendingReward.Type.ITEM, "minecraft:enchanted_golden_apple", 1, 110)));

    /**
     * Must stay declared after MISSIONS, because static fields initialise in textual order and
     * this stream reads that list. It keeps declaration order, so index 0 is mission 1.
     */
    public static final List<Mission> MAIN_QUESTS = MISSIONS.stream()
            .filter(mission -> mission.type() == MissionType.MAIN)
            .toList();

    static {
        // Maps the TRAIT reward ids of missions 4 and 8 to traits; this runs only when the class
        // is first initialised.
        TraitRewardRegistry.register("celestial_pride", CultivationTrait.ORGULHO_CELESTIAL);
        TraitRewardRegistry.register("ruthless_heart", CultivationTrait.CORACAO_IMPLACAVEL);
    }

    private MissionRegistry() {
    }

    public static Optional<Mission> byId(int id) {
        return MISSIONS.stream().filter(mission -> mission.id() == id).findFirst();
    }

    public static Optional<Mission> mainAtIndex(int index) {
        // Out-of-range indices, including the -1 returned by mainQuestIndex, give an empty
        // Optional rather than throwing.
        return index >= 0 && index < MAIN_QUESTS.size() ? Optional.of(MAIN_QUESTS.get(index)) : Optional.empty();
    }

    /**
     * Linear scan returning the position within MAIN_QUESTS, so id 4 gives 3; secondary or unknown
     * ids give -1.
     */
    public static int mainQuestIndex(int missionId) {
        for (int index = 0; index < MAIN_QUESTS.size(); index++) {
            if (MAIN_QUESTS.get(index).id() == missionId) {
                return index;
            }
        }
        return -1;
    }

    private static Mission main(int id, String key, int target, PendingReward reward) {
        return mission(id, key, MissionType.MAIN, target, reward);
    }

    private static Mission secondary(int id, String key, int target, PendingReward reward) {
        return mission(id, key, MissionType.SECONDARY, target, reward);
    }

    private static Mission mission(int id, String key, MissionType type, int target, PendingReward reward) {
        // Builds keys such as mission.xianxia_cultivation.explorer.title and .description from the
        // short key.
        return new Mission(id, "mission.xianxia_cultivation." + key + ".title", type,
                "mission.xianxia_cultivation." + key + ".description", MissionStatus.LOCKED,
                Mission.StartMode.AUTOMATIC, target, reward, false);
    }

    private static PendingReward reward(PendingReward.Type type, String rewardId, int amount, int missionId) {
        return new PendingReward(type, rewardId, amount, missionId);
    }
}
