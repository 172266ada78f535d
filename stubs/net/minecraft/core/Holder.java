// Stand-in for Minecraft's Holder: only what this mod calls, written from its calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    boolean m_203656_(TagKey<T> tag);

    boolean m_203565_(ResourceKey<T> key);
}
