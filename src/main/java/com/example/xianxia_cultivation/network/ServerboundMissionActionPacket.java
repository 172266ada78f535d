/*
 * Carries a mission id and one of two actions from client to server. encode writes the id and then
 * the action, decode reads them in that order, and handle sends ACCEPT to acceptMission and CLAIM
 * to claimReward in CultivationQuestManager on the game thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CultivationQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client accepts a mission or claims its reward.
 */
public record ServerboundMissionActionPacket(int missionId, Action action) {
    public enum Action { ACCEPT, CLAIM }

    public static void encode(ServerboundMissionActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.missionId);
        buf.m_130068_(msg.action);
    }

    public static ServerboundMissionActionPacket decode(FriendlyByteBuf buf) {
        return new ServerboundMissionActionPacket(buf.m_130242_(), buf.m_130066_(Action.class));
    }

    public static void handle(ServerboundMissionActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The mission id is passed on just as received; this handler makes no check of its
            // own.
            switch (msg.action) {
                case ACCEPT -> CultivationQuestManager.acceptMission(player, msg.missionId);
                case CLAIM -> CultivationQuestManager.claimReward(player, msg.missionId);
            }
        });
        context.setPacketHandled(true);
    }
}
