// Stand-in for Minecraft's MutableComponent: translatable or literal text with siblings and stored styles.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");
    private static Map<String, String> lang;
    private final String key;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent m_130940_(ChatFormatting format) { styles.add(format); return this; }

    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(key, text, args);
        copy.siblings.addAll(siblings);
        copy.styles.addAll(styles);
        return copy;
    }

    public String getString() {
        // Text comes only from the mod's en_us.json, loaded once on first use, while Minecraft's
        // Language also holds vanilla keys; those show here as the raw key.
        StringBuilder sb = new StringBuilder(key == null ? text : format(lang().getOrDefault(key, key)));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    public String toString() { return getString(); }

    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String conv = m.group(3);
            String rep;
            if (conv.equals("%")) {
                rep = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i >= 0 && i < args.length ? args[i] : "";
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
                // Other conversions go through String.format, so %.1f with 2.46 gives 2.5, while
                // Minecraft's translations accept only %s, %n$s and %%.
                if (!conv.equals("s") && !(conv.equals("d") && m.group(2).isEmpty())) {
                    try { rep = String.format(Locale.ROOT, "%" + m.group(2) + conv, a); } catch (RuntimeException ignored) { }
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/xianxia_cultivation/lang/en_us.json")) {
                if (in != null) {
                    Map<String, String> m = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType());
                    if (m != null) lang.putAll(m);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read en_us.json", e);
            }
        }
        return lang;
    }
}
