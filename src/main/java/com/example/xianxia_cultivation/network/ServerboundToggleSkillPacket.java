/*
 * Carries a Skill constant from client to server to switch that skill on or off. The enum is
 * written and then decoded with its class, and handle sends FLIGHT to
 * CommonForgeEvents.toggleFlightSkill and QI_FIST to QiFistEvents.toggleQiFistSkill on the game
 * thread.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.common.QiFistEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client switches a skill on or off.
 */
public record ServerboundToggleSkillPacket(Skill skill) {
    public enum Skill { FLIGHT, QI_FIST }

    public static void encode(ServerboundToggleSkillPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.skill);
    }

    public static ServerboundToggleSkillPacket decode(FriendlyByteBuf buf) {
        return new ServerboundToggleSkillPacket(buf.m_130066_(Skill.class));
    }

    public static void handle(ServerboundToggleSkillPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The switch has one arm per constant and no default, so a new Skill with no arm here
            // is decoded but does nothing.
            switch (msg.skill) {
                case FLIGHT -> CommonForgeEvents.toggleFlightSkill(player);
                case QI_FIST -> QiFistEvents.toggleQiFistSkill(player);
            }
        });
        context.setPacketHandled(true);
    }
}
