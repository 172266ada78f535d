/*
 * Tells the server which of the two awakening attributes, talent or trait, the client wants
 * rerolled. The RerollType constant is written, then decoded with its class, and is handed to
 * CommonForgeEvents.rerollAwakeningAttribute on the game thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client spends a reroll on its talent or its trait.
 */
public record ServerboundRerollAttributePacket(RerollType type) {
    public enum RerollType { TALENT, TRAIT }

    public static void encode(ServerboundRerollAttributePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.type);
    }

    public static ServerboundRerollAttributePacket decode(FriendlyByteBuf buf) {
        // Decoding needs the enum class to turn the written value back into a RerollType constant.
        return new ServerboundRerollAttributePacket(buf.m_130066_(RerollType.class));
    }

    public static void handle(ServerboundRerollAttributePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            CommonForgeEvents.rerollAwakeningAttribute(player, msg.type);
        });
        context.setPacketHandled(true);
    }
}
