/*
 * Packs a player's full cultivation state into one server-to-client packet. from reads every field
 * out of ICultivationData, encode writes them in component order, decode rebuilds the record, and
 * handle passes it to ClientPacketHandlers.applyCultivationSync on the client. The wire format is
 * purely positional, so the component list, encode and decode must give fields in identical order
 * and type; inserting a field in only one place shifts every later read. Mission data travels as a
 * raw compound tag and the pending reward as its own serialized compound.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Components are listed in wire order. decode passes its reads straight into this constructor and
 * relies on Java evaluating arguments left to right.
 */
public record CultivationSyncPacket(
        UUID playerId,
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
        int qiFistXp) {
    public static CultivationSyncPacket from(ServerPlayer player, ICultivationData data) {
        // Runs before any getter, so the quest fields read below reflect the state after
        // initialize has worked on the same data object.
        CultivationQuestManager.initialize(data);
        return new CultivationSyncPacket(player.m_20148_(), data.getRealm(), data.getCultivationStage(),
                data.getSimulatedRealm(), data.getSimulatedStage(), data.getTalent(), data.getTrait(), data.getAuraColor(), data.getFirstName(), data.getSurname(),
                data.getCurrentSect(), data.getSectRank(), data.getDefenseMultiplier(), data.getDefenseBonus(), data.getMissionHealthBonus(),
                data.getMissionDefenseBonus(), data.hasRolledTalent(), data.getRemainingRerolls(), data.getCurrentQuestId(),
                data.getActiveMainQuestIndex(), data.getQuestQiProgress(), data.getQuestStatus(), data.getMissionData(),
                data.getPendingReward(), data.getQi(), data.getMaxQi(), data.getQiRegen(), data.getPermanentQiGainMultiplier(),
                data.getTemporaryQiGainMultiplier(), data.getTemporaryQiGainMultiplierTicks(), data.getRealmProgress(),
                data.getRealmProgressRequired(), data.getDaoComprehension(), data.getStamina(), data.getMaxStamina(),
                data.getMeditationTicks(), data.isMeditating(), data.isFlightEnabled(), data.hasQiFist(), data.isQiFistActive(), data.getQiFistLevel(), data.getQiFistXp());
    }

    public static void encode(CultivationSyncPacket message, FriendlyByteBuf buf) {
        // Writes the uuid, then realm and stage fields, then three strings with bounds 24, 24 and
        // 32 that decode repeats, then four doubles for the defense and mission bonuses.
        buf.m_130077_(message.playerId); buf.m_130068_(message.realm); buf.m_130130_(message.cultivationStage); buf.m_130068_(message.simulatedRealm); buf.m_130130_(message.simulatedStage); buf.m_130068_(message.talent); buf.m_130068_(message.trait); buf.m_130068_(message.auraColor); buf.m_130072_(message.firstName, 24); buf.m_130072_(message.surname, 24); buf.m_130072_(message.currentSect, 32); buf.m_130068_(message.sectRank); buf.writeDouble(message.defenseMultiplier); buf.writeDouble(message.defenseBonus); buf.writeDouble(message.missionHealthBonus); buf.writeDouble(message.missionDefenseBonus);
        // Writes the talent flag, then five ints: rerolls, current quest id, active main quest
        // index, quest qi progress and quest status.
        buf.writeBoolean(message.talentRolled); buf.m_130130_(message.remainingRerolls); buf.m_130130_(message.currentQuestId); buf.m_130130_(message.activeMainQuestIndex); buf.m_130130_(message.questQiProgress); buf.m_130130_(message.questStatus);
        // Both values go out as compounds. The reward passes through PendingReward.serialize so
        // decode can rebuild it with deserialize, which yields NONE for an unreadable type.
        buf.m_130079_(message.missionData); buf.m_130079_(message.pendingReward.serialize());
        // Writes the qi, progress, stamina and meditation values, then four flags and the two qi
        // fist numbers that close the packet; decode ends with the same two reads.
        buf.m_130130_(message.qi); buf.m_130130_(message.maxQi); buf.writeDouble(message.qiRegen); buf.writeDouble(message.permanentQiGainMultiplier); buf.writeDouble(message.temporaryQiGainMultiplier); buf.m_130130_(message.temporaryQiGainMultiplierTicks); buf.m_130130_(message.realmProgress); buf.m_130130_(message.realmProgressRequired); buf.writeDouble(message.daoComprehension); buf.m_130130_(message.stamina); buf.m_130130_(message.maxStamina); buf.m_130130_(message.meditationTicks); buf.writeBoolean(message.meditating); buf.writeBoolean(message.flightEnabled); buf.writeBoolean(message.hasQiFist); buf.writeBoolean(message.qiFistActive); buf.m_130130_(message.qiFistLevel); buf.m_130130_(message.qiFistXp);
    }

    public static CultivationSyncPacket decode(FriendlyByteBuf buf) {
        // Reads mirror encode one for one: after the talent flag come five int reads, then the two
        // compounds, and the second compound is wrapped in PendingReward.deserialize.
        return new CultivationSyncPacket(buf.m_130259_(), buf.m_130066_(CultivationRealm.class), buf.m_130242_(), buf.m_130066_(CultivationRealm.class), buf.m_130242_(),
                buf.m_130066_(CultivationTalent.class), buf.m_130066_(CultivationTrait.class), buf.m_130066_(AuraColor.class), buf.m_130136_(24), buf.m_130136_(24),
                buf.m_130136_(32), buf.m_130066_(SectRank.class), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130260_(), PendingReward.deserialize(buf.m_130260_()),
                buf.m_130242_(), buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(CultivationSyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work is queued onto the main thread and executed only on the client distribution; the
        // handler class and method are named as strings and reached through
        // ClientPacketReflection.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketReflection.call("com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "applyCultivationSync", new Class<?>[]{CultivationSyncPacket.class}, message)));
        // Set at once, while the queued update runs afterwards.
        context.setPacketHandled(true);
    }
}
