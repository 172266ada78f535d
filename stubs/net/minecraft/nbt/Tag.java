// Stand-in for Minecraft's Tag: only what this mod calls, written from its calls.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
