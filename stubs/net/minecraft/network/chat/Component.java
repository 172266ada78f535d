// Stand-in for Minecraft's Component: a brigadier Message with resolved text; only what the mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    String getString();

    MutableComponent m_6881_();

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, null, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, null, args); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(null, text, null); }

    static MutableComponent m_237119_() { return m_237113_(""); }
}
