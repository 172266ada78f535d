// Stand-in for Minecraft's Slot: only what this mod calls, written from its calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int index;
    public final int f_40219_;
    public final int f_40220_;

    public Slot(Container container, int index, int x, int y) {
        f_40218_ = container;
        this.index = index;
        f_40219_ = x;
        f_40220_ = y;
    }

    public ItemStack m_7993_() { return f_40218_.m_8020_(index); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(index, stack);
        m_6654_();
    }

    public void m_6654_() { f_40218_.m_6596_(); }
    public boolean m_5857_(ItemStack stack) { return true; }
    /**
     * Always 64 here, where Minecraft's asks the container for its limit.
     */
    public int m_6641_() { return 64; }
}
