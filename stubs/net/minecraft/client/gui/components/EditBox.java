// Stand-in for Minecraft's EditBox: text typed while focused, max length, filter, responder; only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) set(value.substring(0, maxLength));
    }

    public void m_94144_(String text) {
        if (filter.test(text)) set(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94120_() {
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !focused || !editable) return false;
        // Appends at the end of the text, while Minecraft's box inserts at the cursor and replaces
        // any selection.
        if (c >= ' ' && c != 127 && c != '\u00a7' && value.length() < maxLength && filter.test(value + c)) set(value + c);
        // Returns true even for a refused character, while Minecraft's returns false for a
        // character that is not allowed in chat.
        return true;
    }

    private void set(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
