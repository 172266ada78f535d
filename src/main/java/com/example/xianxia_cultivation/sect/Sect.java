/*
 * Holds one sect's state: a trimmed name, a level of at least 1, a non-negative qi vault, two
 * one-time buffs paid from that vault, and members mapped to ranks. The unlock methods draw on
 * spendQi with costs from SectManager, and save and load write and rebuild the whole state,
 * including members in their stored order.
 */
package com.example.xianxia_cultivation.sect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class Sect {
    private final String sectName;
    private int level = 1;
    private double sectQiVault;
    private boolean qiRegenBuff;
    private boolean defenseBuff;
    /**
     * Insertion order is kept, so members save and reload in the order they were added; NONE is
     * never stored here through setMember.
     */
    private final Map<UUID, SectRank> members = new LinkedHashMap<>();

    public Sect(String sectName) {
        this.sectName = sectName == null ? "" : sectName.trim();
    }

    public String getSectName() {
        return sectName;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Levels below 1 are raised to 1, e.g. a stored 0 becomes 1.
     */
    public void setLevel(int level) {
        this.level = Math.max(1, level);
    }

    public double getSectQiVault() {
        return sectQiVault;
    }

    /**
     * Negative amounts count as zero, so addQi(-50) on a vault of 100 leaves 100.
     */
    public void addQi(double amount) {
        this.sectQiVault = Math.max(0.0D, sectQiVault + Math.max(0.0D, amount));
    }

    /**
     * Zero, negative or over-balance amounts fail and leave the vault unchanged; spending exactly
     * the balance succeeds and leaves 0.
     */
    public boolean spendQi(double amount) {
        if (amount <= 0.0D || sectQiVault < amount) {
            return false;
        }
        this.sectQiVault -= amount;
        return true;
    }

    /**
     * Returns the internal map itself, so changes made through it skip setMember's checks.
     */
    public Map<UUID, SectRank> getMembers() {
        return members;
    }

    public SectRank getRank(UUID playerId) {
        return members.getOrDefault(playerId, SectRank.NONE);
    }

    /**
     * NONE cannot be stored, so leaving a sect needs removeMember; re-setting a member replaces
     * the rank but keeps its place in the order.
     */
    public void setMember(UUID playerId, SectRank rank) {
        if (playerId == null || rank == null || rank == SectRank.NONE) {
            return;
        }
        members.put(playerId, rank);
    }

    public void removeMember(UUID playerId) {
        if (playerId != null) {
            members.remove(playerId);
        }
    }

    public boolean hasQiRegenBuff() {
        return qiRegenBuff;
    }

    public boolean hasDefenseBuff() {
        return defenseBuff;
    }

    /**
     * The flag is checked first, so an unlocked buff costs nothing again; with 6000 qi this
     * succeeds and leaves 1000, after which unlockDefenseBuff at 7500 fails.
     */
    public boolean unlockQiRegenBuff() {
        if (qiRegenBuff || !spendQi(SectManager.QI_REGEN_BUFF_COST)) {
            return false;
        }
        this.qiRegenBuff = true;
        return true;
    }

    public boolean unlockDefenseBuff() {
        if (defenseBuff || !spendQi(SectManager.DEFENSE_BUFF_COST)) {
            return false;
        }
        this.defenseBuff = true;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("SectName", sectName);
        tag.m_128405_("Level", level);
        tag.m_128347_("SectQiVault", sectQiVault);
        tag.m_128379_("QiRegenBuff", qiRegenBuff);
        tag.m_128379_("DefenseBuff", defenseBuff);

        ListTag memberList = new ListTag();
        members.forEach((uuid, rank) -> {
            CompoundTag memberTag = new CompoundTag();
            memberTag.m_128362_("UUID", uuid);
            memberTag.m_128359_("Rank", rank.name());
            memberList.add(memberTag);
        });
        tag.m_128365_("Members", memberList);
        return tag;
    }

    /**
     * Goes through the constructor and setLevel so the name is trimmed and the level clamped; a
     * negative stored vault becomes 0.
     */
    public static Sect load(CompoundTag tag) {
        Sect sect = new Sect(tag.m_128461_("SectName"));
        sect.setLevel(tag.m_128451_("Level"));
        sect.sectQiVault = Math.max(0.0D, tag.m_128459_("SectQiVault"));
        sect.qiRegenBuff = tag.m_128471_("QiRegenBuff");
        sect.defenseBuff = tag.m_128471_("DefenseBuff");

        // 10 is the NBT compound tag type
        ListTag memberList = tag.m_128437_("Members", 10);
        for (int i = 0; i < memberList.size(); i++) {
            CompoundTag memberTag = memberList.m_128728_(i);
            // Entries without a UUID are skipped, and an unrecognised rank name becomes NONE,
            // which setMember drops.
            if (memberTag.m_128403_("UUID")) {
                sect.setMember(memberTag.m_128342_("UUID"), SectRank.byName(memberTag.m_128461_("Rank")));
            }
        }
        return sect;
    }
}
