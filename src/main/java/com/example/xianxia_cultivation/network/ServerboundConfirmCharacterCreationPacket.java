/*
 * Carries the first name, surname and aura colour chosen at character creation from client to
 * server. The handler forwards them to CommonForgeEvents.confirmCharacterCreation on the server
 * thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundConfirmCharacterCreationPacket(String firstName, String surname, AuraColor auraColor) {
    /**
     * decode must read the fields in this same order and with the same limits: first name,
     * surname, then the enum.
     */
    public static void encode(ServerboundConfirmCharacterCreationPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.firstName, 24);
        buf.m_130072_(packet.surname, 24);
        buf.m_130068_(packet.auraColor);
    }

    public static ServerboundConfirmCharacterCreationPacket decode(FriendlyByteBuf buf) {
        return new ServerboundConfirmCharacterCreationPacket(
                buf.m_130136_(24),
                buf.m_130136_(24),
                buf.m_130066_(AuraColor.class)
        );
    }

    public static void handle(ServerboundConfirmCharacterCreationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork runs the confirmation on the main server thread. A null sender is ignored,
        // and the packet is marked handled before that work runs.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                CommonForgeEvents.confirmCharacterCreation(player, packet.firstName, packet.surname, packet.auraColor);
            }
        });
        context.setPacketHandled(true);
    }
}
