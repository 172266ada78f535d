/*
 * Builds and draws a three-tab sect panel whose contents come from the client-side sect and
 * cultivation caches and whose buttons send requests through ModNetwork. m_7856_ asks for sect
 * data, then creates every tab, input and button once, at positions relative to the centred panel;
 * nothing is rebuilt when the tab changes. Instead updateWidgets runs on every tick, every frame
 * and every tab switch, and recomputes each widget's f_93624_ and f_93623_ flags from the active
 * tab, sect membership, the player's rank and the text typed so far. m_88315_ draws the frame and
 * the text for the current state, then lets the superclass draw the widgets on top. All text goes
 * through drawScaledString or drawWrapped, so long text shrinks or wraps inside the 304-pixel
 * content width.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundSectManagementPacket;
import com.example.xianxia_cultivation.network.ServerboundUnlockSectPerkPacket;
import com.example.xianxia_cultivation.sect.SectManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Holds no sect data of its own: every read goes to ClientSectCache.local() or
 * ClientCultivationCache.local(), so the screen shows whatever snapshot is current when it ticks
 * or draws.
 */
public class SectScreen extends Screen {
    /**
     * Tab ids compared against activeTab; any value other than members or perks is drawn as the
     * overview.
     */
    private static final int TAB_OVERVIEW = 0;
    private static final int TAB_MEMBERS = 1;
    private static final int TAB_PERKS = 2;

    /**
     * Panel size in pixels; panelX and panelY centre it, and content keeps a 28-pixel margin on
     * each side, which gives the 304-pixel text width (360 - 56).
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 230;
    private static final int TAB_WIDTH = 78;
    private static final int TAB_HEIGHT = 16;

    /**
     * Colours are ARGB; the text colours are fully opaque, while PANEL and PANEL_INNER carry
     * partial alpha.
     */
    private static final int GOLD = 0xFFFFD447;
    private static final int CYAN = 0xFF36D9FF;
    private static final int WHITE = 0xFFE8F2FF;
    private static final int MUTED = 0xFFB9C7D8;
    private static final int GREEN = 0xFF66FF99;
    private static final int RED = 0xFFFF6B6B;
    private static final int PANEL = 0xEE061222;
    private static final int PANEL_INNER = 0xDD0B1C34;
    private static final int BORDER = 0xFF3C536F;
    private static final int BORDER_BRIGHT = 0xFF87A2C9;

    /**
     * Changed only through setActiveTab, which also refreshes the widget flags at once.
     */
    private int activeTab = TAB_OVERVIEW;

    private TabButton overviewTab;
    private TabButton membersTab;
    private TabButton perksTab;

    /**
     * Created in m_7856_ and null until then, which is why the tick and updateWidgets check each
     * one before use.
     */
    private EditBox sectNameBox;
    private EditBox donateBox;
    private Button createButton;
    private Button donateButton;
    private Button qiRegenButton;
    private Button defenseButton;
    private EditBox targetPlayerInput;
    private Button inviteButton;
    private Button promoteButton;
    private Button kickButton;

    public SectScreen() {
        super(Component.m_237115_("cultivation.screen.sect.title"));
    }

    @Override
    protected void m_7856_() {
        // The widgets below are laid out without waiting for a response; since updateWidgets
        // reruns on each tick and frame, their state follows the cache whenever it changes.
        ModNetwork.requestSectData();

        int x = panelX();
        int y = panelY();
        // Tabs sit above the panel and overlap its top edge by 2 pixels: with panelY at 30, tabY
        // is 16 and the 16-pixel tabs end at 32.
        int tabY = y - TAB_HEIGHT + 2;

        // Tab x offsets of 8, 90 and 172 with a width of 78 leave a 4-pixel gap between tabs.
        overviewTab = m_142416_(new TabButton(x + 8, tabY, TAB_WIDTH, TAB_HEIGHT,
                Component.m_237115_("cultivation.screen.sect.tab.overview"), () -> setActiveTab(TAB_OVERVIEW)));
        membersTab = m_142416_(new TabButton(x + 90, tabY, TAB_WIDTH, TAB_HEIGHT,
                Component.m_237115_("cultivation.screen.sect.tab.members"), () -> setActiveTab(TAB_MEMBERS)));
        perksTab = m_142416_(new TabButton(x + 172, tabY, TAB_WIDTH, TAB_HEIGHT,
                Component.m_237115_("cultivation.screen.sect.tab.perks"), () -> setActiveTab(TAB_PERKS)));

        // The name box and create button sit at offset 95, under the label renderNoSect draws at
        // offset 82; updateWidgets shows them only outside a sect.
        sectNameBox = new EditBox(f_96547_, x + 32, y + 95, 150, 18,
                Component.m_237115_("cultivation.screen.sect.create_name"));
        // Caps the sect name at 32 characters; the create button sends the text as typed, without
        // trimming.
        sectNameBox.m_94199_(32);
        m_142416_(sectNameBox);

        createButton = m_142416_(Button.m_253074_(Component.m_237115_("cultivation.screen.sect.create"),
                        button -> ModNetwork.createSect(sectNameBox.m_94155_()))
                .m_252987_(x + 190, y + 94, 88, 20)
                .m_253136_());

        // Donation widgets sit at offset 128, the same y that renderOverview resets to before it
        // draws the hint below them.
        int donateY = y + 128;
        donateBox = new EditBox(f_96547_, x + 32, donateY, 86, 18,
                Component.m_237115_("cultivation.screen.sect.donate_amount"));
        // The filter accepts only an empty string or plain digits, so no sign or decimal point can
        // be typed; a digit string too large for an int still passes, and parseDonation turns it
        // into 0.
        donateBox.m_94153_(value -> value.isEmpty() || value.matches("\\d+"));
        m_142416_(donateBox);

        donateButton = m_142416_(Button.m_253074_(Component.m_237115_("cultivation.screen.sect.donate"),
                        button -> donateQi())
                .m_252987_(x + 123, donateY, 86, 20)
                .m_253136_());

        // Management widgets hang from the panel bottom: the box at offset 176 and the buttons at
        // 199, so the 18-pixel buttons end at 217, inside the 230-pixel panel and below the
        // management title drawn at offset 162.
        int targetY = y + PANEL_HEIGHT - 54;
        targetPlayerInput = new EditBox(f_96547_, x + 28, targetY, 142, 18,
                Component.m_237115_("cultivation.screen.sect.target_player"));
        // Limits the typed target name to 16 characters.
        targetPlayerInput.m_94199_(16);
        m_142416_(targetPlayerInput);

        int targetButtonY = targetY + 23;
        inviteButton = m_142416_(Button.m_253074_(Component.m_237115_("cultivation.screen.sect.invite"),
                        button -> manageSect(ServerboundSectManagementPacket.Action.INVITE))
                .m_252987_(x + 28, targetButtonY, 68, 18)
                .m_253136_());

        promoteButton = m_142416_(Button.m_253074_(Component.m_237115_("cultivation.screen.sect.promote"),
                        button -> manageSect(ServerboundSectManagementPacket.Action.PROMOTE))
                .m_252987_(x + 101, targetButtonY, 72, 18)
                .m_253136_());

        kickButton = m_142416_(Button.m_253074_(Component.m_237115_("cultivation.screen.sect.kick"),
                        button -> manageSect(ServerboundSectManagementPacket.Action.KICK))
                .m_252987_(x + 178, targetButtonY, 68, 18)
                .m_253136_());

        // The perk buttons start with empty labels; updateWidgets sets each label to the unlock
        // prompt or the unlocked text on every refresh.
        qiRegenButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                        button -> ModNetwork.unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk.QI_REGEN))
                .m_252987_(x + 32, y + 76, 194, 20)
                .m_253136_());

        defenseButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                        button -> ModNetwork.unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk.DEFENSE))
                .m_252987_(x + 32, y + 140, 194, 20)
                .m_253136_());

        // Sets every widget's flags from the current caches before the first frame, instead of
        // leaving the values they were built with.
        updateWidgets();
    }

    @Override
    public void m_86600_() {
        // The null checks cover a tick that arrives before m_7856_ has created the boxes; after
        // the boxes are ticked, the widget flags are refreshed so cache changes take effect even
        // without a redraw.
        if (sectNameBox != null) {
            sectNameBox.m_94120_();
        }
        if (donateBox != null) {
            donateBox.m_94120_();
        }
        if (targetPlayerInput != null) {
            targetPlayerInput.m_94120_();
        }
        updateWidgets();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, then panel frame, then text, then the superclass call that
        // draws the widgets, so buttons and boxes end up above the panel fills.
        m_280273_(graphics);
        int x = panelX();
        int y = panelY();
        renderFrame(graphics, x, y);

        // The no-sect view takes precedence over activeTab, so the tab buttons still switch tabs
        // but the panel keeps showing the creation prompt until the cache reports a sect.
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        if (!sect.hasSect()) {
            renderNoSect(graphics);
        } else if (activeTab == TAB_MEMBERS) {
            renderMembers(graphics, sect);
        } else if (activeTab == TAB_PERKS) {
            renderPerks(graphics, sect);
        } else {
            renderOverview(graphics, sect);
        }

        // Refreshing here, and not only on tick, keeps the widgets in step with the snapshot drawn
        // in this same frame.
        updateWidgets();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * Labels the creation widgets; the caption at offset 82 sits just above the name box at offset
     * 95.
     */
    private void renderNoSect(GuiGraphics graphics) {
        int x = panelX() + 28;
        int y = panelY() + 34;
        int maxWidth = PANEL_WIDTH - 56;
        drawScaledString(graphics, Component.m_237115_("cultivation.screen.sect.no_sect"), x, y, maxWidth, GOLD);
        y += 22;
        drawWrapped(graphics, Component.m_237115_("cultivation.screen.sect.no_sect_hint"), x, y, maxWidth, MUTED);
        drawScaledString(graphics, Component.m_237115_("cultivation.screen.sect.create_name"), x, panelY() + 82,
                maxWidth, CYAN);
    }

    /**
     * Text stacks from offset 32: the sect name, a separator at 48, the level at 56, the vault at
     * 70 and the rank at 88.
     */
    private void renderOverview(GuiGraphics graphics, ClientSectCache.SectSnapshot sect) {
        int x = panelX() + 28;
        int y = panelY() + 32;
        int maxWidth = PANEL_WIDTH - 56;
        // The sect name is drawn as literal text rather than a translation key, so a long name is
        // scaled down by drawScaledString instead of wrapped.
        drawScaledString(graphics, Component.m_237113_(sect.sectName()).m_130940_(ChatFormatting.GOLD), x, y, maxWidth, GOLD);
        y += 24;
        separator(graphics, x, y - 8, panelX() + PANEL_WIDTH - 28);

        drawScaledString(graphics, Component.m_237110_("cultivation.screen.sect.level", sect.level()), x, y, maxWidth, WHITE);
        y += 14;
        drawScaledString(graphics, Component.m_237110_("cultivation.screen.sect.vault", format(sect.sectQiVault())), x, y, maxWidth, WHITE);
        y += 18;
        // The rank comes from the cultivation cache, not the sect snapshot, and is shown through
        // its translation key.
        drawScaledString(graphics, Component.m_237110_("cultivation.screen.sect.rank",
                Component.m_237115_(ClientCultivationCache.local().sectRank().getTranslationKey())), x, y, maxWidth, CYAN);

        // The donate title at offset 114 ends above the donate box and button at 128.
        y += 26;
        drawScaledString(graphics, Component.m_237115_("cultivation.screen.sect.donate_title"), x, y, maxWidth, GOLD);
        y = panelY() + 128;
        // The hint starts at offset 153, below the 18-pixel box and 20-pixel button that both
        // start at 128.
        drawWrapped(graphics, Component.m_237115_("cultivation.screen.sect.donate_hint"), x, y + 25, maxWidth, MUTED);
    }

    /**
     * Lists members in the order the snapshot gives them, one 13-pixel row each, white when online
     * and muted when offline; members past the row limit are not drawn.
     */
    private void renderMembers(GuiGraphics graphics, ClientSectCache.SectSnapshot sect) {
        int x = panelX() + 28;
        int y = panelY() + 32;
        int maxWidth = PANEL_WIDTH - 56;
        drawScaledString(graphics, Component.m_237115_("cultivation.screen.sect.members_title"), x, y, maxWidth, GOLD);
        y += 22;
        separator(graphics, x, y - 8, panelX() + PANEL_WIDTH - 28);
        // updateWidgets uses the same rank check to show the management box and buttons, so the
        // shorter list and the visible widgets always go together.
        boolean canManage = ClientCultivationCache.local().sectRank().canManageMembers();
        // Keeps the member list above the management section when it is shown. Rows start at
        // offset 54 and step 13 with no scrolling. Managers see rows up to offset 145 (8 rows),
        // which end above the separator at 154; others see rows up to offset 212 (13 rows).
        int bottom = canManage ? panelY() + PANEL_HEIGHT - 85 : panelY() + PANEL_HEIGHT - 18;
        for (ClientSectCache.MemberEntry member : sect.members()) {
            // The check comes before drawing, so a row that starts exactly at bottom is still
            // drawn.
            if (y > bottom) {
                break;
            }
            int color = member.online() ? WHITE : MUTED;
            Component line = Component.m_237110_("cultivation.screen.sect.member_line",
                    member.name(),
                    Component.m_237115_(member.rank().getTranslationKey()));
            drawScaledString(graphics, line, x, y, maxWidth, color);
            y += 13;
        }

        if (canManage) {
            // Separator at offset 154 and title at 162, both above the target input at 176.
            int sectionY = panelY() + PANEL_HEIGHT - 76;
            separator(graphics, x, sectionY, panelX() + PANEL_WIDTH - 28);
            drawScaledString(graphics, Component.m_237115_("cultivation.screen.sect.management_title"), x, sectionY + 8, maxWidth, CYAN);
        }
    }

    private void renderPerks(GuiGraphics graphics, ClientSectCache.SectSnapshot sect) {
        int x = panelX() + 28;
        int y = panelY() + 32;
        int maxWidth = PANEL_WIDTH - 56;
        drawScaledString(graphics, Component.m_237115_("cultivation.screen.sect.perks_title"), x, y, maxWidth, GOLD);
        y += 22;
        separator(graphics, x, y - 8, panelX() + PANEL_WIDTH - 28);

        // Resets to an absolute offset rather than following the heading, to stay aligned with the
        // fixed button positions.
        y = panelY() + 56;
        drawPerkText(graphics, Component.m_237115_("cultivation.screen.sect.perk_qi_regen"),
                sect.qiRegenBuff(), SectManager.QI_REGEN_BUFF_COST, x, y, maxWidth);
        y += 64;
        drawPerkText(graphics, Component.m_237115_("cultivation.screen.sect.perk_defense"),
                sect.defenseBuff(), SectManager.DEFENSE_BUFF_COST, x, y, maxWidth);
        // After the defense text at 120, this lands at 170, below the defense button that ends at
        // 160.
        y += 50;

        // Shown only to ranks that cannot manage perks; updateWidgets uses the same check to keep
        // both perk buttons disabled for them.
        if (!ClientCultivationCache.local().sectRank().canManagePerks()) {
            drawWrapped(graphics, Component.m_237115_("cultivation.screen.sect.patriarch_only"), x, y, maxWidth, RED);
        }
    }

    /**
     * Unlocked perks show a green name and detail line; locked ones show the cost through format,
     * so a cost of 1500.4 prints as 1500.
     */
    private void drawPerkText(GuiGraphics graphics, Component name, boolean unlocked, double cost, int x, int y,
                              int maxWidth) {
        drawScaledString(graphics, name, x, y, maxWidth, unlocked ? GREEN : WHITE);
        Component detail = unlocked
                ? Component.m_237115_("cultivation.screen.sect.unlocked")
                : Component.m_237110_("cultivation.screen.sect.cost", format(cost));
        drawScaledString(graphics, detail, x, y + 10, maxWidth, unlocked ? GREEN : MUTED);
    }

    /**
     * Recomputes every flag from scratch on each call and keeps no memory of the previous state,
     * so it can run any number of times. f_93624_ follows the tab and membership; f_93623_ adds
     * the further conditions of typed text, a positive donation, rank and vault balance.
     */
    private void updateWidgets() {
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        boolean inSect = sect.hasSect();
        boolean overview = activeTab == TAB_OVERVIEW;
        // The members and perks flags require a sect while overview does not, so the donate
        // widgets add inSect themselves.
        boolean members = activeTab == TAB_MEMBERS && inSect;
        boolean perks = activeTab == TAB_PERKS && inSect;
        // Perk and member management are separate rank checks, so a rank may manage members
        // without managing perks.
        boolean patriarch = ClientCultivationCache.local().sectRank().canManagePerks();
        boolean canManageMembers = ClientCultivationCache.local().sectRank().canManageMembers();

        if (sectNameBox != null) {
            sectNameBox.f_93624_ = !inSect;
            sectNameBox.m_94186_(!inSect);
        }
        if (createButton != null) {
            createButton.f_93624_ = !inSect;
            // Creation needs non-blank text; a name made only of spaces keeps the button disabled.
            createButton.f_93623_ = !inSect && !sectNameBox.m_94155_().isBlank();
        }

        if (donateBox != null) {
            donateBox.f_93624_ = inSect && overview;
            donateBox.m_94186_(inSect && overview);
        }
        if (donateButton != null) {
            donateButton.f_93624_ = inSect && overview;
            // parseDonation returns 0 for empty, zero or overflowing input, and each of these
            // disables the button.
            donateButton.f_93623_ = inSect && overview && parseDonation() > 0;
        }

        if (qiRegenButton != null) {
            qiRegenButton.f_93624_ = perks;
            // Enabled only on the perks tab, for a rank that can manage perks, while the perk is
            // still locked and the vault holds at least the cost; a vault of 999 against a cost of
            // 1000 keeps it disabled.
            qiRegenButton.f_93623_ = perks && patriarch && !sect.qiRegenBuff() && sect.sectQiVault() >= SectManager.QI_REGEN_BUFF_COST;
            qiRegenButton.m_93666_(sect.qiRegenBuff()
                    ? Component.m_237115_("cultivation.screen.sect.unlocked")
                    : Component.m_237115_("cultivation.screen.sect.unlock_qi_regen"));
        }
        if (defenseButton != null) {
            defenseButton.f_93624_ = perks;
            defenseButton.f_93623_ = perks && patriarch && !sect.defenseBuff() && sect.sectQiVault() >= SectManager.DEFENSE_BUFF_COST;
            defenseButton.m_93666_(sect.defenseBuff()
                    ? Component.m_237115_("cultivation.screen.sect.unlocked")
                    : Component.m_237115_("cultivation.screen.sect.unlock_defense"));
        }

        // Computed once and shared by all three management buttons.
        boolean targetFilled = targetPlayerInput != null && !targetPlayerInput.m_94155_().isBlank();
        if (targetPlayerInput != null) {
            targetPlayerInput.f_93624_ = members && canManageMembers;
            targetPlayerInput.m_94186_(members && canManageMembers);
        }
        if (inviteButton != null) {
            inviteButton.f_93624_ = members && canManageMembers;
            inviteButton.f_93623_ = members && canManageMembers && targetFilled;
        }
        if (promoteButton != null) {
            promoteButton.f_93624_ = members && canManageMembers;
            promoteButton.f_93623_ = members && canManageMembers && targetFilled;
        }
        if (kickButton != null) {
            kickButton.f_93624_ = members && canManageMembers;
            kickButton.f_93623_ = members && canManageMembers && targetFilled;
        }

        // Marks only the current tab as selected, which also disables that tab's own button.
        if (overviewTab != null) {
            overviewTab.setSelected(activeTab == TAB_OVERVIEW);
        }
        if (membersTab != null) {
            membersTab.setSelected(activeTab == TAB_MEMBERS);
        }
        if (perksTab != null) {
            perksTab.setSelected(activeTab == TAB_PERKS);
        }
    }

    /**
     * Sends only a positive amount and then empties the box, which makes parseDonation return 0
     * and disables the button until a new amount is typed.
     */
    private void donateQi() {
        int amount = parseDonation();
        if (amount > 0) {
            ModNetwork.donateSectQi(amount);
            donateBox.m_94144_("");
        }
    }

    /**
     * Returns without sending when there is no sect or no non-blank target; otherwise sends the
     * action with the cached sect name and the target trimmed of surrounding spaces, so ' name '
     * goes out as 'name'.
     */
    private void manageSect(ServerboundSectManagementPacket.Action action) {
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        if (!sect.hasSect() || targetPlayerInput == null || targetPlayerInput.m_94155_().isBlank()) {
            return;
        }
        ModNetwork.manageSect(action, sect.sectName(), targetPlayerInput.m_94155_().trim());
    }

    /**
     * Returns the typed amount or 0; the filter already limits the text to digits, so the catch
     * handles values above Integer.MAX_VALUE, such as '3000000000', which gives 0.
     */
    private int parseDonation() {
        if (donateBox == null || donateBox.m_94155_().isBlank()) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(donateBox.m_94155_()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Layers, back to front: an opaque dark rectangle 2 pixels larger than the panel, the panel
     * fill, an inner fill inset by 3, a 1-pixel border on the edge, and a translucent cyan border
     * inset by 2.
     */
    private void renderFrame(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x - 2, y - 2, x + PANEL_WIDTH + 2, y + PANEL_HEIGHT + 2, 0xFF05070A);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, PANEL);
        graphics.m_280509_(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, PANEL_INNER);
        drawBorder(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, BORDER);
        drawBorder(graphics, x + 2, y + 2, PANEL_WIDTH - 4, PANEL_HEIGHT - 4, 0x6636D9FF);
    }

    private void setActiveTab(int tab) {
        this.activeTab = tab;
        updateWidgets();
    }

    /**
     * Splits the text into lines no wider than maxWidth and steps down by the font's line height
     * plus 2 pixels; it does not report the height it used, so callers place any following text at
     * fixed offsets.
     */
    private void drawWrapped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(text, maxWidth)) {
            graphics.m_280649_(f_96547_, line, x, lineY, color, true);
            lineY += f_96547_.f_92710_ + 2;
        }
    }

    /**
     * Flattens the component to a plain string, which drops its styling, so the colour comes only
     * from the color argument.
     */
    private void drawScaledString(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        drawScaledString(graphics, text.getString(), x, y, maxWidth, color);
    }

    // Shrinks the text horizontally and vertically so it never exceeds maxWidth.
    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        // With maxWidth at least 1, the division below runs only when width exceeds it, so it
        // never divides by zero.
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return;
        }
        int width = f_96547_.m_92895_(text);
        // Text that fits keeps a scale of 1; wider text is scaled by maxWidth / width, so 380
        // pixels into 304 gives 0.8 and the text ends at the right margin.
        float scale = width > maxWidth ? (float) maxWidth / width : 1.0F;
        PoseStack pose = graphics.m_280168_();
        // The push and pop bracket the translate and scale so they do not carry over to later
        // drawing; the text is then drawn at 0, 0 in the moved space.
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(f_96547_, text, 0, 0, color, true);
        pose.m_85849_();
    }

    /**
     * A 1-pixel translucent line from x to right.
     */
    private static void separator(GuiGraphics graphics, int x, int y, int right) {
        graphics.m_280509_(x, y, right, y + 1, 0x7746AEEA);
    }

    /**
     * Four 1-pixel rectangles, one per edge, all inside the given width and height.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Centres horizontally, so a 480-pixel-wide screen gives (480 - 360) / 2 = 60.
     */
    private int panelX() {
        return (f_96543_ - PANEL_WIDTH) / 2;
    }

    /**
     * Centres vertically, then moves 10 pixels down, leaving room above for the tabs that start 14
     * pixels above the panel; a height of 270 gives (270 - 230) / 2 + 10 = 30.
     */
    private int panelY() {
        return (f_96544_ - PANEL_HEIGHT) / 2 + 10;
    }

    /**
     * Rounds to a whole number with no decimal part, so 1234.6 becomes 1235.
     */
    private static String format(double value) {
        return String.format("%.0f", value);
    }

    /**
     * A self-drawn button that runs its Runnable when pressed and tracks whether it is the
     * selected tab.
     */
    private static final class TabButton extends AbstractButton {
        private final Runnable onPress;
        private boolean selected;

        private TabButton(int x, int y, int width, int height, Component message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        /**
         * The selected tab also has f_93623_ cleared, so only the unselected tabs can be pressed.
         */
        private void setSelected(boolean selected) {
            this.selected = selected;
            this.f_93623_ = !selected;
        }

        @Override
        public void m_5691_() {
            onPress.run();
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_();
            int y = m_252907_();
            // The selected tab uses a brighter fill, border and text colour; before the first
            // updateWidgets call, none of the three is selected.
            int fill = selected ? 0xEE123665 : 0xDD111A27;
            int border = selected ? BORDER_BRIGHT : BORDER;
            // A dark 1-pixel outline drawn first, just outside the button.
            graphics.m_280509_(x - 1, y - 1, x + m_5711_() + 1, y + m_93694_() + 1, 0xFF05070A);
            graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), fill);
            drawBorder(graphics, x, y, m_5711_(), m_93694_(), border);
            int color = selected ? WHITE : MUTED;
            // Uses the client font from Minecraft.m_91087_() because this static nested class
            // cannot reach the screen's own font field.
            Font font = Minecraft.m_91087_().f_91062_;
            // Centres the label: a 40-pixel label in a 78-pixel tab starts 19 pixels in, and a
            // line height of 9 in a 16-pixel tab puts it 3 pixels down.
            int textX = x + (m_5711_() - font.m_92852_(m_6035_())) / 2;
            int textY = y + (m_93694_() - font.f_92710_) / 2;
            graphics.m_280614_(font, m_6035_(), textX, textY, color, true);
        }

        @Override
        protected void m_168797_(NarrationElementOutput narrationElementOutput) {
            m_168802_(narrationElementOutput);
        }
    }
}
