package com.example.xianxia_cultivation.client.damage;

import com.example.xianxia_cultivation.network.ClientboundDamageNumberPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Floating damage numbers, each keeping where the entity was hurt and fading over its 20 ticks of
 * life. They are ticked and drawn (as a HUD layer) by ClientEvents.
 */
public final class ClientDamageNumbers {
    private static final int LIFE_TICKS = 20;
    private static final List<DamageNumber> NUMBERS = new ArrayList<>();

    private ClientDamageNumbers() {
    }

    public static void add(ClientboundDamageNumberPacket packet) {
        NUMBERS.add(new DamageNumber(packet.amount(), packet.x(), packet.y(), packet.critical()));
    }

    public static List<DamageNumber> active() {
        return NUMBERS;
    }

    public static void tick() {
        NUMBERS.forEach(number -> number.age++);
        NUMBERS.removeIf(number -> number.age >= LIFE_TICKS);
    }

    /**
     * Draws each number above the crosshair, moving up with its age. Criticals are gold and end in
     * "!", other hits red.
     */
    public static void render(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        for (DamageNumber number : NUMBERS) {
            String text = number.text();
            int alpha = 255 * (LIFE_TICKS - number.age) / LIFE_TICKS;
            int color = (alpha << 24) | (number.critical ? 0xFFD23C : 0xFF5555);
            graphics.m_280056_(font, text, (screenWidth - font.m_92895_(text)) / 2,
                    screenHeight / 2 - 20 - number.age, color, true);
        }
    }

    public static final class DamageNumber {
        public final float amount;
        public final double x;
        public final double y;
        private final boolean critical;
        private int age;

        DamageNumber(float amount, double x, double y, boolean critical) {
            this.amount = amount;
            this.x = x;
            this.y = y;
            this.critical = critical;
        }

        public String text() {
            return String.format(Locale.ROOT, "%.1f", amount) + (critical ? "!" : "");
        }
    }
}
