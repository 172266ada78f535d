/*
 * Runs a two-page awakening flow on one screen. The first page shows the cached talent and trait
 * and offers rerolls; the second offers three aura colors and a confirm. currentPage picks which
 * page is drawn. All buttons are created once in m_7856_, and updateButtonState sets their visible
 * and active flags after each page or color change and on every tick. Rerolls only send a request:
 * the values shown and the remaining count come from ClientCultivationCache.local(). Finishing
 * sends the chosen color and closes the screen.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Two-page awakening screen: destiny rerolls first, aura color second.
 */
public class TalentRollScreen extends Screen {
    /**
     * The only two page values, so the destiny and aura flags in updateButtonState are always
     * opposite.
     */
    private static final int PAGE_DESTINY = 0;
    private static final int PAGE_AURA = 1;

    /**
     * The panel is centered. Its column centers at +95 and +285 are the quarter points of 380, and
     * the divider at +189 to +191 marks its middle.
     */
    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 220;
    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Three color buttons of 92 with two 16-pixel gaps span 308 pixels.
     */
    private static final int COLOR_BUTTON_WIDTH = 92;
    private static final int COLOR_BUTTON_HEIGHT = 24;

    /**
     * Each new instance starts on the destiny page; Next and Back are the only code that changes
     * it.
     */
    private int currentPage = PAGE_DESTINY;
    /**
     * Stays null until a color button is clicked, and Finish is only active once it is set. It is
     * kept when switching pages.
     */
    private AuraColor selectedAuraColor;

    private Button rerollTalentButton;
    private Button rerollTraitButton;
    private Button nextButton;
    private Button backButton;
    private Button finishButton;
    private Button grayButton;
    private Button whiteButton;
    private Button blueButton;

    public TalentRollScreen() {
        super(Component.m_237115_("cultivation.screen.awakening.title"));
    }

    @Override
    protected void m_7856_() {
        // Centers the panel: on a screen 854 wide, panelX = (854 - 380) / 2 = 237.
        int panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        int panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int leftCenter = panelX + 95;
        int rightCenter = panelX + 285;
        int rerollButtonY = panelY + 124;
        // Navigation row 36 above the panel bottom, at panelY + 184.
        int navY = panelY + PANEL_HEIGHT - 36;

        rerollTalentButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.awakening.reroll_talent"), button -> {
                    // Only a request is sent. The new talent and the lower reroll count show up
                    // once the cache changes, and the tick refresh then updates the buttons.
                    ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TALENT);
                })
                .m_252987_(leftCenter - BUTTON_WIDTH / 2, rerollButtonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());

        rerollTraitButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.awakening.reroll_trait"), button -> {
                    ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TRAIT);
                })
                .m_252987_(rightCenter - BUTTON_WIDTH / 2, rerollButtonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());

        // Centered on the screen width, which is also the panel's center because the panel is
        // centered.
        nextButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.next"),
                button -> {
                    currentPage = PAGE_AURA;
                    updateButtonState();
                })
                .m_252987_(this.f_96543_ / 2 - BUTTON_WIDTH / 2, navY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());

        backButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.back"), button -> {
                    currentPage = PAGE_DESTINY;
                    updateButtonState();
                })
                .m_252987_(panelX + 28, navY, 96, BUTTON_HEIGHT)
                .m_253136_());

        // Placed 124 in from the right edge, mirroring Back, which ends 28 + 96 = 124 from the
        // left.
        finishButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.finish"), button -> {
                    // Checked again here, so nothing is sent without a color even though the
                    // button's flags are also gated on it.
                    if (selectedAuraColor != null) {
                        ModNetwork.sendConfirmAwakening(selectedAuraColor);
                        this.m_7379_();
                    }
                })
                .m_252987_(panelX + PANEL_WIDTH - 124, navY, 96, BUTTON_HEIGHT)
                .m_253136_());

        int colorY = panelY + 112;
        int colorGap = 16;
        int colorTotalWidth = COLOR_BUTTON_WIDTH * 3 + colorGap * 2;
        // Centers the color row: colorX = panelX + (380 - 308) / 2 = panelX + 36, so the buttons
        // start at +36, +144 and +252.
        int colorX = panelX + (PANEL_WIDTH - colorTotalWidth) / 2;
        grayButton = colorButton(AuraColor.GRAY, colorX, colorY);
        whiteButton = colorButton(AuraColor.WHITE, colorX + COLOR_BUTTON_WIDTH + colorGap, colorY);
        blueButton = colorButton(AuraColor.BLUE, colorX + (COLOR_BUTTON_WIDTH + colorGap) * 2, colorY);
        // colorButton only builds the widgets; they are registered here.
        this.m_142416_(grayButton);
        this.m_142416_(whiteButton);
        this.m_142416_(blueButton);

        // Sets flags before the first frame so aura-page buttons never show on the destiny page.
        updateButtonState();
    }

    @Override
    public void m_86600_() {
        // Re-evaluated every tick so the reroll buttons turn off once the cached count reaches
        // zero, even without a click.
        updateButtonState();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        int panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;
        renderPanel(graphics, panelX, panelY);

        if (currentPage == PAGE_DESTINY) {
            renderDestinyPage(graphics, panelX, panelY);
        } else {
            renderAuraPage(graphics, panelX, panelY);
        }

        // Page text is drawn before the widgets; the selection outline comes after so it lies over
        // the button.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (currentPage == PAGE_AURA) {
            renderSelectedAuraOutline(graphics);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    /**
     * Builds a button without registering it. A click stores the color and refreshes the flags so
     * Finish becomes active at once.
     */
    private Button colorButton(AuraColor color, int x, int y) {
        return Button.m_253074_(Component.m_237115_(color.getTranslationKey()), button -> {
            selectedAuraColor = color;
            updateButtonState();
        }).m_252987_(x, y, COLOR_BUTTON_WIDTH, COLOR_BUTTON_HEIGHT).m_253136_();
    }

    private void renderPanel(GuiGraphics graphics, int panelX, int panelY) {
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xEE050511);
        // Outer fill, then an inner fill inset by 3, leaving a 3-pixel frame.
        graphics.m_280509_(panelX + 3, panelY + 3, panelX + PANEL_WIDTH - 3, panelY + PANEL_HEIGHT - 3, 0xEE101A30);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 16, 0xFFFFFFFF);
    }

    private void renderDestinyPage(GuiGraphics graphics, int panelX, int panelY) {
        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        int leftCenter = panelX + 95;
        int rightCenter = panelX + 285;

        // Vertical divider between the talent and trait columns, stopping 70 above the panel
        // bottom.
        graphics.m_280509_(panelX + 189, panelY + 52, panelX + 191, panelY + PANEL_HEIGHT - 70, 0xAA8FB8FF);
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("cultivation.screen.awakening.rerolls_remaining", snapshot.remainingRerolls()),
                this.f_96543_ / 2, panelY + 38, 0xFFBFDFFF);

        // The talent line nests a second translated value holding tier, name, quality and
        // formatted qi multiplier.
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("cultivation.screen.awakening.talent", Component.m_237110_(
                        "cultivation.screen.awakening.talent_value",
                        snapshot.talent().getTier(),
                        Component.m_237115_(snapshot.talent().getTranslationKey()),
                        Component.m_237115_(snapshot.talent().getQualityTranslationKey()),
                        formatMultiplier(snapshot.talent().getQiMultiplier()))),
                leftCenter, panelY + 80, 0xFFFFF0A0);

        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("cultivation.screen.awakening.trait",
                        Component.m_237115_(snapshot.trait().getTranslationKey())),
                rightCenter, panelY + 80, 0xFF86D7FF);

        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("cultivation.screen.awakening.trait_qi",
                        formatMultiplier(snapshot.trait().getQiMultiplier())),
                rightCenter, panelY + 95, 0xFFBFDFFF);
    }

    private void renderAuraPage(GuiGraphics graphics, int panelX, int panelY) {
        graphics.m_280653_(this.f_96547_, Component.m_237115_("cultivation.screen.awakening.aura_title"),
                this.f_96543_ / 2, panelY + 54, 0xFFBFDFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("cultivation.screen.awakening.aura_hint"),
                this.f_96543_ / 2, panelY + 74, 0xFF9FB7D7);

        renderAuraSwatch(graphics, grayButton, AuraColor.GRAY);
        renderAuraSwatch(graphics, whiteButton, AuraColor.WHITE);
        renderAuraSwatch(graphics, blueButton, AuraColor.BLUE);

        Component selected = selectedAuraColor == null
                ? Component.m_237115_("cultivation.screen.awakening.aura_none")
                : Component.m_237110_("cultivation.screen.awakening.aura_selected",
                Component.m_237115_(selectedAuraColor.getTranslationKey()));
        graphics.m_280653_(this.f_96547_, selected, this.f_96543_ / 2, panelY + 152, 0xFFFFFFFF);
    }

    private void renderAuraSwatch(GuiGraphics graphics, Button button, AuraColor color) {
        // Skips hidden buttons, so no swatch floats over an empty spot.
        if (button == null || !button.f_93624_) {
            return;
        }
        int swatchSize = 12;
        // Centered above its button: (92 - 12) / 2 = 40 in and 18 up, inside a 1-pixel black
        // frame.
        int swatchX = button.m_252754_() + (button.m_5711_() - swatchSize) / 2;
        int swatchY = button.m_252907_() - 18;
        graphics.m_280509_(swatchX - 1, swatchY - 1, swatchX + swatchSize + 1, swatchY + swatchSize + 1, 0xFF000000);
        graphics.m_280509_(swatchX, swatchY, swatchX + swatchSize, swatchY + swatchSize, color.getArgb());
    }

    private void renderSelectedAuraOutline(GuiGraphics graphics) {
        // Nothing is drawn when no color is chosen, because selectedButton then returns null.
        Button selectedButton = selectedButton();
        if (selectedButton == null || !selectedButton.f_93624_) {
            return;
        }

        int x = selectedButton.m_252754_();
        int y = selectedButton.m_252907_();
        int right = x + selectedButton.m_5711_();
        int bottom = y + selectedButton.m_93694_();
        int color = 0xFF60D7FF;

        // A 2-pixel ring drawn just outside the button's bounds, so the label is not covered.
        graphics.m_280509_(x - 2, y - 2, right + 2, y, color);
        graphics.m_280509_(x - 2, bottom, right + 2, bottom + 2, color);
        graphics.m_280509_(x - 2, y, x, bottom, color);
        graphics.m_280509_(right, y, right + 2, bottom, color);
    }

    /**
     * Maps the selected color to its button; any other value, null included, gives null.
     */
    private Button selectedButton() {
        if (selectedAuraColor == AuraColor.GRAY) {
            return grayButton;
        }
        if (selectedAuraColor == AuraColor.WHITE) {
            return whiteButton;
        }
        if (selectedAuraColor == AuraColor.BLUE) {
            return blueButton;
        }
        return null;
    }

    private void updateButtonState() {
        boolean destinyPage = currentPage == PAGE_DESTINY;
        boolean auraPage = currentPage == PAGE_AURA;
        // Rerolls are allowed only while the cached count is above zero.
        boolean canReroll = ClientCultivationCache.local().remainingRerolls() > 0;

        setVisible(rerollTalentButton, destinyPage, canReroll);
        setVisible(rerollTraitButton, destinyPage, canReroll);
        setVisible(nextButton, destinyPage, true);
        setVisible(backButton, auraPage, true);
        // Finish is shown on the aura page but active only after a color is chosen.
        setVisible(finishButton, auraPage, selectedAuraColor != null);

        setVisible(grayButton, auraPage, true);
        setVisible(whiteButton, auraPage, true);
        setVisible(blueButton, auraPage, true);
    }

    /**
     * The active flag is always false when the button is hidden; null buttons are ignored.
     */
    private static void setVisible(Button button, boolean visible, boolean active) {
        if (button == null) {
            return;
        }
        button.f_93624_ = visible;
        button.f_93623_ = visible && active;
    }

    private static String formatMultiplier(double value) {
        // One decimal and an "x" suffix, so 1.5 becomes "1.5x". The decimal separator follows the
        // default locale.
        return String.format("%.1fx", value);
    }
}
