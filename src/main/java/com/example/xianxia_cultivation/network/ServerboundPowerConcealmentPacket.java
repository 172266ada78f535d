/*
 * Sends a signed stage change for the sender's concealed power from client to server, where
 * CommonForgeEvents.adjustPowerConcealment receives it on the game thread. The int is written and
 * read by a matching pair of buffer calls, and this handler does not bound its value.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client moves its concealed power up or down by stageDelta stages.
 */
public record ServerboundPowerConcealmentPacket(int stageDelta) {
    public static void encode(ServerboundPowerConcealmentPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.stageDelta);
    }

    public static ServerboundPowerConcealmentPacket decode(FriendlyByteBuf buf) {
        return new ServerboundPowerConcealmentPacket(buf.m_130242_());
    }

    public static void handle(ServerboundPowerConcealmentPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            CommonForgeEvents.adjustPowerConcealment(player, msg.stageDelta);
        });
        context.setPacketHandled(true);
    }
}
