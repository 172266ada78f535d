// Stand-in for Minecraft's DyeableLeatherItem: only what this mod calls, written from its calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    default void m_41115_(ItemStack stack, int rgb) {
        CompoundTag display = stack.m_41784_().m_128469_("display");
        display.m_128405_("color", rgb);
        stack.m_41784_().m_128365_("display", display);
    }
}
