/*
 * Describes a reward owed for a finished mission and converts it to and from an NBT compound under
 * the keys Type, RewardId, Amount and MissionId.
 */
package com.example.xianxia_cultivation.mission;

import net.minecraft.nbt.CompoundTag;

public record PendingReward(Type type, String rewardId, int amount, int missionId) {
    public enum Type { NONE, ITEM, QI, HEALTH, DEFENSE, TRAIT }
    public static final PendingReward NONE = new PendingReward(Type.NONE, "", 0, 0);

    public boolean isEmpty() {
        // A real type with a non-positive mission id still counts as empty.
        return type == Type.NONE || missionId <= 0;
    }

    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Type", type.name());
        tag.m_128359_("RewardId", rewardId);
        tag.m_128405_("Amount", amount);
        tag.m_128405_("MissionId", missionId);
        return tag;
    }

    public static PendingReward deserialize(CompoundTag tag) {
        if (tag == null || tag.m_128456_()) {
            return NONE;
        }
        try {
            // Negative stored numbers are clamped to 0, so a MissionId of -3 loads as 0 and the
            // reward reads as empty. An unknown type name makes valueOf throw, and the method then
            // returns NONE.
            return new PendingReward(Type.valueOf(tag.m_128461_("Type")), tag.m_128461_("RewardId"),
                    Math.max(0, tag.m_128451_("Amount")), Math.max(0, tag.m_128451_("MissionId")));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
