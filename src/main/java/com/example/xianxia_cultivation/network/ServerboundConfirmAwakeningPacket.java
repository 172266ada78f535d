/*
 * Sends the aura color the client chose to the server to confirm awakening. The enum travels by a
 * paired write and read that take its class, and on the game thread the server passes the value to
 * CommonForgeEvents.confirmAwakening.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client confirms its awakening with the chosen aura color.
 */
public record ServerboundConfirmAwakeningPacket(AuraColor auraColor) {
    public static void encode(ServerboundConfirmAwakeningPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.auraColor);
    }

    public static ServerboundConfirmAwakeningPacket decode(FriendlyByteBuf buf) {
        // The enum class is needed to turn the written value back into an AuraColor constant.
        return new ServerboundConfirmAwakeningPacket(buf.m_130066_(AuraColor.class));
    }

    public static void handle(ServerboundConfirmAwakeningPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            CommonForgeEvents.confirmAwakening(player, msg.auraColor);
        });
        context.setPacketHandled(true);
    }
}
