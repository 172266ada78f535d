/*
 * Carries one boolean from client to server that starts (true) or stops (false) the sender's qi
 * gathering. encode and decode move that single value, and once the sender is known handle passes
 * it to CommonForgeEvents.setQiGathering on the game thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks to start or stop gathering qi.
 */
public record ServerboundQiGatheringPacket(boolean gathering) {
    public static void encode(ServerboundQiGatheringPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.gathering);
    }

    public static ServerboundQiGatheringPacket decode(FriendlyByteBuf buf) {
        return new ServerboundQiGatheringPacket(buf.readBoolean());
    }

    public static void handle(ServerboundQiGatheringPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            CommonForgeEvents.setQiGathering(player, msg.gathering);
        });
        context.setPacketHandled(true);
    }
}
