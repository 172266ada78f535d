package com.example.xianxia_cultivation.client.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Dao gain notices drawn under the quest line. Nothing ticks them, so each one expires by wall
 * clock: fully visible for 3 seconds, then fading out over the last second.
 */
public final class ClientDaoGainNotification {
    private static final long LIFE_MS = 4000L;
    private static final long FADE_MS = 1000L;
    private static final int MAX_SHOWN = 4;
    private static final List<Notice> NOTICES = new ArrayList<>();

    private ClientDaoGainNotification() {
    }

    public static void show(double amount) {
        NOTICES.add(new Notice(amount, System.currentTimeMillis()));
        if (NOTICES.size() > MAX_SHOWN) {
            NOTICES.remove(0);
        }
    }

    /**
     * Draws the live notices from y downward, newest last.
     */
    public static void render(GuiGraphics graphics, Font font, int x, int y) {
        long now = System.currentTimeMillis();
        NOTICES.removeIf(notice -> notice.shownAt + LIFE_MS <= now);
        for (Notice notice : NOTICES) {
            long left = notice.shownAt + LIFE_MS - now;
            int alpha = (int) (255 * Math.min(1.0D, (double) left / FADE_MS));
            Component text = Component.m_237110_("cultivation.hud.dao_gain",
                    String.format(Locale.ROOT, "%.2f", notice.amount));
            graphics.m_280614_(font, text, x, y, (Math.max(alpha, 8) << 24) | 0xE6C86E, true);
            y += font.f_92710_ + 2;
        }
    }

    private record Notice(double amount, long shownAt) {
    }
}
