/*
 * Carries a mission id and a yes or no for that mission's trait reward from client to server.
 * encode writes the id and then the flag, decode reads them in that order, and handle forwards
 * both to CultivationQuestManager.resolveTraitReward on the game thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CultivationQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client accepts or declines the trait reward of a mission.
 */
public record ServerboundResolveMissionRewardPacket(int missionId, boolean accept) {
    public static void encode(ServerboundResolveMissionRewardPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.missionId);
        buf.writeBoolean(msg.accept);
    }

    public static ServerboundResolveMissionRewardPacket decode(FriendlyByteBuf buf) {
        return new ServerboundResolveMissionRewardPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(ServerboundResolveMissionRewardPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // true accepts the trait reward and false declines it.
            CultivationQuestManager.resolveTraitReward(player, msg.missionId, msg.accept);
        });
        context.setPacketHandled(true);
    }
}
