/*
 * Empty client request to roll the sender's talent; the record carries no data, so encode writes
 * nothing and decode returns a new empty record, and the server calls
 * CommonForgeEvents.rollTalentIfAllowed on the game thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks to roll its talent.
 */
public record ServerboundRollTalentPacket() {
    public static void encode(ServerboundRollTalentPacket msg, FriendlyByteBuf buf) {
    }

    public static ServerboundRollTalentPacket decode(FriendlyByteBuf buf) {
        return new ServerboundRollTalentPacket();
    }

    public static void handle(ServerboundRollTalentPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            CommonForgeEvents.rollTalentIfAllowed(player);
        });
        context.setPacketHandled(true);
    }
}
