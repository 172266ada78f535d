/*
 * Draws a tabbed cultivation menu from the client's cached cultivation snapshot: a status page
 * with the player model and computed stats, a talents-and-traits page, a settings page with a
 * keybind-HUD toggle, and mission columns with a detail panel. Tab buttons call setActiveTab,
 * which records the tab and resets the visibility and active state of the claim and keybind
 * buttons. Each frame draws the panel, then the page for activeTab, then repositions the keybind
 * button before the superclass draws the widgets. Mission rows register click hitboxes while they
 * are drawn; clicks select from those hitboxes, and the claim button sends accept or claim actions
 * through ModNetwork.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.CustomDefenseSystem;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.mission.MissionType;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundMissionActionPacket;
import com.example.xianxia_cultivation.sect.SectManager;
import com.google.common.collect.Multimap;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The fields hold view state such as the tab, the scroll offsets, the selected mission and the
 * last frame's hitboxes, while cultivation values are read from ClientCultivationCache on each
 * frame and on each action.
 */
public class CultivationMenuScreen extends Screen {

    /**
     * Tab ids are only compared with ==, so the values just need to be distinct; none of them is
     * used as an index.
     */
    private static final int TAB_STATUS = 0;
    private static final int TAB_MISSIONS = -1;
    private static final int TAB_TALENTS_TRAITS = 1;
    private static final int TAB_SETTINGS = 2;

    /**
     * Fixed panel size; panelX and panelY centre it on the screen, and nearly every other position
     * is a hard-coded offset from its top-left corner, so resizing the panel means revisiting
     * those offsets.
     */
    private static final int PANEL_WIDTH = 473;
    private static final int PANEL_HEIGHT = 275;
    private static final int TAB_HEIGHT = 15;

    /**
     * Tab x positions in m_7856_ are hard-coded (8, 84, 204), not derived from these widths:
     * status spans 8 to 80 and talents 84 to 196, so widening a tab means moving its neighbours
     * too.
     */
    private static final int TAB_WIDTH = 72;
    private static final int MISSIONS_TAB_WIDTH = 80;
    private static final int TALENTS_TRAITS_TAB_WIDTH = 112;
    private static final int SETTINGS_TAB_WIDTH = 130;

    /**
     * Colours are packed ARGB ints, as the fill and text calls take them; these text colours are
     * fully opaque.
     */
    private static final int GOLD = 0xFFFFD447;
    private static final int CYAN = 0xFF36D9FF;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB9C7D8;

    /**
     * Panel fills have alpha below FF, so whatever is drawn beneath them shows through.
     */
    private static final int PANEL = 0xEE061222;
    private static final int PANEL_INNER = 0xDD0B1C34;
    private static final int PANEL_DARK = 0xAA07101E;
    private static final int BORDER = 0xFF3C536F;
    private static final int BORDER_BRIGHT = 0xFF87A2C9;

    /**
     * Starts on the status page; after construction, setActiveTab is the only place that writes
     * this field.
     */
    private int activeTab = TAB_STATUS;

    private TabButton statusTabButton;
    private TabButton missionsTabButton;
    private TabButton talentsTraitsTabButton;
    private TabButton settingsTabButton;

    private Button claimRewardButton;
    private Button keybindHudButton;

    /**
     * Pixel scroll offsets for the main and secondary mission columns. clampMissionScroll keeps
     * each one within 0..maxScroll, both when the wheel moves it and each time its column is
     * drawn.
     */
    private int scrollOffsetPrincipais;
    private int scrollOffsetSecundarias;

    /**
     * Id of the highlighted mission, not a list index. The default 1 matches missionStatus's
     * fallback, which treats mission 1 as ACTIVE, and the info panel shows a prompt if the id is
     * not in MissionRegistry.
     */
    private int selectedMission = 1;
    /**
     * Click targets for the visible mission rows. renderMissionsTab clears and rebuilds them each
     * time it draws, and the click handler reads them.
     */
    private final List<MissionHitbox> missionHitboxes = new ArrayList<>();

    public CultivationMenuScreen() {
        super(Component.m_237115_("cultivation.screen.menu.title"));
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * Positions for the tab and claim buttons are computed here from the panel origin; of the
     * widgets, only the keybind button is moved again later, by updateSettingsButton on every
     * frame.
     */
    @Override
    protected void m_7856_() {
        int panelX = panelX();
        int panelY = panelY();
        // Tabs are TAB_HEIGHT tall and start 13 pixels above the panel, so their bottom 2 pixels
        // overlap the panel's top edge.
        int tabY = panelY - TAB_HEIGHT + 2;

        statusTabButton = m_142416_(new TabButton(
                panelX + 8,
                tabY,
                TAB_WIDTH,
                TAB_HEIGHT,
                Component.m_237115_("cultivation.menu.tab.status"),
                () -> setActiveTab(TAB_STATUS)
        ));
        talentsTraitsTabButton = m_142416_(new TabButton(
                panelX + 84,
                tabY,
                TALENTS_TRAITS_TAB_WIDTH,
                TAB_HEIGHT,
                Component.m_237115_("cultivation.menu.tab.talents_traits"),
                () -> setActiveTab(TAB_TALENTS_TRAITS)
        ));
        settingsTabButton = m_142416_(new TabButton(
                panelX + 204,
                tabY,
                SETTINGS_TAB_WIDTH,
                TAB_HEIGHT,
                Component.m_237115_("cultivation.menu.tab.settings"),
                () -> setActiveTab(TAB_SETTINGS)
        ));

        // Sits at the bottom right of the panel: x from panelX+319 to panelX+445 and y from
        // panelY+241 to panelY+261. The same button accepts or claims depending on the selected
        // mission's status, and updateClaimRewardButton sets its label, visibility and active
        // state.
        claimRewardButton = m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.menu.missions.claim_reward"),
                button -> handleSelectedMissionAction()
        ).m_252987_(panelX + PANEL_WIDTH - 154, panelY + PANEL_HEIGHT - 34, 126, 20).m_253136_());
        // Toggles the static ClientConfig.showKeybindHUD flag and relabels the button at once. The
        // x of panelX+198 given here is replaced each frame by updateSettingsButton with
        // panelX+214.
        keybindHudButton = m_142416_(Button.m_253074_(
                keybindHudButtonText(),
                button -> {
                    ClientConfig.showKeybindHUD = !ClientConfig.showKeybindHUD;
                    button.m_93666_(keybindHudButtonText());
                }
        ).m_252987_(panelX + 198, panelY + 112, 150, 18).m_253136_());

        // Applies the initial tab's selection and button states before the first frame.
        updateTabButtons();
    }

    /**
     * Order matters: background first, then the panel and page content, then updateSettingsButton,
     * then the superclass call that draws the registered widgets on top of the panel.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // Without a local player the method returns after the background, so neither the panel nor
        // any widget is drawn that frame.
        if (player == null) {
            return;
        }

        int panelX = panelX();
        int panelY = panelY();

        renderFrame(graphics, panelX, panelY);

        // One snapshot per frame is passed to every page renderer, so all values on a page come
        // from the same snapshot.
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();

        // The status page and the fallback branch share the left model panel; the talents page
        // uses the full panel width instead.
        if (activeTab == TAB_STATUS) {
            renderLeftModelPanel(graphics, panelX, panelY);
            renderPlayerModel(graphics, player, panelX, panelY, mouseX, mouseY);
            renderStatusTab(graphics, player, data, panelX, panelY);
        } else if (activeTab == TAB_TALENTS_TRAITS) {
            renderTalentsTraitsTab(graphics, data, panelX, panelY);
        } else {
            renderLeftModelPanel(graphics, panelX, panelY);
            renderPlayerModel(graphics, player, panelX, panelY, mouseX, mouseY);
            renderSettingsTab(graphics, panelX, panelY);
        }

        // Runs before the superclass draws the widgets, so the keybind button's visibility, label
        // and position match this frame's tab.
        updateSettingsButton();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Layers from the outside in: a 2-pixel dark margin, the panel fill, an inner fill inset by 3
     * pixels, then an outer border and a fainter border inset by 2.
     */
    private void renderFrame(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x - 2, y - 2, x + PANEL_WIDTH + 2, y + PANEL_HEIGHT + 2, 0xFF05070A);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, PANEL);
        graphics.m_280509_(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, PANEL_INNER);
        drawBorder(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, BORDER);
        drawBorder(graphics, x + 2, y + 2, PANEL_WIDTH - 4, PANEL_HEIGHT - 4, 0x80394F6B);
    }

    /**
     * With leftColumnWidth at 176, the column spans panelX+14 to panelX+176 and panelY+20 to
     * panelY+257. The inner card is 116 by 205 pixels at (panelX+34, panelY+38).
     */
    private void renderLeftModelPanel(GuiGraphics graphics, int panelX, int panelY) {
        int leftWidth = leftColumnWidth();
        graphics.m_280509_(
                panelX + 14,
                panelY + 20,
                panelX + leftWidth,
                panelY + PANEL_HEIGHT - 18,
                0x5513233B
        );
        drawBorder(graphics, panelX + 14, panelY + 20, leftWidth - 14, PANEL_HEIGHT - 38, 0x803C536F);

        int cardX = panelX + 34;
        int cardY = panelY + 38;
        int cardW = leftWidth - 60;
        int cardH = 205;
        graphics.m_280509_(cardX, cardY, cardX + cardW, cardY + cardH, 0x6612253F);
        drawBorder(graphics, cardX, cardY, cardW, cardH, 0xAA426182);
    }

    /**
     * The model's feet are at (panelX+88, panelY+217) and it is drawn at scale 54. lookX and lookY
     * are the cursor's offsets from the model's x and from panelY+140, which the inventory entity
     * renderer uses to turn the model toward the mouse.
     */
    private void renderPlayerModel(GuiGraphics graphics, Player player, int panelX, int panelY, int mouseX, int mouseY) {
        int modelX = panelX + leftColumnWidth() / 2;
        int modelY = panelY + PANEL_HEIGHT - 58;
        int scale = 54;

        float lookX = modelX - mouseX;
        float lookY = panelY + 140 - mouseY;

        // A 112-pixel translucent strip under the feet is drawn before the model, so the model
        // renders over it.
        graphics.m_280509_(modelX - 56, modelY - 6, modelX + 56, modelY + 7, 0x33020B18);
        InventoryScreen.m_274545_(graphics, modelX, modelY, scale, lookX, lookY, player);
    }

    /**
     * Text starts at panelX+210 and is bounded by panelX+451, which gives a maxTextWidth of 233.
     * Rows advance 11 pixels and sections 18, with a separator 5 pixels above each section
     * heading.
     */
    private void renderStatusTab(GuiGraphics graphics,
                                 Player player,
                                 ClientCultivationCache.CultivationSnapshot data,
                                 int panelX,
                                 int panelY) {
        int contentX = panelX + leftColumnWidth() + 34;
        int right = panelX + PANEL_WIDTH - 22;
        int y = panelY + 18;
        int line = 11;
        int maxTextWidth = right - contentX - 8;

        // Falls back to the player's own name when both name parts are blank. Otherwise the parts
        // are joined and trimmed, so one empty part leaves no stray space.
        String displayName = data.firstName().isBlank() && data.surname().isBlank()
                ? player.m_7755_().getString()
                : (data.firstName() + " " + data.surname()).trim();
        drawScaledString(graphics, displayName, contentX, y, maxTextWidth, GOLD);
        y += 18;

        separator(graphics, contentX, y - 5, right);
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.section.cultivation"), contentX, y, maxTextWidth, CYAN);
        y += line;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.realm", realmText(data)), contentX, y, maxTextWidth, WHITE);
        y += line;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.qi", data.qi(), data.maxQi()), contentX, y, maxTextWidth, WHITE);
        y += line;
        drawScaledString(graphics, Component.m_237110_("gui.xianxia_cultivation.qiregen", format(data.qiRegen())), contentX, y, maxTextWidth, WHITE);
        y += line;
        drawScaledString(graphics, Component.m_237110_("gui.xianxia_cultivation.dao_comprehension", format(data.daoComprehension())), contentX, y, maxTextWidth, WHITE);
        y += line;
        // maxQi is raised to at least 1 for the bar's ratio only. With qi 0 and maxQi 0 the bar is
        // empty while the label still reads 0 / 0.
        drawProgressBar(graphics, contentX, y, 160, 12, data.qi(), Math.max(1, data.maxQi()), 0xFF0F2739, 0xFF22C7E6, data.qi() + " / " + data.maxQi());
        y += 20;

        separator(graphics, contentX, y - 5, right);
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.section.genetics"), contentX, y, maxTextWidth, CYAN);
        y += line;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.talent_value_full",
                data.talent().getTier(),
                talentName(data.talent()),
                talentQuality(data.talent())), contentX, y, maxTextWidth, talentColor(data.talent()));
        y += line;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.trait", traitName(data.trait())), contentX, y, maxTextWidth, traitColor(data.trait()));
        y += line;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.defense_multiplier", format(data.defenseMultiplier())), contentX, y, maxTextWidth, WHITE);
        y += line;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.defense_bonus", format(data.defenseBonus())), contentX, y, maxTextWidth, WHITE);
        y += 18;

        separator(graphics, contentX, y - 5, right);
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.section.combat_attributes"), contentX, y, maxTextWidth, CYAN);
        y += 13;
        // Stat rows use drawStatLine, which right-aligns the value; health shows the player's
        // max-health figure.
        drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.max_health_label"), format(player.m_21233_()), 0xFFFF5B5B);
        y += line;
        // Attack damage can exceed the attribute value, because totalAttackDamage adds cultivation
        // and main-hand bonuses that are not yet on the attribute instance.
        drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.attack_damage_label"), format(totalAttackDamage(player, data)), 0xFFE9D8B4);
        y += line;
        // Flat defense bonuses from the snapshot, from missions and from the sect buff are summed
        // and passed to CustomDefenseSystem.totalDefense separately from the multiplier.
        drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.defense_label"), format(CustomDefenseSystem.totalDefense(player, data.defenseBonus() + data.missionDefenseBonus() + sectDefenseDisplayBonus(), data.defenseMultiplier())), 0xFFD8DEE9);
        y += line;
        // Raw movement-speed attribute value, formatted to two decimals with no unit conversion.
        drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.movement_speed_label"), format(attributeValue(player, Attributes.f_22279_)), 0xFF9FD6FF);
    }

    /**
     * The left area holds two mission columns. The info panel sits at panelX+308 and is 153 pixels
     * wide (473 - 12 - 308).
     */
    private void renderMissionsTab(GuiGraphics graphics,
                                   ClientCultivationCache.CultivationSnapshot data,
                                   int panelX,
                                   int panelY) {
        // Cleared first, so rows from an earlier frame cannot be clicked once they scroll out or
        // disappear.
        missionHitboxes.clear();

        // Column geometry comes from missionColumns, which the scroll handler also uses, so wheel
        // hit tests match what is drawn.
        MissionColumns columns = missionColumns(panelX, panelY);
        int padding = 12;
        int boxY = columns.y();
        int boxHeight = columns.height();
        int leftX = columns.mainX();
        int rightX = columns.secondaryX();
        int boxWidth = columns.width();
        int listAreaWidth = columns.listAreaWidth();
        int infoX = panelX + padding + listAreaWidth + 10;
        int infoWidth = panelX + PANEL_WIDTH - padding - infoX;

        drawScaledString(graphics, Component.m_237115_("cultivation.menu.missions.title"), panelX + padding, panelY + 18, PANEL_WIDTH - padding * 2, GOLD);

        drawMissionColumn(graphics,
                data,
                MissionType.MAIN,
                leftX,
                boxY,
                boxWidth,
                boxHeight,
                Component.m_237115_("cultivation.menu.missions.main")
        );
        drawMissionColumn(graphics,
                data,
                MissionType.SECONDARY,
                rightX,
                boxY,
                boxWidth,
                boxHeight,
                Component.m_237115_("cultivation.menu.missions.secondary")
        );

        renderMissionInfoPanel(graphics, data, infoX, boxY, infoWidth, boxHeight);
    }

    /**
     * Rows are 32 pixels tall on a 36-pixel pitch and are drawn inside a clip from y+27 to
     * y+height-6. Each visible row also adds a hitbox for click selection.
     */
    private void drawMissionColumn(GuiGraphics graphics,
                                   ClientCultivationCache.CultivationSnapshot data,
                                   MissionType type,
                                   int x,
                                   int y,
                                   int width,
                                   int height,
                                   Component heading) {
        drawInfoBox(graphics, x, y, width, height);
        drawScaledString(graphics, heading, x + 8, y + 7, width - 16, CYAN);
        separator(graphics, x + 8, y + 21, x + width - 8);

        int contentTop = y + 27;
        int contentBottom = y + height - 6;
        // Clipping hides rows that are partly scrolled past the top or bottom; the clip is turned
        // off at the end of the method.
        graphics.m_280588_(x + 2, contentTop, x + width - 2, contentBottom);

        List<Mission> missions = visibleMissions(data, type);
        // The stored offset is clamped again here and written back, because the visible mission
        // count can change with the snapshot after the wheel last set it.
        int scrollOffset = type == MissionType.MAIN ? scrollOffsetPrincipais : scrollOffsetSecundarias;
        scrollOffset = clampMissionScroll(data, type, height, scrollOffset);

        if (type == MissionType.MAIN) {
            scrollOffsetPrincipais = scrollOffset;
        } else {
            scrollOffsetSecundarias = scrollOffset;
        }

        int rowY = contentTop - scrollOffset;
        int displayNumber = 1;
        for (Mission mission : missions) {
            MissionStatus status = missionStatus(data, mission.id());
            // Having no default branch, this switch compiles only while every MissionStatus
            // constant has a case.
            int color = switch (status) {
                case ACTIVE -> WHITE;
                case AVAILABLE -> GOLD;
                case COMPLETED -> 0xFF83A08E;
                case READY_TO_CLAIM -> 0xFF66FF99;
                case LOCKED -> 0xFF687486;
            };

            // Rows scrolled outside the clipped area are skipped but still numbered.
            if (rowY + 34 < contentTop || rowY >= contentBottom) {
                // For example, at offset 72 the first two rows start at contentTop-72 and
                // contentTop-36. Both end above contentTop, so the first drawn row is labelled 3.
                displayNumber++;
                rowY += 36;
                continue;
            }

            // The selection highlight extends 2 pixels beyond the row on each side and is drawn
            // first, so the row fill sits on top of it.
            if (mission.id() == selectedMission) {
                graphics.m_280509_(x + 4, rowY - 2, x + width - 4, rowY + 34, BORDER);
            }

            graphics.m_280509_(x + 6, rowY, x + width - 6, rowY + 32, status == MissionStatus.ACTIVE || status == MissionStatus.READY_TO_CLAIM
                    ? 0x66304A68
                    : 0x33101F36);
            // The hitbox is cut to the clip bounds, so a row half scrolled out cannot be clicked
            // through its hidden part; a row at contentTop-10 gets a top of contentTop.
            missionHitboxes.add(new MissionHitbox(
                    mission.id(),
                    x + 6,
                    Math.max(rowY, contentTop),
                    x + width - 6,
                    Math.min(rowY + 32, contentBottom)
            ));
            // Each row has three text lines at offsets 4, 15 and 24: the numbered title, the
            // description, and progress against target with the status label, coloured by status.
            drawScaledString(graphics, Component.m_237110_("cultivation.menu.missions.numbered", displayNumber, Component.m_237115_(mission.titleKey())), x + 10, rowY + 4, width - 20, color);
            drawScaledString(graphics, Component.m_237115_(mission.descriptionKey()), x + 10, rowY + 15, width - 20, MUTED);
            drawScaledString(graphics, Component.m_237110_("cultivation.menu.missions.row_progress", missionProgress(data, mission.id()), mission.target(), Component.m_237115_(statusKey(status))), x + 10, rowY + 24, width - 20, color);
            rowY += 36;
            displayNumber++;
        }

        // Ends the clip started above; with no return in between, each enable has its matching
        // disable.
        graphics.m_280618_();
    }

    /**
     * Looks the mission up by selectedMission, so the panel follows clicks in either column.
     */
    private void renderMissionInfoPanel(GuiGraphics graphics,
                                        ClientCultivationCache.CultivationSnapshot data,
                                        int x,
                                        int y,
                                        int width,
                                        int height) {
        drawInfoBox(graphics, x, y, width, height);

        Mission mission = MissionRegistry.byId(selectedMission).orElse(null);
        if (mission == null) {
            drawScaledString(graphics, Component.m_237115_("cultivation.menu.missions.select_prompt"), x + 9, y + 12, width - 18, MUTED);
            return;
        }

        int innerX = x + 9;
        int maxWidth = width - 18;
        int lineY = y + 8;
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.missions.info"), innerX, lineY, maxWidth, CYAN);
        lineY += 16;
        drawScaledString(graphics, Component.m_237115_(mission.titleKey()), innerX, lineY, maxWidth, GOLD);
        lineY += 16;

        // The description is word-wrapped to maxWidth at 11 pixels per line, unlike the other
        // labels, which drawScaledString shrinks onto one line.
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237115_(mission.descriptionKey()), maxWidth)) {
            graphics.m_280649_(f_96547_, line, innerX, lineY, WHITE, true);
            lineY += 11;
        }

        lineY += 8;
        separator(graphics, innerX, lineY, x + width - 9);
        lineY += 10;
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.missions.reward_label"), innerX, lineY, maxWidth, CYAN);
        lineY += 15;
        // The reward key is the description key with .description replaced by .reward, so
        // x.description shows x.reward; a key without that text is used unchanged.
        drawScaledString(graphics, Component.m_237115_(mission.descriptionKey().replace(".description", ".reward")), innerX, lineY, maxWidth, GOLD);
        lineY += 22;
        MissionStatus status = missionStatus(data, mission.id());
        // The status is highlighted only when the reward is ready to claim.
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.missions.status_label", Component.m_237115_(statusKey(status))), innerX, lineY, maxWidth, status == MissionStatus.READY_TO_CLAIM ? 0xFF66FF99 : MUTED);
    }

    /**
     * The status is read again from the current cache at click time. AVAILABLE sends ACCEPT.
     * READY_TO_CLAIM for a registered mission opens the trait decision screen when the reward is a
     * trait, and sends CLAIM otherwise. Any other status does nothing, matching the button being
     * disabled in those states.
     */
    private void handleSelectedMissionAction() {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        MissionStatus status = missionStatus(data, selectedMission);
        if (status == MissionStatus.AVAILABLE) {
            ModNetwork.sendMissionAction(selectedMission, ServerboundMissionActionPacket.Action.ACCEPT);
        } else if (status == MissionStatus.READY_TO_CLAIM && MissionRegistry.byId(selectedMission).isPresent()) {
            PendingReward reward = MissionRegistry.byId(selectedMission).orElseThrow().reward();
            if (reward.type() == PendingReward.Type.TRAIT) {
                // Control passes to TraitRewardDecisionScreen, which is given this screen, the
                // mission id and the trait reward id; no packet is sent here in that case.
                f_96541_.m_91152_(new TraitRewardDecisionScreen(this, selectedMission, reward.rewardId()));
            } else {
                ModNetwork.sendMissionAction(selectedMission, ServerboundMissionActionPacket.Action.CLAIM);
            }
        }
    }

    /**
     * On the missions tab, a left click (button 0) is tested against the row hitboxes from the
     * last drawn frame. The first hit selects that mission, refreshes the claim button and
     * consumes the click. All other clicks go to the superclass, which handles the widgets.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (activeTab == TAB_MISSIONS && button == 0) {
            for (MissionHitbox hitbox : missionHitboxes) {
                if (hitbox.contains(mouseX, mouseY)) {
                    selectedMission = hitbox.missionId();
                    updateClaimRewardButton(ClientCultivationCache.local());
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (activeTab == TAB_MISSIONS) {
            MissionColumns columns = missionColumns(panelX(), panelY());
            // Only the sign of delta is used: each notch moves 18 pixels, half a row, and a
            // positive delta lowers the offset to scroll up. From offset 0, scrolling up gives
            // -18, which is clamped back to 0.
            int scrollDelta = -(int) Math.signum(delta) * 18;
            ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
            // The wheel scrolls whichever column is under the cursor; outside both columns the
            // event falls through to the superclass.
            if (columns.containsMain(mouseX, mouseY)) {
                scrollOffsetPrincipais = clampMissionScroll(data, MissionType.MAIN, columns.height(), scrollOffsetPrincipais + scrollDelta);
                return true;
            }
            if (columns.containsSecondary(mouseX, mouseY)) {
                scrollOffsetSecundarias = clampMissionScroll(data, MissionType.SECONDARY, columns.height(), scrollOffsetSecundarias + scrollDelta);
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * With a 286-pixel list area and a 6-pixel gap, each column is (286 - 6) / 2 = 140 pixels
     * wide. Main starts at panelX+12 and secondary at panelX+158, both 187 pixels tall from
     * panelY+42.
     */
    private MissionColumns missionColumns(int panelX, int panelY) {
        int padding = 12;
        int gap = 6;
        int boxY = panelY + 42;
        int boxHeight = 187;
        int listAreaWidth = 286;
        int boxWidth = (listAreaWidth - gap) / 2;
        int leftX = panelX + padding;
        int rightX = leftX + boxWidth + gap;
        return new MissionColumns(leftX, rightX, boxY, boxWidth, boxHeight, listAreaWidth);
    }

    /**
     * Keeps registry order for one mission type and hides NPC-locked missions while their status
     * is LOCKED. Drawing and scroll clamping both call this, so they agree on the row count.
     */
    private List<Mission> visibleMissions(ClientCultivationCache.CultivationSnapshot data, MissionType type) {
        return MissionRegistry.MISSIONS.stream()
                .filter(mission -> mission.type() == type)
                .filter(mission -> !mission.isNpcLocked() || missionStatus(data, mission.id()) != MissionStatus.LOCKED)
                .toList();
    }

    /**
     * visibleHeight removes the 27-pixel top margin and the 6-pixel bottom margin of the clip. For
     * a 187-pixel column it is 154; six missions take 216 pixels, so maxScroll is 62, while four
     * missions (144 pixels) give 0. Negative input clamps to 0.
     */
    private int clampMissionScroll(ClientCultivationCache.CultivationSnapshot data, MissionType type, int columnHeight, int scrollOffset) {
        int visibleHeight = Math.max(0, columnHeight - 33);
        int contentHeight = visibleMissions(data, type).size() * 36;
        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        return Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    /**
     * Two equal boxes fill the panel, each (473 - 52 - 16) / 2 = 202 pixels wide, at panelX+26 and
     * panelX+244, both 199 pixels tall from panelY+44. Talent values go in the left box and trait
     * values in the right, each starting at boxY+12.
     */
    private void renderTalentsTraitsTab(GuiGraphics graphics,
                                        ClientCultivationCache.CultivationSnapshot data,
                                        int panelX,
                                        int panelY) {
        int padding = 26;
        int gap = 16;
        int boxY = panelY + 44;
        int boxHeight = 199;
        int boxWidth = (PANEL_WIDTH - padding * 2 - gap) / 2;
        int leftX = panelX + padding;
        int rightX = leftX + boxWidth + gap;

        drawScaledString(graphics, Component.m_237115_("cultivation.menu.section.genetics"), panelX + padding, panelY + 20, PANEL_WIDTH - padding * 2, GOLD);
        separator(graphics, panelX + padding, panelY + 36, panelX + PANEL_WIDTH - padding);

        drawInfoBox(graphics, leftX, boxY, boxWidth, boxHeight);
        drawInfoBox(graphics, rightX, boxY, boxWidth, boxHeight);

        int innerPad = 10;
        int leftTextX = leftX + innerPad;
        int rightTextX = rightX + innerPad;
        int maxText = boxWidth - innerPad * 2;
        int y = boxY + 12;

        drawScaledString(graphics, Component.m_237115_("cultivation.menu.talent_title"), leftTextX, y, maxText, CYAN);
        y += 18;
        drawScaledString(graphics, talentName(data.talent()), leftTextX, y, maxText, talentColor(data.talent()));
        y += 16;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.talent_tier", data.talent().getTier()), leftTextX, y, maxText, WHITE);
        y += 14;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.talent_quality", talentQuality(data.talent())), leftTextX, y, maxText, WHITE);
        y += 14;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.qi_multiplier", formatOneDecimal(data.talent().getQiMultiplier())), leftTextX, y, maxText, WHITE);
        y += 14;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.qi_regen_multiplier", formatOneDecimal(data.talent().getQiRegenMultiplier())), leftTextX, y, maxText, WHITE);
        y += 14;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.cultivation_speed_multiplier", formatOneDecimal(data.talent().getCultivationSpeedMultiplier())), leftTextX, y, maxText, WHITE);

        y = boxY + 12;
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.traits_title"), rightTextX, y, maxText, CYAN);
        y += 18;
        drawScaledString(graphics, traitName(data.trait()), rightTextX, y, maxText, traitColor(data.trait()));
        y += 16;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.trait_qi", formatOneDecimal(data.trait().getQiMultiplier())), rightTextX, y, maxText, WHITE);
        y += 13;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.trait_damage", formatOneDecimal(data.trait().getDamageMultiplier())), rightTextX, y, maxText, WHITE);
        y += 13;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.trait_health", formatOneDecimal(data.trait().getMaxHealthMultiplier())), rightTextX, y, maxText, WHITE);
        y += 13;
        drawScaledString(graphics, Component.m_237110_("cultivation.menu.trait_defense", formatOneDecimal(data.trait().getDefenseMultiplier())), rightTextX, y, maxText, WHITE);
        y += 18;
        drawScaledString(graphics, Component.m_237115_("cultivation.menu.passives"), rightTextX, y, maxText, GOLD);
        y += 13;
        // Passive lines come from traitPassiveLines and are spaced 12 pixels apart.
        for (Component passive : traitPassiveLines(data.trait())) {
            drawScaledString(graphics, passive, rightTextX, y, maxText, MUTED);
            y += 12;
        }
    }

    /**
     * The title sits at panelY+38, the separator at panelY+62 and the description at panelY+84.
     * The toggle button itself is placed at panelY+112 by updateSettingsButton.
     */
    private void renderSettingsTab(GuiGraphics graphics, int panelX, int panelY) {
        int contentX = panelX + leftColumnWidth() + 34;
        int right = panelX + PANEL_WIDTH - 22;
        int y = panelY + 38;
        int maxWidth = right - contentX - 8;

        drawScaledString(graphics, Component.m_237115_("cultivation.menu.settings.title"), contentX, y, maxWidth, GOLD);
        y += 34;
        separator(graphics, contentX, y - 10, right);

        drawScaledString(graphics, Component.m_237115_("cultivation.menu.settings.keybind_hud_description"), contentX, y + 12, maxWidth, WHITE);
    }

    /**
     * Draws a dark 1-pixel frame, the background and a fill proportional to current/max, then the
     * value text over it. The one caller in this screen passes a max of at least 1.
     */
    private void drawProgressBar(GuiGraphics graphics, int x, int y, int width, int height, int current, int max, int background, int fill, String value) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF02060B);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, background);
        // The ratio is clamped to 0..1 before it scales the inner width. For width 160, current 50
        // and max 200, the fill is round(158 * 0.25) = 40 pixels.
        int fillWidth = Math.round((width - 2) * Math.min(1.0F, Math.max(0.0F, (float) current / max)));
        graphics.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, fill);
        // The text is centred, but when it is wider than width - 4 it starts at x+2 instead, and
        // drawScaledString shrinks it to fit.
        int textX = x + (width - f_96547_.m_92895_(value)) / 2;
        if (f_96547_.m_92895_(value) > width - 4) {
            textX = x + 2;
        }
        // The label is centred vertically by the font line height. A 12-pixel bar gives an offset
        // of 1.
        int textY = y + (height - f_96547_.f_92710_) / 2;
        drawScaledString(graphics, value, textX, textY, width - 4, WHITE);
    }

    /**
     * Draws a 7-pixel colour square, the label from x+14, a faint leader line from x+110, and the
     * value right-aligned at right-4 but never left of x+116.
     */
    private void drawStatLine(GuiGraphics graphics, int x, int right, int y, Component label, String value, int iconColor) {
        graphics.m_280509_(x, y + 2, x + 7, y + 9, iconColor);
        int valueWidth = f_96547_.m_92895_(value);
        // On the status tab, right is x+241, so a value 30 pixels wide lands at x+207 and the
        // label may use up to 185 pixels.
        int valueX = Math.max(x + 116, right - valueWidth - 4);
        drawScaledString(graphics, label, x + 14, y, Math.max(40, valueX - x - 22), WHITE);
        // The leader line ends 6 pixels before the value and is at least 2 pixels long.
        graphics.m_280509_(x + 110, y + 6, Math.max(x + 112, valueX - 6), y + 7, 0x553C536F);
        drawScaledString(graphics, value, valueX, y, Math.max(1, right - valueX - 2), WHITE);
    }

    private void drawScaledString(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        drawScaledString(graphics, text.getString(), x, y, maxWidth, color);
    }

    /**
     * Null text, empty text or a non-positive width draws nothing. Text wider than maxWidth is
     * scaled uniformly by maxWidth / textWidth, so a 300-pixel string in 150 pixels draws at half
     * width and half height. Narrower text is drawn at full size and is never enlarged.
     */
    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return;
        }

        int textWidth = f_96547_.m_92895_(text);
        float scale = 1.0F;
        if (textWidth > maxWidth) {
            scale = (float) maxWidth / textWidth;
        }

        // Translating first and then drawing at 0,0 makes the scale pivot on (x, y); the push and
        // pop keep the transform from affecting later draws.
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(f_96547_, text, 0, 0, color, true);
        pose.m_85849_();
    }

    /**
     * Draws a 1-pixel-high line from x to right.
     */
    private static void separator(GuiGraphics graphics, int x, int y, int right) {
        graphics.m_280509_(x, y, right, y + 1, 0x7746AEEA);
    }

    /**
     * The four 1-pixel edges lie inside the rectangle, so a border and a fill with the same bounds
     * line up.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * A box with a translucent fill, an inner fill inset by 2 pixels, and two borders, the second
     * one inset by 2 pixels.
     */
    private static void drawInfoBox(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x, y, x + width, y + height, 0xAA0A1428);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0x66101F36);
        drawBorder(graphics, x, y, width, height, BORDER);
        drawBorder(graphics, x + 2, y + 2, width - 4, height - 4, 0x6636D9FF);
    }

    /**
     * An L-shaped mark with 13-pixel arms 2 pixels thick, plus a smaller 6-pixel L offset 4 pixels
     * inward.
     */
    private static void drawCorner(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x, y, x + 13, y + 2, color);
        graphics.m_280509_(x, y, x + 2, y + 13, color);
        graphics.m_280509_(x + 4, y + 4, x + 10, y + 6, color);
        graphics.m_280509_(x + 4, y + 4, x + 6, y + 10, color);
    }

    /**
     * Changing the tab also refreshes the button states through updateTabButtons, so callers need
     * no separate refresh.
     */
    private void setActiveTab(int tab) {
        activeTab = tab;
        updateTabButtons();
    }

    /**
     * Marks the current tab's button as selected and the rest as unselected; each field is
     * null-checked, so an unassigned button is skipped.
     */
    private void updateTabButtons() {
        if (statusTabButton != null) {
            statusTabButton.setSelected(activeTab == TAB_STATUS);
        }
        if (missionsTabButton != null) {
            missionsTabButton.setSelected(activeTab == TAB_MISSIONS);
        }
        if (talentsTraitsTabButton != null) {
            talentsTraitsTabButton.setSelected(activeTab == TAB_TALENTS_TRAITS);
        }
        if (settingsTabButton != null) {
            settingsTabButton.setSelected(activeTab == TAB_SETTINGS);
        }
        // Button visibility depends on the tab, so it is reset on every tab change as well as at
        // init.
        updateClaimRewardButton(ClientCultivationCache.local());
        updateSettingsButton();
    }

    /**
     * Visible on the missions tab, and active there only when the selected mission is AVAILABLE or
     * READY_TO_CLAIM. The label reads accept for AVAILABLE and claim otherwise, including while
     * the button is disabled.
     */
    private void updateClaimRewardButton(ClientCultivationCache.CultivationSnapshot data) {
        if (claimRewardButton != null) {
            claimRewardButton.f_93624_ = activeTab == TAB_MISSIONS;
            MissionStatus status = missionStatus(data, selectedMission);
            boolean canAccept = status == MissionStatus.AVAILABLE;
            boolean canClaim = status == MissionStatus.READY_TO_CLAIM;
            claimRewardButton.f_93623_ = activeTab == TAB_MISSIONS && (canAccept || canClaim);
            claimRewardButton.m_93666_(canAccept
                    ? Component.m_237115_("cultivation.menu.missions.accept_mission")
                    : Component.m_237115_("cultivation.menu.missions.claim_reward"));
        }
    }

    /**
     * Runs every frame. The button is visible and active only on the settings tab, is relabelled
     * so outside changes to ClientConfig.showKeybindHUD show up, and is moved to (panelX+214,
     * panelY+112) from the current panel origin.
     */
    private void updateSettingsButton() {
        if (keybindHudButton != null) {
            keybindHudButton.f_93624_ = activeTab == TAB_SETTINGS;
            keybindHudButton.f_93623_ = activeTab == TAB_SETTINGS;
            keybindHudButton.m_93666_(keybindHudButtonText());
            keybindHudButton.m_252865_(panelX() + leftColumnWidth() + 38);
            keybindHudButton.m_253211_(panelY() + 112);
        }
    }

    private int panelWidth() {
        return PANEL_WIDTH;
    }

    private int panelHeight() {
        return PANEL_HEIGHT;
    }

    /**
     * Centres the panel horizontally; on a 640-pixel-wide screen, x is (640 - 473) / 2 = 83. A
     * screen narrower than the panel gives a negative x.
     */
    private int panelX() {
        return (f_96543_ - panelWidth()) / 2;
    }

    /**
     * Centred vertically, then moved 10 pixels down; a 360-pixel-tall screen gives (360 - 275) / 2
     * + 10 = 52.
     */
    private int panelY() {
        return (f_96544_ - panelHeight()) / 2 + 10;
    }

    /**
     * Width of the left model column, shared by the model panel, the model's centre, and the
     * content x of the status and settings pages.
     */
    private int leftColumnWidth() {
        return 176;
    }

    private static Component keybindHudButtonText() {
        return ClientConfig.showKeybindHUD
                ? Component.m_237115_("cultivation.menu.settings.keybind_hud_on")
                : Component.m_237115_("cultivation.menu.settings.keybind_hud_off");
    }

    /**
     * Non-cultivators see only the realm name. Realms with named stages show a named stage, and
     * all other realms show the numeric stage.
     */
    private static Component realmText(ClientCultivationCache.CultivationSnapshot data) {
        if (!data.isCultivator()) {
            return realmName(data.displayRealm());
        }
        if (data.displayRealm().hasNamedStages()) {
            return Component.m_237110_("cultivation.realm_display.foundation",
                    realmName(data.displayRealm()),
                    namedStage(data.displayStage()));
        }
        return Component.m_237110_("cultivation.realm_display.stage",
                realmName(data.displayRealm()),
                data.displayStage());
    }

    private static Component realmName(CultivationRealm realm) {
        return Component.m_237115_(realm.getTranslationKey());
    }

    private static Component namedStage(int stage) {
        return Component.m_237115_(namedStageKey(stage));
    }

    /**
     * Stages 1 to 4 map to early, mid, late and peak; any other value, such as 0 or 5, falls back
     * to early.
     */
    private static String namedStageKey(int stage) {
        return switch (stage) {
            case 1 -> "cultivation.foundation_stage.early";
            case 2 -> "cultivation.foundation_stage.mid";
            case 3 -> "cultivation.foundation_stage.late";
            case 4 -> "cultivation.foundation_stage.peak";
            default -> "cultivation.foundation_stage.early";
        };
    }

    /**
     * Quest ids 1 to 3 have their own name keys; every other id, including 0, uses the complete
     * key.
     */
    private static Component questName(int questId) {
        return Component.m_237115_(switch (questId) {
            case 1 -> "quest.xianxia_cultivation.gather_qi.name";
            case 2 -> "quest.xianxia_cultivation.advance_stage.name";
            case 3 -> "quest.xianxia_cultivation.kill_creeper.name";
            default -> "quest.xianxia_cultivation.complete.name";
        });
    }

    /**
     * Uses the same id-to-key mapping as questName, read from the snapshot's currentQuestId.
     */
    private static Component questObjective(ClientCultivationCache.CultivationSnapshot data) {
        return Component.m_237115_(switch (data.currentQuestId()) {
            case 1 -> "quest.xianxia_cultivation.gather_qi.objective";
            case 2 -> "quest.xianxia_cultivation.advance_stage.objective";
            case 3 -> "quest.xianxia_cultivation.kill_creeper.objective";
            default -> "quest.xianxia_cultivation.complete.objective";
        });
    }

    /**
     * Quest 1 is checked first, so it shows qi progress against a fixed 100 even when it is ready
     * to claim. Other quests read complete when ready to claim or when the id is 0 or 4 and above,
     * and pending otherwise.
     */
    private static Component questProgress(ClientCultivationCache.CultivationSnapshot data) {
        if (data.currentQuestId() == 1) {
            return Component.m_237110_("quest.xianxia_cultivation.gather_qi.progress", data.questQiProgress(), 100);
        }
        if (isReadyToClaim(data) || data.currentQuestId() >= 4 || data.currentQuestId() == 0) {
            return Component.m_237115_("quest.xianxia_cultivation.progress.complete");
        }
        return Component.m_237115_("quest.xianxia_cultivation.progress.pending");
    }

    /**
     * Ready to claim takes priority. Ids 0 and 4 and above read complete, and every other id,
     * including 2, 3 and negatives, reads active.
     */
    private static Component questStatusText(ClientCultivationCache.CultivationSnapshot data) {
        if (isReadyToClaim(data)) {
            return Component.m_237115_("quest.xianxia_cultivation.status.ready_to_claim");
        }
        if (data.currentQuestId() >= 4 || data.currentQuestId() == 0) {
            return Component.m_237115_("quest.xianxia_cultivation.status.complete");
        }
        return Component.m_237115_("quest.xianxia_cultivation.status.active");
    }

    /**
     * Requires the id to be in MissionRegistry, so an unregistered id is never ready to claim,
     * even if a stored status says so.
     */
    private static boolean isReadyToClaim(ClientCultivationCache.CultivationSnapshot data) {
        return MissionRegistry.byId(data.currentQuestId()).isPresent() && missionStatus(data, data.currentQuestId()) == MissionStatus.READY_TO_CLAIM;
    }

    /**
     * Reads the Status string from the Mission_<id> compound of the snapshot's mission data, such
     * as Mission_3, and parses it as a MissionStatus constant name.
     */
    private static MissionStatus missionStatus(ClientCultivationCache.CultivationSnapshot data, int missionId) {
        CompoundTag entry = data.missionData().m_128469_("Mission_" + missionId);
        try {
            // valueOf is case-sensitive, so a stored name that is not exactly a constant name ends
            // up in the same fallback as a missing entry.
            return MissionStatus.valueOf(entry.m_128461_("Status"));
        } catch (IllegalArgumentException ignored) {
            // No stored status: the first mission starts active, all others locked.
            return missionId == 1 ? MissionStatus.ACTIVE : MissionStatus.LOCKED;
        }
    }

    /**
     * A missing entry reads as 0 progress, and stored negative values are shown as 0.
     */
    private static int missionProgress(ClientCultivationCache.CultivationSnapshot data, int missionId) {
        return Math.max(0, data.missionData().m_128469_("Mission_" + missionId).m_128451_("Progress"));
    }

    /**
     * Builds a translation key from the lower-cased constant name, so READY_TO_CLAIM gives
     * cultivation.menu.missions.status.ready_to_claim. Locale.ROOT keeps the lower-casing
     * independent of the user's locale.
     */
    private static String statusKey(MissionStatus status) {
        return "cultivation.menu.missions.status." + status.name().toLowerCase(Locale.ROOT);
    }

    /**
     * TRAIT and NONE use keys without an amount argument. The switch has no default, so it
     * compiles only while each PendingReward.Type constant has a case.
     */
    private static Component missionReward(PendingReward reward) {
        return switch (reward.type()) {
            case QI -> Component.m_237110_("cultivation.menu.missions.reward_qi", reward.amount());
            case HEALTH -> Component.m_237110_("cultivation.menu.missions.reward_health", reward.amount());
            case DEFENSE -> Component.m_237110_("cultivation.menu.missions.reward_defense", reward.amount());
            case TRAIT -> Component.m_237115_("cultivation.menu.missions.reward_trait");
            case ITEM -> Component.m_237110_("cultivation.menu.missions.reward_item", reward.amount());
            case NONE -> Component.m_237115_("cultivation.menu.missions.reward_none");
        };
    }

    /**
     * Uses the same id-to-key mapping as questName, but for reward keys.
     */
    private static Component questReward(int questId) {
        return Component.m_237115_(switch (questId) {
            case 1 -> "quest.xianxia_cultivation.gather_qi.reward";
            case 2 -> "quest.xianxia_cultivation.advance_stage.reward";
            case 3 -> "quest.xianxia_cultivation.kill_creeper.reward";
            default -> "quest.xianxia_cultivation.complete.reward";
        });
    }

    private static Component talentName(CultivationTalent talent) {
        return Component.m_237115_(talent.getTranslationKey());
    }

    private static Component talentQuality(CultivationTalent talent) {
        return Component.m_237115_(talent.getQualityTranslationKey());
    }

    private static Component traitName(CultivationTrait trait) {
        return Component.m_237115_(trait.getTranslationKey());
    }

    /**
     * Tiers fall into five bands: up to 3, 4 to 5, 6 to 7, 8 to 9, and 10 or more. A tier 6 talent
     * gets the third colour.
     */
    private static int talentColor(CultivationTalent talent) {
        int tier = talent.getTier();
        if (tier <= 3) {
            return 0xFFAAAAAA;
        }
        if (tier <= 5) {
            return 0xFF66FF99;
        }
        if (tier <= 7) {
            return 0xFF86D7FF;
        }
        if (tier <= 9) {
            return GOLD;
        }
        return 0xFFFF80FF;
    }

    private static int traitColor(CultivationTrait trait) {
        return trait.getColor();
    }

    private static double attributeValue(Player player, Attribute attribute) {
        return player.m_21133_(attribute);
    }

    /**
     * Starts from the attack-damage attribute value. If the cultivation damage modifier is not on
     * the instance, its bonus is added from realm, stage and trait. Any main-hand attack modifiers
     * whose ids are not on the instance are then applied here, so bonuses not yet on the instance
     * still count in the shown figure.
     */
    private static double totalAttackDamage(Player player, ClientCultivationCache.CultivationSnapshot data) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22281_);
        double value = player.m_21133_(Attributes.f_22281_);
        // Without an attribute instance, only the plain value is returned.
        if (instance == null) {
            return value;
        }

        if (instance.m_22111_(CultivationAttributes.DAMAGE_MODIFIER_ID) == null) {
            value += CultivationAttributes.attackBonus(
                    data.displayRealm(),
                    data.displayStage(),
                    data.trait()
            );
        }

        ItemStack mainHand = player.m_21205_();
        // An empty main hand adds nothing more.
        if (mainHand.m_41619_()) {
            return value;
        }

        // Add main-hand attack modifiers that are not yet applied to the attribute instance.
        Multimap<Attribute, AttributeModifier> modifiers = mainHand.m_41638_(EquipmentSlot.MAINHAND);
        Collection<AttributeModifier> attackModifiers = modifiers.get(Attributes.f_22281_);
        // There is nothing to add when the item has no attack modifiers or when all of them are
        // already on the instance.
        if (attackModifiers.isEmpty() || attackModifiers.stream().allMatch(modifier -> instance.m_22111_(modifier.m_22209_()) != null)) {
            return value;
        }

        double adjusted = value;
        // Unapplied modifiers are applied in the collection's order. ADDITION adds the amount,
        // MULTIPLY_BASE adds the base value times the amount, and MULTIPLY_TOTAL scales the
        // running total. For a value of 5 with +3 and then a 0.5 total multiplier, the result is
        // (5 + 3) * 1.5 = 12; the reverse order would give 5 * 1.5 + 3 = 10.5.
        for (AttributeModifier modifier : attackModifiers) {
            if (instance.m_22111_(modifier.m_22209_()) != null) {
                continue;
            }
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                adjusted += modifier.m_22218_();
            } else if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                adjusted += instance.m_22115_() * modifier.m_22218_();
            } else if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                adjusted *= 1.0 + modifier.m_22218_();
            }
        }
        return adjusted;
    }

    /**
     * The level is clamped to 1..MAX_QI_FIST_LEVEL, then each level past 1 adds 75 to a base of
     * 100. Level 3 needs 250 when the cap allows it, and level 0 is treated as level 1 and needs
     * 100.
     */
    private static int qiFistXpRequired(int level) {
        int clampedLevel = Math.max(1, Math.min(CultivationData.MAX_QI_FIST_LEVEL, level));
        return 100 + (clampedLevel - 1) * 75;
    }

    /**
     * Two decimals in the default locale, so the decimal separator follows the user's locale; 20.0
     * prints as 20.00 or 20,00.
     */
    private static String format(double value) {
        return String.format("%.2f", value);
    }

    /**
     * One decimal, rounding half up, so 1.25 prints as 1.3; the separator follows the default
     * locale.
     */
    private static String formatOneDecimal(double value) {
        return String.format("%.1f", value);
    }

    /**
     * Left and top edges are inclusive and right and bottom edges are exclusive, so a click
     * exactly on a box's right or bottom edge misses it.
     */
    private record MissionHitbox(int missionId, int left, int top, int right, int bottom) {
        private boolean contains(double x, double y) {
            return x >= left && x < right && y >= top && y < bottom;
        }
    }

    /**
     * Geometry of the two mission columns; listAreaWidth is their combined width and is used to
     * place the info panel to their right. Hit tests use the same half-open bounds as
     * MissionHitbox.
     */
    private record MissionColumns(int mainX, int secondaryX, int y, int width, int height, int listAreaWidth) {
        private boolean containsMain(double mouseX, double mouseY) {
            return contains(mouseX, mouseY, mainX, y, width, height);
        }

        private boolean containsSecondary(double mouseX, double mouseY) {
            return contains(mouseX, mouseY, secondaryX, y, width, height);
        }

        private static boolean contains(double mouseX, double mouseY, int x, int y, int width, int height) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Returns two translated lines per trait. With no default branch, this switch compiles only
     * while every CultivationTrait constant has a case, so a new trait needs its lines added here.
     */
    private static Component[] traitPassiveLines(CultivationTrait trait) {
        return switch (trait) {
            case AMBICIOSO -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.ambicioso.1"),
                    Component.m_237115_("cultivation.menu.passive.ambicioso.2")
            };
            case DISCIPLINADO -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.disciplinado.1"),
                    Component.m_237115_("cultivation.menu.passive.disciplinado.2")
            };
            case ORGULHO_CELESTIAL -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.orgulho_celestial.1"),
                    Component.m_237115_("cultivation.menu.passive.orgulho_celestial.2")
            };
            case ASTUTO -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.astuto.1"),
                    Component.m_237115_("cultivation.menu.passive.astuto.2")
            };
            case CORACAO_IMPLACAVEL -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.coracao_implacavel.1"),
                    Component.m_237115_("cultivation.menu.passive.coracao_implacavel.2")
            };
            case CORPO_TIRANICO -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.corpo_tiranico.1"),
                    Component.m_237115_("cultivation.menu.passive.corpo_tiranico.2")
            };
            case FILHO_DOS_CEUS -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.filho_dos_ceus.1"),
                    Component.m_237115_("cultivation.menu.passive.filho_dos_ceus.2")
            };
            case ALMA_DEVORADORA -> new Component[]{
                    Component.m_237115_("cultivation.menu.passive.alma_devoradora.1"),
                    Component.m_237115_("cultivation.menu.passive.alma_devoradora.2")
            };
        };
    }

    /**
     * Tab widget drawn with its own fill and border; the selected tab is drawn brighter.
     */
    private static final class TabButton extends AbstractButton {
        private final Runnable onPress;
        private boolean selected;

        private TabButton(int x,
                          int y,
                          int width,
                          int height,
                          Component message,
                          Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        /**
         * A selected tab is made inactive, so clicking the current tab does nothing.
         */
        private void setSelected(boolean selected) {
            this.selected = selected;
            this.f_93623_ = !selected;
        }

        /**
         * Pressing runs the callback given at construction, which in this screen switches the tab.
         */
        @Override
        public void m_5691_() {
            onPress.run();
        }

        /**
         * Draws a dark 1-pixel outline, the fill and the border, then a cyan underline while an
         * unselected tab reports hover or focus, and finally the centred label.
         */
        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_();
            int y = m_252907_();
            int width = m_5711_();
            int height = m_93694_();
            int fill = selected ? 0xEE123665 : 0xDD111A27;
            int border = selected ? BORDER_BRIGHT : BORDER;
            graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF05070A);
            graphics.m_280509_(x, y, x + width, y + height, fill);
            drawBorder(graphics, x, y, width, height, border);
            if (m_198029_() && !selected) {
                graphics.m_280509_(x + 2, y + height - 4, x + width - 2, y + height - 2, CYAN);
            }
            int textColor = selected ? WHITE : MUTED;
            // The label is centred horizontally, and vertically by the font line height.
            int textX = x + (width - Minecraft.m_91087_().f_91062_.m_92852_(m_6035_())) / 2;
            int textY = y + (height - Minecraft.m_91087_().f_91062_.f_92710_) / 2;
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, m_6035_(), textX, textY, textColor, true);
        }

        /**
         * Uses the default narration for the button's message.
         */
        @Override
        protected void m_168797_(NarrationElementOutput output) {
            m_168802_(output);
        }
    }

    /**
     * Adds SectManager.DEFENSE_BUFF_BONUS to the displayed defense when the local sect snapshot
     * has a sect with the defense buff on, and 0 otherwise.
     */
    private static double sectDefenseDisplayBonus() {
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        return sect.hasSect() && sect.defenseBuff() ? SectManager.DEFENSE_BUFF_BONUS : 0.0;
    }
}
