/*
 * Pairs the cauldron's item handler and its two-value progress data with the player's inventory in
 * one container menu. The server builds it with the real block entity. The client builds it from
 * the position sent with the open request, falling back to an empty handler and zeroed data if no
 * cauldron is there. The menu stays valid only while that cauldron exists and the player is near.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Slots 0 to 3 are the cauldron's (three inputs, then the output), 4 to 39 the player's inventory.
 * Data index 0 is the progress, index 1 the maximum progress.
 */
public class AlchemyCauldronMenu extends AbstractContainerMenu {
    private static final int CAULDRON_SLOTS = AlchemyCauldronBlockEntity.SLOT_COUNT;
    /**
     * With four cauldron slots this is 40, the exclusive end of the inventory range used by
     * shift-click.
     */
    private static final int INVENTORY_END = CAULDRON_SLOTS + 36;

    @Nullable
    private final AlchemyCauldronBlockEntity blockEntity;
    private final ContainerData data;

    public AlchemyCauldronMenu(int containerId, Inventory inventory, @Nullable AlchemyCauldronBlockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.ALCHEMY_CAULDRON.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;

        // Without the block entity the slots show an empty stand-in handler.
        IItemHandler items = blockEntity != null ? blockEntity.items() : new ItemStackHandler(CAULDRON_SLOTS);
        // Slot order sets the menu indices, so these four must be added first to take indices 0 to
        // 3.
        m_38897_(new SlotItemHandler(items, AlchemyCauldronBlockEntity.INPUT_SLOT_1, 30, 35));
        m_38897_(new SlotItemHandler(items, AlchemyCauldronBlockEntity.INPUT_SLOT_2, 48, 35));
        m_38897_(new SlotItemHandler(items, AlchemyCauldronBlockEntity.INPUT_SLOT_3, 66, 35));
        // The output slot overrides a per-stack check to answer false for every stack.
        m_38897_(new SlotItemHandler(items, AlchemyCauldronBlockEntity.OUTPUT_SLOT, 124, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });

        // The main inventory uses indices 9 to 35 (27 slots, 18 pixels apart), which become menu
        // slots 4 to 30.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        // The hotbar, inventory indices 0 to 8, follows as menu slots 31 to 39.
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }

        m_38884_(data);
    }

    /**
     * Client side: the server wrote the cauldron's position when it opened the screen.
     */
    public AlchemyCauldronMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Reads the position the server wrote and looks up whatever block entity the client's
        // level holds there.
        this(containerId, inventory, inventory.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
    }

    /**
     * Both arguments come from one lookup, so the handler and the data belong to the same
     * cauldron.
     */
    private AlchemyCauldronMenu(int containerId, Inventory inventory, @Nullable BlockEntity found) {
        this(containerId, inventory,
                found instanceof AlchemyCauldronBlockEntity cauldron ? cauldron : null,
                found instanceof AlchemyCauldronBlockEntity cauldron ? cauldron.data() : new SimpleContainerData(2));
    }

    public int getProgress() {
        return data.m_6413_(0);
    }

    public int getMaxProgress() {
        return data.m_6413_(1);
    }

    /**
     * Cauldron slots move into the inventory, inventory slots into the three inputs.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Example: index 3 (the output) targets menu slots 4 to 39; index 10 targets only 0 to 2,
        // never the output.
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        if (index < CAULDRON_SLOTS) {
            if (!m_38903_(stack, CAULDRON_SLOTS, INVENTORY_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, AlchemyCauldronBlockEntity.INPUT_SLOT_1, AlchemyCauldronBlockEntity.INPUT_SLOT_3 + 1, false)) {
            return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Returns the pre-move copy rather than empty, which tells the caller that something
        // moved.
        return original;
    }

    /**
     * Valid while the cauldron is still in place and the player within 8 blocks of its centre.
     */
    @Override
    public boolean m_6875_(Player player) {
        if (blockEntity == null) {
            return false;
        }
        BlockPos pos = blockEntity.m_58899_();
        // 64.0 is 8 squared, compared against a squared distance; the identity check fails once
        // the block is broken or replaced.
        return blockEntity.m_58904_().m_7702_(pos) == blockEntity
                && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
