package com.example.xianxia_cultivation.client.damage;

import com.example.xianxia_cultivation.network.ClientboundDamageNumberPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Floating damage numbers. Each one starts where the entity was hurt, rises 0.02 blocks a tick and
 * fades over its 20 ticks of life. They are ticked and drawn (as a HUD layer) by ClientEvents.
 */
public final class ClientDamageNumbers {
    public static final int LIFE_TICKS = 20;
    private static final double RISE_PER_TICK = 0.02D;
    private static final List<DamageNumber> NUMBERS = new ArrayList<>();

    private ClientDamageNumbers() {
    }

    public static void add(ClientboundDamageNumberPacket packet) {
        NUMBERS.add(new DamageNumber(packet.amount(), packet.x(), packet.y(), packet.z(), packet.critical()));
    }

    public static List<DamageNumber> active() {
        return Collections.unmodifiableList(NUMBERS);
    }

    public static void tick() {
        for (DamageNumber number : NUMBERS) {
            number.age++;
            number.y += RISE_PER_TICK;
        }
        NUMBERS.removeIf(number -> number.age >= LIFE_TICKS);
    }

    /**
     * Draws each number above the crosshair, moving up with its age. Criticals are gold and end in
     * "!", other hits red.
     */
    public static void render(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        for (DamageNumber number : NUMBERS) {
            String text = number.text();
            int alpha = Math.max(8, 255 * (LIFE_TICKS - number.age) / LIFE_TICKS);
            int color = (alpha << 24) | (number.critical ? 0xFFD23C : 0xFF5555);
            graphics.m_280056_(font, text, (screenWidth - font.m_92895_(text)) / 2,
                    screenHeight / 2 - 20 - number.age, color, true);
        }
    }

    public static final class DamageNumber {
        public final float amount;
        public final double x;
        public double y;
        public final double z;
        public final boolean critical;
        public int age;

        DamageNumber(float amount, double x, double y, double z, boolean critical) {
            this.amount = amount;
            this.x = x;
            this.y = y;
            this.z = z;
            this.critical = critical;
        }

        public String text() {
            return String.format(Locale.ROOT, "%.1f", amount) + (critical ? "!" : "");
        }
    }
}
