// Stand-in for Forge's SlotItemHandler: a menu slot backed by an IItemHandler slot instead of a Container.
package net.minecraftforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        // Passes null as the container, where Forge passes a shared empty container.
        super(null, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override
    public ItemStack m_7993_() {
        return itemHandler.getStackInSlot(index);
    }

    @Override
    public void m_5852_(ItemStack stack) {
        itemHandler.setStackInSlot(index, stack);
    }

    @Override
    public void m_6654_() {
        if (itemHandler instanceof ItemStackHandler h) h.onContentsChanged(index);
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return !stack.m_41619_() && itemHandler.isItemValid(index, stack);
    }

    @Override
    public int m_6641_() {
        return itemHandler.getSlotLimit(index);
    }
}
