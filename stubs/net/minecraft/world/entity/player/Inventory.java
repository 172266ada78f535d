// Stand-in for Minecraft's Inventory: the player's 36 main slots, only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** Merges into matching stacks, then fills empty slots; the stack shrinks by what fit. True when all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (ItemStack s : f_35974_) {
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(n);
                stack.m_41774_(n);
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
                if (stack.m_41619_()) return true;
            }
        }
        return false;
    }

    public int m_18947_(Item item) {
        int n = 0;
        for (ItemStack s : f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    @Override public ItemStack m_8020_(int slot) { return f_35974_.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { f_35974_.set(slot, stack); }
    @Override public void m_6596_() {}
}
