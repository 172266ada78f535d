/*
 * Empty client request to use its realm against nearby players; the server runs
 * RealmSuppressionHandler.trySuppressNearby for the sender on the game thread. No target or range
 * is sent, so the client has no say in either.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.RealmSuppressionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks to suppress the players around it with its realm.
 */
public record ServerboundSuppressionActionPacket() {
    public static void encode(ServerboundSuppressionActionPacket msg, FriendlyByteBuf buf) {
    }

    public static ServerboundSuppressionActionPacket decode(FriendlyByteBuf buf) {
        return new ServerboundSuppressionActionPacket();
    }

    public static void handle(ServerboundSuppressionActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            RealmSuppressionHandler.trySuppressNearby(player);
        });
        context.setPacketHandled(true);
    }
}
