/*
 * Carries an empty client request to advance to the next stage; on the game thread the server
 * hands the sender to CommonForgeEvents.requestStageBreakthrough, and any ruling on the attempt is
 * made there.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks to break through to the next stage.
 */
public record ServerboundBreakthroughPacket() {
    public static void encode(ServerboundBreakthroughPacket msg, FriendlyByteBuf buf) {
    }

    public static ServerboundBreakthroughPacket decode(FriendlyByteBuf buf) {
        return new ServerboundBreakthroughPacket();
    }

    public static void handle(ServerboundBreakthroughPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sending player there is no one to act for, so the request is dropped.
            if (player == null) return;
            CommonForgeEvents.requestStageBreakthrough(player);
        });
        context.setPacketHandled(true);
    }
}
