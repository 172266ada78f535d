/*
 * Empty client request for its cultivation data; the server answers on the game thread by calling
 * ModNetwork.syncToTrackingAndSelf for the sender.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks for a fresh copy of its cultivation data.
 */
public record ServerboundRequestCultivationSyncPacket() {
    public static void encode(ServerboundRequestCultivationSyncPacket msg, FriendlyByteBuf buf) {
    }

    public static ServerboundRequestCultivationSyncPacket decode(FriendlyByteBuf buf) {
        return new ServerboundRequestCultivationSyncPacket();
    }

    public static void handle(ServerboundRequestCultivationSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Every request from a known sender triggers one sync; nothing here checks state
            // first.
            ModNetwork.syncToTrackingAndSelf(player);
        });
        context.setPacketHandled(true);
    }
}
