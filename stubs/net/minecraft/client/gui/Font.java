// Stand-in for Minecraft's Font: 6 px per character, 9 px lines, word wrap; only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures every character as a fixed 6 px, unlike Minecraft's Font, which adds up each glyph's
 * own width; the 9 px line height is the same as Minecraft's.
 */
public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(next) <= maxWidth) {
                    line.setLength(0);
                    line.append(next);
                    continue;
                }
                if (line.length() > 0) lines.add(FormattedCharSequence.of(line.toString()));
                line.setLength(0);
                while (m_92895_(word) > maxWidth && word.length() > 1) {
                    int fit = Math.max(1, maxWidth / 6);
                    lines.add(FormattedCharSequence.of(word.substring(0, fit)));
                    word = word.substring(fit);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }
}
