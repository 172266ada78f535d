/*
 * Draws the cultivation HUD each frame from the local player and the ClientCultivationCache
 * snapshot, keeping no state of its own. render returns early when there is no player, when the
 * HUD should be hidden, or when the snapshot is not a cultivator. Otherwise it draws the vitals
 * panel at the top left and then the current-quest line below it. The y value returned by the
 * quest line is where ClientDaoGainNotification draws, so the two stack. If
 * ClientConfig.showKeybindHUD is set, a list of key bindings is drawn at the bottom left.
 */
package com.example.xianxia_cultivation.client.hud;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientKeyMappings;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class CultivationHudOverlay {
    /**
     * Panel and bar sizes are in GUI pixels. Bars start 10 px inside the panel, so a 260 px bar
     * ends at x + 270, which leaves 10 px before the panel's 280 px right edge.
     */
    private static final int PANEL_X = 6;
    private static final int PANEL_Y = 6;
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 96;
    private static final int BAR_WIDTH = 260;
    private static final int BAR_HEIGHT = 7;

    /**
     * Colours are ARGB with alpha in the high byte, so the DD and EE fills are slightly
     * translucent and the FF colours are opaque.
     */
    private static final int BORDER = 0xFF53677F;
    private static final int PANEL_FILL = 0xDD202B3A;
    private static final int PANEL_INNER = 0xDD182536;
    private static final int CYAN = 0xFF36D9FF;
    private static final int WHITE = 0xFFFFFFFF;

    private CultivationHudOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // The player null check must come first, because shouldHideHud reads from the player.
        if (player == null || shouldHideHud(minecraft, player)) {
            return;
        }

        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        if (!data.isCultivator()) {
            return;
        }

        renderVitalsPanel(graphics, minecraft.f_91062_, player, data);
        // A y of 108 places the quest line just below the vitals panel: the panel's outer edge
        // ends at 6 + 96 + 2 = 104, and the quest background starts at 108 - 2 = 106.
        int notificationY = renderQuestOverlay(graphics, minecraft.f_91062_, data, PANEL_X + 2, 108);
        // notificationY is 108 when no quest line is drawn, and otherwise it is the y just below
        // that line.
        ClientDaoGainNotification.render(graphics, minecraft.f_91062_, 10, notificationY);
        if (ClientConfig.showKeybindHUD) {
            renderKeybindHelper(graphics, minecraft.f_91062_, screenHeight);
        }
    }

    /**
     * The HUD is hidden while the chat screen is open or when either of the two flags is true.
     */
    private static boolean shouldHideHud(Minecraft minecraft, Player player) {
        return minecraft.f_91080_ instanceof ChatScreen
                || minecraft.f_91066_.f_92063_
                || player.m_5833_();
    }

    private static void renderVitalsPanel(GuiGraphics graphics, Font font, Player player,
                                          ClientCultivationCache.CultivationSnapshot data) {
        int x = PANEL_X;
        int y = PANEL_Y;
        // The panel is layered from back to front: a dark outline 2 px outside the panel, the
        // panel fill, an inner fill inset by 3 px, then a 1 px border and two cyan corner marks on
        // top.
        graphics.m_280509_(x - 2, y - 2, x + PANEL_WIDTH + 2, y + PANEL_HEIGHT + 2, 0xEE05070A);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, PANEL_FILL);
        graphics.m_280509_(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, PANEL_INNER);
        drawBorder(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, BORDER);
        drawCorner(graphics, x + 4, y + 4, CYAN);
        drawCorner(graphics, x + PANEL_WIDTH - 18, y + PANEL_HEIGHT - 18, CYAN);

        // Rows sit at y + 9, y + 33 and y + 57. Each row is 20 px tall, made of a 10 px label line
        // and a 7 px bar starting 13 px below it, so a 24 px step leaves a 4 px gap between rows.
        int rowY = y + 9;
        renderMetric(graphics, font, x + 10, rowY, 0xFFFF4B4B,
                Component.m_237115_("cultivation.hud.health"),
                formatHealth(player.m_21223_()) + " / " + formatHealth(player.m_21233_()),
                player.m_21223_(), player.m_21233_(), 0xFF321315, 0xFFE93A41);

        rowY += 24;
        // Hunger is drawn against a fixed maximum of 20, both in the text and in the bar.
        renderMetric(graphics, font, x + 10, rowY, 0xFFFFC13A,
                Component.m_237115_("cultivation.hud.hunger"),
                player.m_36324_().m_38702_() + " / 20",
                player.m_36324_().m_38702_(), 20.0F, 0xFF30220D, 0xFFFFC13A);

        rowY += 24;
        // The text shows the raw maxQi value, while the bar uses at least 1 as its maximum so that
        // a zero maxQi cannot divide by zero.
        renderMetric(graphics, font, x + 10, rowY, 0xFF60E7FF,
                Component.m_237115_("cultivation.hud.qi"),
                data.qi() + " / " + data.maxQi(),
                data.qi(), Math.max(1, data.maxQi()), 0xFF0A2638, 0xFF5BE7FF);

        // The realm strip spans y + 77 to y + 92, which fits inside the panel's bottom at y + 96
        // and below the third bar, which ends at y + 77.
        int realmY = y + PANEL_HEIGHT - 19;
        graphics.m_280509_(x + 7, realmY, x + PANEL_WIDTH - 7, realmY + 15, 0xFF07101E);
        graphics.m_280509_(x + 9, realmY + 2, x + PANEL_WIDTH - 9, realmY + 13, 0xAA102843);
        drawBorder(graphics, x + 7, realmY, PANEL_WIDTH - 14, 15, CYAN);
        graphics.m_280614_(font, Component.m_237110_("cultivation.hud.realm", realmLabel(data)),
                x + 13, realmY + 3, WHITE, true);
    }

    /**
     * Draws one metric row: a small coloured square icon, the label, the value text aligned to the
     * right, and a bar beneath with a dark frame, a background and a proportional fill.
     */
    private static void renderMetric(GuiGraphics graphics, Font font, int x, int y, int iconColor,
                                     Component label, String value, float current, float max,
                                     int background, int fill) {
        graphics.m_280509_(x, y, x + 10, y + 10, 0xFF05070A);
        graphics.m_280509_(x + 2, y + 2, x + 8, y + 8, iconColor);
        graphics.m_280614_(font, label, x + 16, y, WHITE, true);

        // The value text ends at x + BAR_WIDTH + 6. For example, with x = 16 and a text 35 px
        // wide, valueX = 16 + 260 - 35 + 6 = 247.
        int valueX = x + BAR_WIDTH - font.m_92895_(value) + 6;
        graphics.m_280056_(font, value, valueX, y, WHITE, true);

        int barY = y + 13;
        graphics.m_280509_(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, 0xFF020408);
        graphics.m_280509_(x + 1, barY + 1, x + BAR_WIDTH - 1, barY + BAR_HEIGHT - 1, background);
        // The fill spans the 258 px inside the bar's frame. The ratio is clamped to the range 0 to
        // 1, and the maximum is floored at 1. For example, current 10 and max 20 give round(258 ×
        // 0.5) = 129 px, while values that are negative or above the maximum give 0 px or 258 px.
        int fillWidth = Math.round((BAR_WIDTH - 2) * Math.min(1.0F, Math.max(0.0F, current / Math.max(1.0F, max))));
        graphics.m_280509_(x + 1, barY + 1, x + 1 + fillWidth, barY + BAR_HEIGHT - 1, fill);
    }

    /**
     * Returns the y where the next HUD element should start, so that elements stack below one
     * another.
     */
    private static int renderQuestOverlay(GuiGraphics graphics, Font font,
                                          ClientCultivationCache.CultivationSnapshot data, int x, int y) {
        Mission mission = MissionRegistry.byId(data.currentQuestId()).orElse(null);
        // If the current quest id has no registered mission, or the mission is completed, nothing
        // is drawn and y comes back unchanged.
        if (mission == null || missionStatus(data, mission.id()) == MissionStatus.COMPLETED) {
            return y;
        }

        Component missionName = Component.m_237115_(mission.titleKey());
        MissionStatus status = missionStatus(data, mission.id());
        // A mission ready to claim shows only its name in green. Any other status shows progress
        // against the target, for example "3/10".
        Component text = status == MissionStatus.READY_TO_CLAIM
                ? Component.m_237110_("quest.xianxia_cultivation.hud.ready", missionName)
                : Component.m_237110_("quest.xianxia_cultivation.hud.current", missionName,
                Component.m_237113_(missionProgress(data, mission.id()) + "/" + mission.target()));
        int color = status == MissionStatus.READY_TO_CLAIM ? 0xFF66FF99 : 0xFFE8FCFF;
        // The background width is the text width plus 10 px of padding, capped at the panel width.
        int hudWidth = Math.min(PANEL_WIDTH, font.m_92852_(text) + 10);
        graphics.m_280509_(x - 2, y - 2, x + hudWidth, y + font.f_92710_ + 4, 0xAA07101E);
        graphics.m_280614_(font, text, x + 2, y, color, true);
        // The background ends at y + fontHeight + 4, so the returned y leaves a 3 px gap below it.
        return y + font.f_92710_ + 7;
    }

    private static void renderKeybindHelper(GuiGraphics graphics, Font font, int screenHeight) {
        KeyMapping[] mappings = ClientKeyMappings.hudKeyMappings();
        int x = 6;
        // Rows are stacked upward from the bottom with a 6 px margin. For example, 8 mappings with
        // a 9 px font start 8 × 11 = 88 px above screenHeight - 6.
        int y = screenHeight - 6 - mappings.length * (font.f_92710_ + 2);
        for (KeyMapping mapping : mappings) {
            Component line = keybindLine(mapping);
            graphics.m_280614_(font, line, x, y, 0x99FFFFFF, true);
            y += font.f_92710_ + 2;
        }
    }

    private static Component keybindLine(KeyMapping mapping) {
        Component key = mapping.m_90863_();
        Component action = keybindAction(mapping);

        // Only CONCEAL_POWER uses the scroll_line format, while every other mapping uses the plain
        // line format.
        if (mapping == ClientKeyMappings.CONCEAL_POWER) {
            return Component.m_237110_("cultivation.hud.keybind.scroll_line", key, action);
        }
        return Component.m_237110_("cultivation.hud.keybind.line", key, action);
    }

    /**
     * Matches by reference against the ClientKeyMappings fields, and any mapping that is not
     * listed falls back to the unknown translation key.
     */
    private static Component keybindAction(KeyMapping mapping) {
        if (mapping == ClientKeyMappings.GATHER_QI) {
            return Component.m_237115_("key.xianxia_cultivation.gather_qi");
        }
        if (mapping == ClientKeyMappings.BREAKTHROUGH) {
            return Component.m_237115_("key.xianxia_cultivation.breakthrough");
        }
        if (mapping == ClientKeyMappings.CULTIVATION_MENU) {
            return Component.m_237115_("key.xianxia_cultivation.cultivation_menu");
        }
        if (mapping == ClientKeyMappings.SKILLS_MENU) {
            return Component.m_237115_("key.xianxia_cultivation.skills_menu");
        }
        if (mapping == ClientKeyMappings.OPEN_QUESTS) {
            return Component.m_237115_("key.cultivator_ascension.open_quests");
        }
        if (mapping == ClientKeyMappings.QI_SENSE) {
            return Component.m_237115_("key.xianxia_cultivation.qi_sense");
        }
        if (mapping == ClientKeyMappings.CONCEAL_POWER) {
            return Component.m_237115_("key.xianxia_cultivation.conceal_power");
        }
        if (mapping == ClientKeyMappings.AURA_SUPPRESSION) {
            return Component.m_237115_("key.xianxia_cultivation.aura_suppression");
        }
        return Component.m_237115_("cultivation.hud.keybind.unknown");
    }

    private static Component realmLabel(ClientCultivationCache.CultivationSnapshot data) {
        // Realms with named stages show a stage name from namedStage, while other realms show the
        // stage number directly.
        if (data.displayRealm().hasNamedStages()) {
            return Component.m_237110_("cultivation.realm_display.foundation",
                    realmName(data.displayRealm()),
                    namedStage(data.displayStage()));
        }
        return Component.m_237110_("cultivation.realm_display.stage", realmName(data.displayRealm()), data.displayStage());
    }

    private static Component realmName(CultivationRealm realm) {
        return Component.m_237115_(realm.getTranslationKey());
    }

    /**
     * Stages 2, 3 and 4 map to mid, late and peak. Any other value, including 1, 0 or anything
     * above 4, shows as early.
     */
    private static Component namedStage(int stage) {
        return Component.m_237115_(switch (stage) {
            case 2 -> "cultivation.foundation_stage.mid";
            case 3 -> "cultivation.foundation_stage.late";
            case 4 -> "cultivation.foundation_stage.peak";
            default -> "cultivation.foundation_stage.early";
        });
    }

    private static MissionStatus missionStatus(ClientCultivationCache.CultivationSnapshot data, int missionId) {
        try {
            // Reads the Status string from the compound tag "Mission_<id>", for example
            // "Mission_3", and parses it by enum constant name. valueOf throws
            // IllegalArgumentException for any string that does not match a constant.
            return MissionStatus.valueOf(data.missionData().m_128469_("Mission_" + missionId).m_128461_("Status"));
        } catch (IllegalArgumentException ignored) {
            // Missing or unknown status is treated as locked
            return MissionStatus.LOCKED;
        }
    }

    private static int missionProgress(ClientCultivationCache.CultivationSnapshot data, int missionId) {
        // Reads Progress from the same "Mission_<id>" tag and clamps negative values to 0.
        return Math.max(0, data.missionData().m_128469_("Mission_" + missionId).m_128451_("Progress"));
    }

    /**
     * Draws four 1 px edges that lie inside the given rectangle, so the border covers the
     * outermost pixels of the area it frames.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawCorner(GuiGraphics graphics, int x, int y, int color) {
        // Draws an L-shaped mark with arms 12 px long and 2 px thick, one running right and one
        // running down from (x, y).
        graphics.m_280509_(x, y, x + 12, y + 2, color);
        graphics.m_280509_(x, y, x + 2, y + 12, color);
    }

    private static String formatHealth(float value) {
        // Whole values print without decimals, for example 20.0 prints as "20", while others print
        // with one decimal, for example 7.5 prints as "7.5". String.format uses the default
        // locale, so the decimal separator can vary.
        return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format("%.1f", value);
    }
}
