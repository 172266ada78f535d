/*
 * Shows the player's active main quest on a parchment-style panel with main and secondary tabs and
 * a claim button. The quest index and each mission's NBT status and progress come from the
 * ClientCultivationCache snapshot, and the Mission itself comes from MissionRegistry. The
 * secondary tab only shows a fixed message. updateWidgets runs after setup, on tab changes and on
 * every frame, so the tab and claim buttons follow the latest cache. Claiming opens
 * TraitRewardDecisionScreen for trait rewards and otherwise sends a CLAIM action.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundMissionActionPacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class QuestScreen extends Screen {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 270;
    private static final int BORDER = 0xFF8B6508;
    private static final int BORDER_LIGHT = 0xFFB8860B;
    private static final int PARCHMENT = 0xFFFFFACD;
    private static final int PARCHMENT_INNER = 0xFFF5DEB3;
    private static final int INK = 0xFF3E2B12;
    private static final int ACCENT = 0xFF74520A;
    private static final int READY = 0xFF2E7D32;
    private static final int MAIN_TAB = 0;
    private static final int SECONDARY_TAB = 1;

    /**
     * Holds either MAIN_TAB or SECONDARY_TAB; only setActiveTab changes it.
     */
    private int activeTab = MAIN_TAB;
    private Button mainTab;
    private Button secondaryTab;
    private Button claimButton;

    public QuestScreen() {
        super(Component.m_237115_("cultivation.quest_screen.title"));
    }

    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        // Both tabs sit 24 px above the panel's top edge, outside the parchment.
        mainTab = m_142416_(Button.m_253074_(
                        Component.m_237115_("cultivation.quest_screen.tab.main"),
                        button -> setActiveTab(MAIN_TAB))
                .m_252987_(x + 14, y - 24, 176, 20)
                .m_253136_());
        secondaryTab = m_142416_(Button.m_253074_(
                        Component.m_237115_("cultivation.quest_screen.tab.secondary"),
                        button -> setActiveTab(SECONDARY_TAB))
                .m_252987_(x + 194, y - 24, 196, 20)
                .m_253136_());
        // Centred: 144 + 132 / 2 = 210, which is half of PANEL_WIDTH.
        claimButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("cultivation.quest_screen.claim"),
                        button -> claimActiveQuest())
                .m_252987_(x + 144, y + PANEL_HEIGHT - 30, 132, 20)
                .m_253136_());
        updateWidgets();
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        m_280273_(gui);
        int x = panelX();
        int y = panelY();
        drawPanel(gui, x, y);
        drawCenteredInk(gui, this.f_96539_, x + PANEL_WIDTH / 2, y + 12, ACCENT);
        gui.m_280509_(x + 18, y + 30, x + PANEL_WIDTH - 18, y + 31, BORDER_LIGHT);
        if (activeTab == MAIN_TAB) {
            renderActiveMainQuest(gui, x, y);
        } else {
            drawCenteredInk(
                    gui,
                    Component.m_237115_("cultivation.quest_screen.secondary.empty"),
                    x + PANEL_WIDTH / 2,
                    y + PANEL_HEIGHT / 2,
                    INK);
        }
        // Refreshes the widgets before super draws them, so the claim button reflects this frame's
        // snapshot.
        updateWidgets();
        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void renderActiveMainQuest(GuiGraphics gui, int x, int y) {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        // An empty lookup, meaning no mission at the active index, shows the completion message
        // instead of a quest.
        Mission mission = MissionRegistry.mainAtIndex(data.activeMainQuestIndex()).orElse(null);
        if (mission == null) {
            drawCenteredInk(
                    gui,
                    Component.m_237115_("cultivation.quest_screen.main.complete"),
                    x + PANEL_WIDTH / 2,
                    y + PANEL_HEIGHT / 2,
                    READY);
            return;
        }
        MissionStatus status = missionStatus(data, mission.id());
        // Clamps progress to the target, so stored progress above the target still displays as
        // target / target.
        int progress = Math.min(mission.target(), missionProgress(data, mission.id()));
        int contentX = x + 24;
        int contentWidth = PANEL_WIDTH - 48;
        int contentY = y + 47;

        drawCenteredInk(gui, Component.m_237115_(mission.titleKey()), x + PANEL_WIDTH / 2, contentY, INK);

        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.quest_screen.objective"), contentX, y + 70, ACCENT, false);
        drawWrapped(gui, Component.m_237115_(mission.descriptionKey()), contentX, y + 84, contentWidth, INK);

        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.quest_screen.reward"), contentX, y + 120, ACCENT, false);
        drawWrapped(gui, Component.m_237115_(rewardKey(mission)), contentX, y + 134, contentWidth, INK);

        String progressText = progress + " / " + mission.target();
        gui.m_280614_(this.f_96547_, Component.m_237110_("cultivation.quest_screen.progress", progressText), contentX, y + 170, INK, false);
        int trackX = contentX;
        int trackY = y + 186;
        int trackWidth = contentWidth;
        gui.m_280509_(trackX, trackY, trackX + trackWidth, trackY + 9, 0xFF6D5A32);
        // Scales the bar to the progress fraction, e.g. 3 of 10 over 372 px gives 111 px; a zero
        // target fills the whole bar instead of dividing by zero.
        int filled = mission.target() == 0 ? trackWidth : (int) (trackWidth * ((float) progress / mission.target()));
        // The inner bar is inset 1 px inside the dark track and turns green once the mission is
        // ready to claim.
        gui.m_280509_(trackX + 1, trackY + 1, trackX + Math.max(1, filled) - 1, trackY + 8, status == MissionStatus.READY_TO_CLAIM ? READY : BORDER_LIGHT);

        Component state = Component.m_237115_(statusKey(status));
        gui.m_280614_(this.f_96547_, Component.m_237110_("cultivation.quest_screen.status", state), contentX, y + 202, status == MissionStatus.READY_TO_CLAIM ? READY : INK, false);
    }

    private void updateWidgets() {
        if (mainTab != null) {
            // The button for the current tab is disabled, which marks it as the one already
            // showing.
            mainTab.f_93623_ = activeTab != MAIN_TAB;
        }
        if (secondaryTab != null) {
            secondaryTab.f_93623_ = activeTab != SECONDARY_TAB;
        }
        if (claimButton == null) {
            return;
        }
        Mission mission = MissionRegistry.mainAtIndex(ClientCultivationCache.local().activeMainQuestIndex()).orElse(null);
        boolean canClaim = activeTab == MAIN_TAB
                && mission != null
                && missionStatus(ClientCultivationCache.local(), mission.id()) == MissionStatus.READY_TO_CLAIM;
        // The claim button is hidden on the secondary tab and enabled only when the active main
        // mission is READY_TO_CLAIM.
        claimButton.f_93624_ = activeTab == MAIN_TAB;
        claimButton.f_93623_ = canClaim;
    }

    private void claimActiveQuest() {
        // Rechecks readiness when clicked instead of relying on the button's enabled state, since
        // the cache may have changed since the last frame.
        Mission mission = MissionRegistry.mainAtIndex(ClientCultivationCache.local().activeMainQuestIndex()).orElse(null);
        if (mission == null || missionStatus(ClientCultivationCache.local(), mission.id()) != MissionStatus.READY_TO_CLAIM) {
            return;
        }
        PendingReward reward = mission.reward();
        if (reward.type() == PendingReward.Type.TRAIT) {
            // Trait rewards send nothing from here; the decision screen gets this screen as its
            // parent, plus the mission and reward ids.
            this.f_96541_.m_91152_(new TraitRewardDecisionScreen(this, mission.id(), reward.rewardId()));
        } else {
            ModNetwork.sendMissionAction(mission.id(), ServerboundMissionActionPacket.Action.CLAIM);
        }
    }

    private void setActiveTab(int tab) {
        activeTab = tab;
        updateWidgets();
    }

    private void drawPanel(GuiGraphics gui, int x, int y) {
        gui.m_280509_(x - 3, y - 3, x + PANEL_WIDTH + 3, y + PANEL_HEIGHT + 3, 0xFF2D1F08);
        gui.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, BORDER);
        gui.m_280509_(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, BORDER_LIGHT);
        gui.m_280509_(x + 5, y + 5, x + PANEL_WIDTH - 5, y + PANEL_HEIGHT - 5, PARCHMENT);
        gui.m_280509_(x + 8, y + 8, x + PANEL_WIDTH - 8, y + PANEL_HEIGHT - 8, PARCHMENT_INNER);
    }

    private void drawWrapped(GuiGraphics gui, Component component, int x, int y, int maxWidth, int color) {
        int lineY = y;
        // Splits the text at maxWidth and advances each line by the font's line height plus 2 px.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(component, maxWidth)) {
            gui.m_280649_(this.f_96547_, line, x, lineY, color, false);
            lineY += this.f_96547_.f_92710_ + 2;
        }
    }

    private void drawCenteredInk(GuiGraphics gui, Component component, int centerX, int y, int color) {
        // Subtracts half the text width from the centre; integer division can move odd widths left
        // by a pixel.
        gui.m_280614_(this.f_96547_, component, centerX - this.f_96547_.m_92852_(component) / 2, y, color, false);
    }

    /**
     * Status is stored as an enum name under "Status" inside a "Mission_<id>" compound, e.g.
     * "Mission_3"; a missing or unknown name makes valueOf throw, and the mission is then treated
     * as ACTIVE.
     */
    private static MissionStatus missionStatus(ClientCultivationCache.CultivationSnapshot data, int id) {
        try {
            return MissionStatus.valueOf(data.missionData().m_128469_("Mission_" + id).m_128461_("Status"));
        } catch (IllegalArgumentException ignored) {
            return MissionStatus.ACTIVE;
        }
    }

    private static int missionProgress(ClientCultivationCache.CultivationSnapshot data, int id) {
        // Negative stored progress is raised to 0.
        return Math.max(0, data.missionData().m_128469_("Mission_" + id).m_128451_("Progress"));
    }

    private static String rewardKey(Mission mission) {
        // Derives the reward key from the description key, e.g. "a.b.description" becomes
        // "a.b.reward"; a key without ".description" comes back unchanged.
        return mission.descriptionKey().replace(".description", ".reward");
    }

    private static String statusKey(MissionStatus status) {
        // For example, READY_TO_CLAIM becomes "...status.ready_to_claim"; Locale.ROOT keeps the
        // lowercasing the same in every locale.
        return "cultivation.menu.missions.status." + status.name().toLowerCase(Locale.ROOT);
    }

    private int panelX() {
        return (this.f_96543_ - PANEL_WIDTH) / 2;
    }

    private int panelY() {
        return (this.f_96544_ - PANEL_HEIGHT) / 2;
    }
}
