/*
 * Declares the mod's nine key mappings under one key category, builds each translation key from
 * its short name, and exposes the gather key's down state to the tick handler.
 */
package com.example.xianxia_cultivation.client;

import net.minecraft.client.KeyMapping;

/**
 * The mod's key mappings, registered and acted on by ClientEvents. Defaults are GLFW key codes
 * (letters equal their upper-case ASCII code). The sect key is not in the HUD list.
 */
public final class ClientKeyMappings {
    public static final KeyMapping GATHER_QI = key("gather_qi", 'R');
    public static final KeyMapping BREAKTHROUGH = key("breakthrough", 'B');
    public static final KeyMapping CULTIVATION_MENU = key("cultivation_menu", 'K');
    public static final KeyMapping SKILLS_MENU = key("skills_menu", 'J');
    public static final KeyMapping OPEN_QUESTS = key("open_quests", 'U');
    public static final KeyMapping QI_SENSE = key("qi_sense", 'I');
    public static final KeyMapping CONCEAL_POWER = key("conceal_power", 'Z');
    public static final KeyMapping AURA_SUPPRESSION = key("aura_suppression", 'N');
    public static final KeyMapping SECT_MENU = key("sect_menu", 'O');

    private ClientKeyMappings() {
    }

    /**
     * Example: key("breakthrough", 'B') gives the translation key
     * key.xianxia_cultivation.breakthrough with default code 66.
     */
    private static KeyMapping key(String name, int keyCode) {
        return new KeyMapping("key.xianxia_cultivation." + name, keyCode, "key.categories.xianxia_cultivation");
    }

    /**
     * Returns a fresh array on each call, so a caller that changes it alters no other caller's
     * list.
     */
    public static KeyMapping[] hudKeyMappings() {
        return new KeyMapping[]{GATHER_QI, BREAKTHROUGH, CULTIVATION_MENU, SKILLS_MENU, OPEN_QUESTS, QI_SENSE,
                CONCEAL_POWER, AURA_SUPPRESSION};
    }

    /**
     * Must list every mapping, because both registration and the per-tick click drain iterate it.
     */
    public static KeyMapping[] all() {
        return new KeyMapping[]{GATHER_QI, BREAKTHROUGH, CULTIVATION_MENU, SKILLS_MENU, OPEN_QUESTS, QI_SENSE,
                CONCEAL_POWER, AURA_SUPPRESSION, SECT_MENU};
    }

    public static boolean isGatherQiDown() {
        return GATHER_QI.m_90857_();
    }
}
