/*
 * Draws a skills panel pinned to the right edge of the screen, with a toggle button for the qi
 * fist skill and one for flight. Their labels and flags are read again from
 * ClientCultivationCache.local() on every render. A click only sends a toggle request through
 * ModNetwork; nothing here writes to the cache, so a label changes only once the cache does. Panel
 * text is placed at offsets from PANEL_TOP, but the buttons use fixed screen y values, so the two
 * must be moved together.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Right-side panel for active and passive skill sections.
 */
public class SkillMenuScreen extends Screen {
    /**
     * The panel is anchored to the right edge by panelX: on a screen 854 wide its left side is at
     * 854 - 170 - 10 = 674.
     */
    private static final int PANEL_WIDTH = 170;
    private static final int PANEL_MARGIN = 10;
    private static final int PANEL_TOP = 20;

    /**
     * BUTTON_WIDTH also sets the wrap width of panel text, BUTTON_WIDTH + 6 = 146, so wrapped text
     * lines up with the buttons.
     */
    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Text is indented CONTENT_MARGIN from the panel edge, and the buttons 3 more, so buttons
     * start at panelX + 15.
     */
    private static final int CONTENT_MARGIN = 12;
    /**
     * The passive separator is drawn SECTION_GAP above the passive header, that is at PANEL_TOP +
     * 112.
     */
    private static final int SECTION_GAP = 12;

    /**
     * ARGB colors; the top byte is alpha, so PANEL_FILL and PANEL_INNER are partly see-through.
     */
    private static final int BORDER = 0xFF1E3C72;
    private static final int BORDER_BRIGHT = 0xFF36D9FF;
    private static final int PANEL_FILL = 0xCC0A1428;
    private static final int PANEL_INNER = 0xAA0D1B2F;
    private static final int WHITE = 0xFFE8F2FF;
    private static final int MUTED = 0xFFB8B8B8;
    private static final int CYAN = 0xFF36D9FF;
    /**
     * Flight is gated by comparing getCommandId values against this realm, so the gate depends on
     * those ids rising with realm order.
     */
    private static final CultivationRealm FLIGHT_REQUIRED_REALM = CultivationRealm.CORE_FORMATION;

    /**
     * Both stay null until m_7856_ runs, which is why the update methods check for null.
     */
    private Button qiFistButton;
    private Button flightButton;

    public SkillMenuScreen() {
        super(Component.m_237115_("cultivation.screen.skills.title"));
    }

    @Override
    protected void m_7856_() {
        int panelX = panelX();
        // Buttons share one x, 3 pixels right of the text column.
        int buttonX = panelX + CONTENT_MARGIN + 3;

        // The handler sets f_93623_ to false after sending the request. updateButtons runs on
        // every render and sets it again from canShowQiFistButton, so that change lasts only until
        // the next frame.
        qiFistButton = this.m_142416_(Button.m_253074_(qiFistButtonText(), button -> {
            ModNetwork.toggleQiFistSkill();
            button.f_93623_ = false;
        }).m_252987_(buttonX, 106, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());

        flightButton = this.m_142416_(Button.m_253074_(flightButtonText(), button -> {
            ModNetwork.toggleFlightSkill();
            button.f_93623_ = false;
        }).m_252987_(buttonX, 170, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());

        // Syncs labels and flags with the cache before the first frame, not only from render.
        updateButtons();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the background, then the panel, then the button refresh, and last the
        // superclass render, which draws the widgets over the panel.
        this.m_280273_(graphics);
        renderPanel(graphics);
        updateButtons();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void renderPanel(GuiGraphics graphics) {
        int x = panelX();
        int y = PANEL_TOP;
        int panelHeight = panelHeight();
        // Three stacked fills: a dark rim 2 pixels outside the panel, the panel fill, and an inner
        // fill inset by 3.
        graphics.m_280509_(x - 2, y - 2, x + PANEL_WIDTH + 2, y + panelHeight + 2, 0xDD05070A);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + panelHeight, PANEL_FILL);
        graphics.m_280509_(x + 3, y + 3, x + PANEL_WIDTH - 3, y + panelHeight - 3, PANEL_INNER);
        drawBorder(graphics, x, y, PANEL_WIDTH, panelHeight, BORDER);
        // drawCorner always draws arms right and down, so all four marks face the same way. The
        // right and bottom ones are set 18 in, so their 12-pixel arms end 6 short of the edge.
        drawCorner(graphics, x + 4, y + 4);
        drawCorner(graphics, x + PANEL_WIDTH - 18, y + 4);
        drawCorner(graphics, x + 4, y + panelHeight - 18);
        drawCorner(graphics, x + PANEL_WIDTH - 18, y + panelHeight - 18);

        graphics.m_280653_(this.f_96547_, this.f_96539_, x + PANEL_WIDTH / 2, y + 10, WHITE);
        separator(graphics, x + 10, y + 28, x + PANEL_WIDTH - 10);

        int textX = x + CONTENT_MARGIN;
        // The active header is at y + 40 and its content at y + 56. This content must end above
        // the passive separator at y + 112.
        int lineY = y + 40;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.skills.active"), textX, lineY, CYAN, true);
        lineY += 16;
        // With no qi fist, a muted placeholder replaces the info text, matching the hidden button.
        if (canShowQiFistButton()) {
            drawWrapped(graphics, qiFistInfoText(), textX, lineY, BUTTON_WIDTH + 6, WHITE);
        } else {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.skills.active.empty"),
                    textX, lineY, MUTED, true);
        }

        // The passive section sits at a fixed offset whatever the height of the active text above
        // it.
        int passiveY = y + 124;
        separator(graphics, x + 10, passiveY - SECTION_GAP, x + PANEL_WIDTH - 10);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.skills.passive"),
                textX, passiveY, CYAN, true);
        // Requirement text is shown only while flight is locked; once it unlocks, the flight
        // button takes this space.
        if (!canShowFlightButton()) {
            drawWrapped(graphics, lockedFlightRequirementText(), textX, passiveY + 18, BUTTON_WIDTH + 6, MUTED);
        }
    }

    /**
     * Called from m_7856_ and on every render frame.
     */
    private void updateButtons() {
        updateQiFistButton();
        updateFlightButton();
    }

    private void updateQiFistButton() {
        if (qiFistButton == null) {
            return;
        }
        // Both flags come from one check, so a hidden button is never left with f_93623_ set.
        boolean visible = canShowQiFistButton();
        qiFistButton.f_93624_ = visible;
        qiFistButton.f_93623_ = visible;
        // The label is rebuilt on each call, so on/off state and level follow the cache.
        qiFistButton.m_93666_(qiFistButtonText());
    }

    private void updateFlightButton() {
        if (flightButton == null) {
            return;
        }
        boolean visible = canShowFlightButton();
        flightButton.f_93624_ = visible;
        flightButton.f_93623_ = visible;
        flightButton.m_93666_(flightButtonText());
    }

    private Component qiFistButtonText() {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        // Both keys get the level as an argument; only the key depends on qiFistActive.
        return data.qiFistActive()
                ? Component.m_237110_("cultivation.screen.skills.qi_fist_on", data.qiFistLevel())
                : Component.m_237110_("cultivation.screen.skills.qi_fist_off", data.qiFistLevel());
    }

    private Component qiFistInfoText() {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        // At or above MAX_QI_FIST_LEVEL a "max" label replaces the current/required xp pair.
        Component xpText = data.qiFistLevel() >= CultivationData.MAX_QI_FIST_LEVEL
                ? Component.m_237115_("cultivation.screen.skills.max")
                : Component.m_237110_("cultivation.screen.skills.qi_fist_xp_value",
                data.qiFistXp(), qiFistXpRequired(data.qiFistLevel()));
        return Component.m_237110_("cultivation.screen.skills.qi_fist_progress",
                data.qiFistLevel(), xpText);
    }

    private Component flightButtonText() {
        return ClientCultivationCache.local().flightEnabled()
                ? Component.m_237115_("cultivation.screen.skills.flight_on")
                : Component.m_237115_("cultivation.screen.skills.flight_off");
    }

    private Component lockedFlightRequirementText() {
        Component skillName = canRevealFlightSkillName()
                ? Component.m_237115_("cultivation.screen.skills.flight_name")
                : Component.m_237115_("cultivation.screen.skills.locked_name");
        // Names the required realm through its own translation key, so the text follows
        // FLIGHT_REQUIRED_REALM.
        return Component.m_237110_("cultivation.screen.skills.flight_requirement",
                skillName, Component.m_237115_(FLIGHT_REQUIRED_REALM.getTranslationKey()));
    }

    private boolean canRevealFlightSkillName() {
        return ClientCultivationCache.local().realm().getCommandId() >= FLIGHT_REQUIRED_REALM.getCommandId();
    }

    /**
     * Either the real realm or displayRealm reaching the required realm is enough.
     */
    private boolean canShowFlightButton() {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        return data.realm().getCommandId() >= FLIGHT_REQUIRED_REALM.getCommandId()
                || data.displayRealm().getCommandId() >= FLIGHT_REQUIRED_REALM.getCommandId();
    }

    private boolean canShowQiFistButton() {
        return ClientCultivationCache.local().hasQiFist();
    }

    /**
     * The level is clamped into 1..MAX_QI_FIST_LEVEL, then cost grows 75 per level: level 1 needs
     * 100, level 3 needs 100 + 2*75 = 250, and level 0 is treated as 1.
     */
    private static int qiFistXpRequired(int level) {
        int clampedLevel = Math.max(1, Math.min(CultivationData.MAX_QI_FIST_LEVEL, level));
        return 100 + (clampedLevel - 1) * 75;
    }

    /**
     * Splits the text into lines no wider than maxWidth and draws each one line height plus 2
     * pixels below the last. The height used is not returned, so callers must leave room.
     */
    private void drawWrapped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int lineY = y;
        for (var line : this.f_96547_.m_92923_(text, maxWidth)) {
            graphics.m_280649_(this.f_96547_, line, x, lineY, color, true);
            lineY += this.f_96547_.f_92710_ + 2;
        }
    }

    private static void separator(GuiGraphics graphics, int x, int y, int right) {
        // A 1-pixel-high translucent cyan line from x to right.
        graphics.m_280509_(x, y, right, y + 1, 0xAA36D9FF);
    }

    /**
     * Four 1-pixel edges drawn inside the given rectangle, so the border covers the panel's
     * outermost pixels.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawCorner(GuiGraphics graphics, int x, int y) {
        // An L-shaped mark, 12 pixels long and 2 thick, drawn from the given point.
        graphics.m_280509_(x, y, x + 12, y + 2, BORDER_BRIGHT);
        graphics.m_280509_(x, y, x + 2, y + 12, BORDER_BRIGHT);
    }

    private int panelX() {
        return this.f_96543_ - PANEL_WIDTH - PANEL_MARGIN;
    }

    private int panelHeight() {
        // The height fills the screen minus PANEL_TOP above and below but never drops under 180: a
        // height of 240 gives 200, and a height of 200 gives 180.
        return Math.max(180, this.f_96544_ - PANEL_TOP * 2);
    }
}
