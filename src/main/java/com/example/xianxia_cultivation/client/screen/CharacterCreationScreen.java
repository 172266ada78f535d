/*
 * Lets the player set a first name, surname and qi aura colour, and spend talent or trait rerolls.
 * All shown state comes from the ClientCultivationCache.local() snapshot. Setup seeds the widgets
 * from that snapshot and locks the identity fields once the player is a cultivator with a name.
 * updateButtonState re-derives which buttons are enabled; it runs after setup, on every name edit
 * and colour click, and on each tick, so it follows both typing and cache updates. Confirm sends
 * the names and colour through ModNetwork and closes the screen; reroll buttons only send
 * requests, and the destiny panel rereads the snapshot every frame to show the result.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CharacterCreationScreen extends Screen {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 246;
    private static final int FIELD_WIDTH = 150;
    private static final int FIELD_HEIGHT = 18;
    private static final int BUTTON_HEIGHT = 20;
    private static final int COLOR_BUTTON_SIZE = 22;
    /**
     * Colours are packed ARGB ints with alpha in the top byte, so the 0xEE panel and 0xDD inner
     * fill are slightly see-through while 0xFF colours are opaque.
     */
    private static final int PANEL = 0xEE061222;
    private static final int PANEL_INNER = 0xDD0B1C34;
    private static final int BORDER = 0xFF3C536F;
    private static final int CYAN = 0xFF36D9FF;
    private static final int GOLD = 0xFFFFD447;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB9C7D8;

    private EditBox firstNameBox;
    private EditBox surnameBox;
    private Button grayButton;
    private Button whiteButton;
    private Button blueButton;
    private Button rerollTalentButton;
    private Button rerollTraitButton;
    private Button raceButton;
    private Button confirmButton;
    /**
     * Starts as GRAY and is reseeded from the snapshot during setup; only the colour buttons
     * change it afterwards, and confirm sends whatever it holds.
     */
    private AuraColor selectedAuraColor = AuraColor.GRAY;

    public CharacterCreationScreen() {
        super(Component.m_237115_("cultivation.screen.character_creation.title"));
    }

    /**
     * Builds every widget once, using positions relative to the centred panel.
     */
    @Override
    protected void m_7856_() {
        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        // Computed once here: the text boxes' editable flag is never set again, while the colour
        // buttons are re-gated by updateButtonState.
        boolean locked = isIdentityLocked(snapshot);
        int panelX = panelX();
        int panelY = panelY();
        // A null aura in the snapshot falls back to GRAY, so the outline switch and the confirm
        // packet always get a real colour.
        selectedAuraColor = snapshot.auraColor() == null ? AuraColor.GRAY : snapshot.auraColor();
        // When the identity is locked but only the surname is stored, the first name is prefilled
        // with the player's profile name; the null checks cover a missing client or player. When
        // unlocked, a blank stored name stays blank.
        String firstName = snapshot.firstName().isBlank() && locked
                && this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? this.f_96541_.f_91074_.m_36316_().getName()
                : snapshot.firstName();
        // The same fallback for a locked identity with a blank surname; an unlocked identity keeps
        // it blank, which leaves confirm disabled until something is typed.
        String surname = snapshot.surname().isBlank() && locked ? "Cultivador" : snapshot.surname();

        this.firstNameBox = new EditBox(this.f_96547_, panelX + 24, panelY + 58, FIELD_WIDTH, FIELD_HEIGHT,
                Component.m_237115_("cultivation.screen.character_creation.first_name"));
        this.firstNameBox.m_94199_(24);
        this.firstNameBox.m_94144_(firstName);
        this.firstNameBox.m_94186_(!locked);
        // Re-gates the buttons on every edit, so confirm turns on or off as soon as a box becomes
        // blank or non-blank.
        this.firstNameBox.m_94151_(value -> updateButtonState());
        this.m_142416_(this.firstNameBox);

        this.surnameBox = new EditBox(this.f_96547_, panelX + 24, panelY + 100, FIELD_WIDTH, FIELD_HEIGHT,
                Component.m_237115_("cultivation.screen.character_creation.surname"));
        this.surnameBox.m_94199_(24);
        this.surnameBox.m_94144_(surname);
        this.surnameBox.m_94186_(!locked);
        this.surnameBox.m_94151_(value -> updateButtonState());
        this.m_142416_(this.surnameBox);

        int colorX = panelX + 24;
        int colorY = panelY + 151;
        // Swatches are 22 px wide with a 12 px gap, giving x offsets of 0, 34 and 68 from colorX.
        this.grayButton = colorButton(AuraColor.GRAY, colorX, colorY, locked);
        this.whiteButton = colorButton(AuraColor.WHITE, colorX + 34, colorY, locked);
        this.blueButton = colorButton(AuraColor.BLUE, colorX + 68, colorY, locked);
        this.m_142416_(this.grayButton);
        this.m_142416_(this.whiteButton);
        this.m_142416_(this.blueButton);

        int rightX = panelX + 218;
        // The press only sends a request and changes nothing locally; the new talent and remaining
        // count arrive through the cache, and updateButtonState decides whether the button is
        // enabled.
        this.rerollTalentButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.awakening.reroll_talent"),
                button -> ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TALENT))
                .m_252987_(rightX, panelY + 96, 160, BUTTON_HEIGHT)
                .m_253136_());
        this.rerollTraitButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.awakening.reroll_trait"),
                button -> ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TRAIT))
                .m_252987_(rightX, panelY + 148, 160, BUTTON_HEIGHT)
                .m_253136_());
        // Its press handler does nothing, and it is made inactive right after creation, so it only
        // displays its label.
        this.raceButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.character_creation.race_placeholder"),
                button -> {
                })
                .m_252987_(panelX + 24, panelY + 190, FIELD_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
        this.raceButton.f_93623_ = false;
        this.confirmButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("cultivation.screen.confirm"),
                button -> {
                    // Sends the box text exactly as typed; trimming happens only in the enable
                    // check.
                    ModNetwork.sendConfirmCharacterCreation(
                            this.firstNameBox.m_94155_(),
                            this.surnameBox.m_94155_(),
                            this.selectedAuraColor);
                    this.m_7379_();
                })
                .m_252987_(panelX + PANEL_WIDTH - 124, panelY + PANEL_HEIGHT - 32, 100, BUTTON_HEIGHT)
                .m_253136_());

        // Runs once all widgets exist; updateButtonState checks each field for null because it can
        // also be reached while fields are unset.
        updateButtonState();
    }

    /**
     * Re-gates the buttons every tick, so cache changes such as the rerolls running out take
     * effect without reopening the screen.
     */
    @Override
    public void m_86600_() {
        updateButtonState();
    }

    /**
     * Draws the panels first, then the widgets through super, then the selection outline last so
     * it sits on top of the colour buttons.
     */
    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gui);
        int panelX = panelX();
        int panelY = panelY();
        renderPanel(gui, panelX, panelY);
        renderIdentityPanel(gui, panelX, panelY);
        renderDestinyPanel(gui, panelX, panelY);
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        renderSelectedAuraOutline(gui);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * Layers a 2 px dark frame outside the panel, the panel fill, an inner fill inset by 3 px and
     * a 1 px border, then the title, centred on the screen width.
     */
    private void renderPanel(GuiGraphics gui, int x, int y) {
        gui.m_280509_(x - 2, y - 2, x + PANEL_WIDTH + 2, y + PANEL_HEIGHT + 2, 0xFF05070A);
        gui.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, PANEL);
        gui.m_280509_(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, PANEL_INNER);
        drawBorder(gui, x, y, PANEL_WIDTH, PANEL_HEIGHT, BORDER);
        gui.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y + 12, GOLD);
    }

    /**
     * Draws only the section box and labels; each label sits just above its widget, e.g. the
     * first-name label at panelY + 34 + 22 = 56 over the box at panelY + 58, and the race label at
     * panelY + 182 over the button at panelY + 190.
     */
    private void renderIdentityPanel(GuiGraphics gui, int panelX, int panelY) {
        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        boolean locked = isIdentityLocked(snapshot);
        int x = panelX + 16;
        int y = panelY + 34;
        int w = 176;
        int h = 188;
        gui.m_280509_(x, y, x + w, y + h, 0x6612253F);
        drawBorder(gui, x, y, w, h, 0xAA426182);
        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.identity"), x + 8, y + 8, CYAN, true);
        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.first_name"), x + 8, y + 22, WHITE, true);
        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.surname"), x + 8, y + 64, WHITE, true);
        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.qi_color"), x + 8, y + 107, WHITE, true);
        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.race"), x + 8, y + 148, WHITE, true);
        if (locked) {
            gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.locked"), x + 8, y + h - 14, MUTED, true);
        }
    }

    /**
     * Reads a fresh snapshot each frame, so reroll results show up without rebuilding any widgets.
     */
    private void renderDestinyPanel(GuiGraphics gui, int panelX, int panelY) {
        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        int x = panelX + 208;
        int y = panelY + 34;
        int w = 196;
        int h = 158;
        gui.m_280509_(x, y, x + w, y + h, 0x6612253F);
        drawBorder(gui, x, y, w, h, 0xAA426182);
        gui.m_280614_(this.f_96547_, Component.m_237115_("cultivation.screen.character_creation.destiny"), x + 10, y + 8, CYAN, true);
        gui.m_280614_(this.f_96547_, Component.m_237110_("cultivation.screen.awakening.rerolls_remaining", snapshot.remainingRerolls()),
                x + 10, y + 26, MUTED, true);
        // Leaves 10 px of padding on each side: 196 - 20 = 176 px for text.
        int maxTextWidth = w - 20;
        drawScaledString(gui, Component.m_237110_("cultivation.screen.awakening.talent",
                Component.m_237110_("cultivation.screen.awakening.talent_value",
                        snapshot.talent().getTier(),
                        Component.m_237115_(snapshot.talent().getTranslationKey()),
                        Component.m_237115_(snapshot.talent().getQualityTranslationKey()),
                        formatMultiplier(snapshot.talent().getQiMultiplier()))), x + 10, y + 46, maxTextWidth, GOLD);
        drawScaledString(gui, Component.m_237110_("cultivation.screen.awakening.trait",
                Component.m_237115_(snapshot.trait().getTranslationKey())), x + 10, y + 100, maxTextWidth,
                snapshot.trait().getColor());
        // The trait name above is drawn in the trait's own colour, while this multiplier line is
        // always white.
        drawScaledString(gui, Component.m_237110_("cultivation.screen.awakening.trait_qi",
                formatMultiplier(snapshot.trait().getQiMultiplier())), x + 10, y + 115, maxTextWidth, WHITE);
    }

    /**
     * Swatch buttons have no label; a click records the colour and re-gates the buttons, and a
     * locked identity starts them inactive.
     */
    private Button colorButton(AuraColor color, int x, int y, boolean locked) {
        Button button = Button.m_253074_(Component.m_237113_(""), pressed -> {
            this.selectedAuraColor = color;
            updateButtonState();
        }).m_252987_(x, y, COLOR_BUTTON_SIZE, COLOR_BUTTON_SIZE).m_253136_();
        button.f_93623_ = !locked;
        return button;
    }

    /**
     * Confirm is enabled only when both boxes exist and hold non-whitespace text; for example, a
     * surname of "  " keeps it disabled.
     */
    private void updateButtonState() {
        if (this.confirmButton != null) {
            this.confirmButton.f_93623_ = this.firstNameBox != null
                    && this.surnameBox != null
                    && !this.firstNameBox.m_94155_().trim().isBlank()
                    && !this.surnameBox.m_94155_().trim().isBlank();
        }
        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        boolean locked = isIdentityLocked(snapshot);
        // Rerolling needs both at least one remaining reroll and cultivator status; either one
        // failing disables both reroll buttons.
        boolean canReroll = snapshot.remainingRerolls() > 0 && snapshot.isCultivator();
        setColorButtonState(this.grayButton, locked);
        setColorButtonState(this.whiteButton, locked);
        setColorButtonState(this.blueButton, locked);
        if (this.rerollTalentButton != null) {
            this.rerollTalentButton.f_93623_ = canReroll;
        }
        if (this.rerollTraitButton != null) {
            this.rerollTraitButton.f_93623_ = canReroll;
        }
    }

    private void setColorButtonState(Button button, boolean locked) {
        if (button != null) {
            button.f_93623_ = !locked;
        }
    }

    /**
     * Picks the button for the current colour, with default covering GRAY and any other value,
     * then draws a 2 px cyan frame as four strips around it.
     */
    private void renderSelectedAuraOutline(GuiGraphics gui) {
        Button selected = switch (this.selectedAuraColor) {
            case WHITE -> this.whiteButton;
            case BLUE -> this.blueButton;
            default -> this.grayButton;
        };
        // The buttons are null before setup has run, so nothing is drawn then.
        if (selected == null) {
            return;
        }
        int x = selected.m_252754_();
        int y = selected.m_252907_();
        gui.m_280509_(x - 2, y - 2, x + selected.m_5711_() + 2, y, CYAN);
        gui.m_280509_(x - 2, y + selected.m_93694_(), x + selected.m_5711_() + 2,
                y + selected.m_93694_() + 2, CYAN);
        gui.m_280509_(x - 2, y, x, y + selected.m_93694_(), CYAN);
        gui.m_280509_(x + selected.m_5711_(), y, x + selected.m_5711_() + 2,
                y + selected.m_93694_(), CYAN);
        // Fills the button's interior, inset 4 px, with the aura's own colour: a 22 px button
        // gives a 14 x 14 swatch.
        gui.m_280509_(x + 4, y + 4, x + selected.m_5711_() - 4,
                y + selected.m_93694_() - 4, this.selectedAuraColor.getArgb());
    }

    /**
     * Four 1 px strips along the inside edges of the rectangle, so the border stays inside width
     * by height.
     */
    private static void drawBorder(GuiGraphics gui, int x, int y, int width, int height, int color) {
        gui.m_280509_(x, y, x + width, y + 1, color);
        gui.m_280509_(x, y + height - 1, x + width, y + height, color);
        gui.m_280509_(x, y, x + 1, y + height, color);
        gui.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    // Shrinks the text so it fits within maxWidth.
    private void drawScaledString(GuiGraphics gui, Component text, int x, int y, int maxWidth, int color) {
        // Text can only shrink, never grow: the scale stays 1 unless the text is too wide, e.g.
        // 220 px of text with maxWidth 176 gives 176 / 220 = 0.8.
        float scale = 1.0F;
        int textWidth = this.f_96547_.m_92852_(text);
        if (textWidth > maxWidth) {
            scale = maxWidth / (float) textWidth;
        }
        // The push and pop pair keeps the translate and scale local to this string; drawing at 0,0
        // after translating makes the scaling anchor at x,y.
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(x, y, 0.0F);
        gui.m_280168_().m_85841_(scale, scale, 1.0F);
        gui.m_280614_(this.f_96547_, text, 0, 0, color, true);
        gui.m_280168_().m_85849_();
    }

    /**
     * Centres the panel with integer division; a screen narrower than 420 px gives a negative x.
     */
    private int panelX() {
        return (this.f_96543_ - PANEL_WIDTH) / 2;
    }

    private int panelY() {
        return (this.f_96544_ - PANEL_HEIGHT) / 2;
    }

    /**
     * Non-cultivators are never locked; cultivators are locked once either name is non-blank.
     */
    private static boolean isIdentityLocked(ClientCultivationCache.CultivationSnapshot snapshot) {
        return snapshot.isCultivator()
                && (!snapshot.firstName().isBlank() || !snapshot.surname().isBlank());
    }

    /**
     * Uses one decimal and the default locale, e.g. 1.5 becomes "1.5x", and in some locales the
     * separator is a comma.
     */
    private static String formatMultiplier(double value) {
        return String.format("%.1fx", value);
    }
}
