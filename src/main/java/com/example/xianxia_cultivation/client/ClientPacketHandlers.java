/*
 * Static entry points that pass decoded clientbound packet contents on to client-side stores and
 * effect systems. Cultivation sync goes to the cultivation cache, and damage numbers and
 * advancement effects go to their effect lists. Shake and dao-gain calls go to their displays, and
 * the talent roll call shows a character creation screen.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.client.effect.ClientAdvancementEffects;
import com.example.xianxia_cultivation.client.hud.ClientDaoGainNotification;
import com.example.xianxia_cultivation.client.screen.CharacterCreationScreen;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.example.xianxia_cultivation.network.ClientboundDamageNumberPacket;
import com.example.xianxia_cultivation.network.CultivationSyncPacket;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandlers {
    /**
     * The private constructor keeps this a static-only holder.
     */
    private ClientPacketHandlers() {
    }

    public static void applyCultivationSync(CultivationSyncPacket packet) {
        ClientCultivationCache.apply(packet);
    }

    public static void addDamageNumber(ClientboundDamageNumberPacket packet) {
        ClientDamageNumbers.add(packet);
    }

    public static void addAdvancementEffect(ClientboundAdvancementEffectPacket packet) {
        ClientAdvancementEffects.add(packet);
    }

    public static void startSuppressionShake(int durationTicks, float magnitude) {
        ClientAdvancementEffects.startSuppressionShake(durationTicks, magnitude);
    }

    public static void showDaoGain(double amount) {
        ClientDaoGainNotification.show(amount);
    }

    /**
     * Builds a fresh CharacterCreationScreen on every call, so nothing carries over from an
     * earlier opening.
     */
    public static void openTalentRollScreen() {
        Minecraft.m_91087_().m_91152_(new CharacterCreationScreen());
    }
}
