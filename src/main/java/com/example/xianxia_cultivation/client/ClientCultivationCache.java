/*
 * Keeps the client's copy of each player's cultivation data, keyed by player UUID and built from
 * CultivationSyncPacket messages. apply turns a packet into an immutable CultivationSnapshot held
 * in a static map. It then copies the same values into that player's capability when the entity is
 * loaded. Readers use get or local, which fall back to the shared MORTAL snapshot for players
 * never synced, and the snapshot's display methods read the simulated realm and stage.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.network.CultivationSyncPacket;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class ClientCultivationCache {

    /**
     * Plain HashMap with no locking. Each sync replaces the player's previous snapshot, and
     * nothing in this class removes entries.
     */
    private static final Map<UUID, CultivationSnapshot> SNAPSHOTS = new HashMap<>();

    private ClientCultivationCache() {
    }

    public static void apply(CultivationSyncPacket packet) {
        // Arguments are positional and must follow the record's component order exactly. A swapped
        // pair of same-typed values, such as qi and maxQi, would compile but store the wrong
        // fields.
        SNAPSHOTS.put(packet.playerId(), new CultivationSnapshot(
                packet.realm(),
                packet.cultivationStage(),
                packet.simulatedRealm(),
                packet.simulatedStage(),
                packet.talent(),
                packet.trait(),
                packet.auraColor(),
                packet.firstName(),
                packet.surname(),
                packet.currentSect(),
                packet.sectRank(),
                packet.defenseMultiplier(),
                packet.defenseBonus(),
                packet.missionHealthBonus(),
                packet.missionDefenseBonus(),
                packet.talentRolled(),
                packet.remainingRerolls(),
                packet.currentQuestId(),
                packet.activeMainQuestIndex(),
                packet.questQiProgress(),
                packet.questStatus(),
                packet.missionData(),
                packet.pendingReward(),
                packet.qi(),
                packet.maxQi(),
                packet.qiRegen(),
                packet.permanentQiGainMultiplier(),
                packet.temporaryQiGainMultiplier(),
                packet.temporaryQiGainMultiplierTicks(),
                packet.realmProgress(),
                packet.realmProgressRequired(),
                packet.daoComprehension(),
                packet.stamina(),
                packet.maxStamina(),
                packet.meditationTicks(),
                packet.meditating(),
                packet.flightEnabled(),
                packet.hasQiFist(),
                packet.qiFistActive(),
                packet.qiFistLevel(),
                packet.qiFistXp()
        ));

        // The snapshot is stored first, so readers see the new values even when the capability
        // update below finds no level or no entity for this UUID.
        applyToClientCapability(packet);
    }

    /**
     * Mirrors the packet into the entity's own capability, so code reading the capability, such as
     * the aura colour lookup in ClientAuraParticles, matches the cache. It does nothing when the
     * level is absent, the UUID matches no player, or the capability is missing.
     */
    private static void applyToClientCapability(CultivationSyncPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Player player = minecraft.f_91073_.m_46003_(packet.playerId());
        if (player == null) {
            return;
        }

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setRealm(packet.realm());
            data.setCultivationStage(packet.cultivationStage());
            data.setSimulatedCultivation(packet.simulatedRealm(), packet.simulatedStage());
            data.setTalent(packet.talent());
            data.setTrait(packet.trait());
            data.setAuraColor(packet.auraColor());
            data.setFirstName(packet.firstName());
            data.setSurname(packet.surname());
            data.setCurrentSect(packet.currentSect());
            data.setSectRank(packet.sectRank());
            data.setDefenseMultiplier(packet.defenseMultiplier());
            data.setDefenseBonus(packet.defenseBonus());
            data.setMissionHealthBonus(packet.missionHealthBonus());
            data.setMissionDefenseBonus(packet.missionDefenseBonus());
            data.setTalentRolled(packet.talentRolled());
            data.setRemainingRerolls(packet.remainingRerolls());
            data.setCurrentQuestId(packet.currentQuestId());
            data.setActiveMainQuestIndex(packet.activeMainQuestIndex());
            data.setQuestQiProgress(packet.questQiProgress());
            data.setQuestStatus(packet.questStatus());
            data.setMissionData(packet.missionData());
            data.setPendingReward(packet.pendingReward());
            // Each limit (maxQi, realmProgressRequired, maxStamina) is written before the value it
            // bounds, so a setter that compares the value with its limit sees the new limit. Keep
            // that pairing when adding fields.
            data.setMaxQi(packet.maxQi());
            data.setQi(packet.qi());
            data.setQiRegen(packet.qiRegen());
            data.setPermanentQiGainMultiplier(packet.permanentQiGainMultiplier());
            data.setTemporaryQiGainMultiplier(packet.temporaryQiGainMultiplier());
            data.setTemporaryQiGainMultiplierTicks(packet.temporaryQiGainMultiplierTicks());
            data.setRealmProgressRequired(packet.realmProgressRequired());
            data.setRealmProgress(packet.realmProgress());
            data.setDaoComprehension(packet.daoComprehension());
            data.setMaxStamina(packet.maxStamina());
            data.setStamina(packet.stamina());
            data.setMeditationTicks(packet.meditationTicks());
            data.setMeditating(packet.meditating());
            data.setFlightEnabled(packet.flightEnabled());
            data.setHasQiFist(packet.hasQiFist());
            data.setQiFistLevel(packet.qiFistLevel());
            data.setQiFistXp(packet.qiFistXp());
            // qiFistActive is set last, after hasQiFist, level and XP are already in place.
            data.setQiFistActive(packet.qiFistActive());
        });
    }

    public static CultivationSnapshot get(Player player) {
        // A player with no received packet gets MORTAL rather than null, and its isCultivator is
        // false.
        return SNAPSHOTS.getOrDefault(player.m_20148_(), CultivationSnapshot.MORTAL);
    }

    public static CultivationSnapshot local() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns MORTAL while the client has no local player, so callers need no null check.
        if (minecraft.f_91074_ == null) {
            return CultivationSnapshot.MORTAL;
        }
        return get(minecraft.f_91074_);
    }

    /**
     * Immutable copy of one sync packet; its components match the packet accessors one to one.
     */
    public record CultivationSnapshot(
            CultivationRealm realm,
            int cultivationStage,
            CultivationRealm simulatedRealm,
            int simulatedStage,
            CultivationTalent talent,
            CultivationTrait trait,
            AuraColor auraColor,
            String firstName,
            String surname,
            String currentSect,
            SectRank sectRank,
            double defenseMultiplier,
            double defenseBonus,
            double missionHealthBonus,
            double missionDefenseBonus,
            boolean talentRolled,
            int remainingRerolls,
            int currentQuestId,
            int activeMainQuestIndex,
            int questQiProgress,
            int questStatus,
            CompoundTag missionData,
            PendingReward pendingReward,
            int qi,
            int maxQi,
            double qiRegen,
            double permanentQiGainMultiplier,
            double temporaryQiGainMultiplier,
            int temporaryQiGainMultiplierTicks,
            int realmProgress,
            int realmProgressRequired,
            double daoComprehension,
            int stamina,
            int maxStamina,
            int meditationTicks,
            boolean meditating,
            boolean flightEnabled,
            boolean hasQiFist,
            boolean qiFistActive,
            int qiFistLevel,
            int qiFistXp
    ) {
        /**
         * Defaults for unsynced players: real and simulated realm MORTAL at stage 0, talent
         * MORTAL, trait DISCIPLINADO, GRAY aura, rank and pending reward NONE, and multipliers of
         * 1.0. Quest id is 1, realm progress required is 1000, max stamina is 100, flight is true
         * and Qi Fist level is 1. Everything else is zero, empty or false.
         */
        public static final CultivationSnapshot MORTAL = new CultivationSnapshot(
                CultivationRealm.MORTAL,
                0,
                CultivationRealm.MORTAL,
                0,
                CultivationTalent.MORTAL,
                CultivationTrait.DISCIPLINADO,
                AuraColor.GRAY,
                "",
                "",
                "",
                SectRank.NONE,
                1.0D,
                0.0D,
                0.0D,
                0.0D,
                false,
                0,
                1,
                0,
                0,
                0,
                new CompoundTag(),
                PendingReward.NONE,
                0,
                0,
                0.0D,
                1.0D,
                1.0D,
                0,
                0,
                1000,
                0.0D,
                0,
                100,
                0,
                false,
                true,
                false,
                false,
                1,
                0
        );

        /**
         * Uses the simulated realm, not the real one, so a snapshot with a non-MORTAL realm but
         * simulatedRealm MORTAL counts as a non-cultivator and gets no aura.
         */
        public boolean isCultivator() {
            return this.displayRealm() != CultivationRealm.MORTAL;
        }

        /**
         * realm and cultivationStage stay in the snapshot, but these display accessors use only
         * the simulated fields.
         */
        public CultivationRealm displayRealm() {
            return this.simulatedRealm;
        }

        public int displayStage() {
            return this.simulatedStage;
        }

        /**
         * For example, meditating false with meditationTicks 3 still counts as meditating.
         */
        public boolean isMeditating() {
            return this.meditating || this.meditationTicks > 0;
        }
    }
}
