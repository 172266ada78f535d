/*
 * Runs a three-ingredient refining process inside a block. Each server tick, serverTick asks
 * canRefine whether the first matching grade-one recipe is present in the three input slots and
 * whether its result fits the output slot. Progress advances while that holds, and at MAX_PROGRESS
 * refine consumes one of each ingredient and adds the result. The same item handler is shared by
 * the menu (through items()), by other code through the item-handler capability, and by save and
 * load. The ContainerData passes progress to the menu, and progress resets to zero whenever no
 * recipe can run.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlchemyCauldronBlockEntity extends BlockEntity implements MenuProvider {
    public static final int INPUT_SLOT_1 = 0;
    public static final int INPUT_SLOT_2 = 1;
    public static final int INPUT_SLOT_3 = 2;
    public static final int OUTPUT_SLOT = 3;
    public static final int SLOT_COUNT = 4;
    public static final int MAX_PROGRESS = 200;

    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    /**
     * Lazily wraps the same handler for capability callers. It is invalidated in invalidateCaps,
     * so cached references stop resolving once the block entity is removed.
     */
    private final LazyOptional<ItemStackHandler> itemHandler = LazyOptional.of(() -> items);

    /**
     * Counts the ticks spent on the current recipe, from 0 up to MAX_PROGRESS, and is saved under
     * "Progress".
     */
    private int progress;

    // Index 0 is the current progress, index 1 the maximum progress
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Any index other than 0 reads as MAX_PROGRESS (200), so the menu can compute a
            // fraction such as 50/200 without its own constant.
            return index == 0 ? progress : MAX_PROGRESS;
        }

        @Override
        public void m_8050_(int index, int value) {
            // Writes to index 1 are ignored because the maximum is a constant.
            if (index == 0) {
                progress = value;
            }
        }

        @Override
        public int m_6499_() {
            return 2;
        }
    };

    public AlchemyCauldronBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ALCHEMY_CAULDRON.get(), pos, state);
    }

    /**
     * With a valid recipe and room in the output, progress goes 0, 1, … 200. On the tick it
     * reaches 200 the recipe is refined and progress returns to 0, so one craft takes 200 ticks
     * (10 seconds at 20 ticks per second). If an ingredient is removed partway through, the else
     * branch discards the accumulated progress rather than pausing it.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AlchemyCauldronBlockEntity cauldron) {
        if (cauldron.canRefine()) {
            cauldron.progress++;
            if (cauldron.progress >= MAX_PROGRESS) {
                cauldron.refine();
                cauldron.progress = 0;
            }
        } else if (cauldron.progress != 0) {
            cauldron.progress = 0;
        }
        m_155232_(level, pos, state);
    }

    public ItemStackHandler items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    private boolean canRefine() {
        SpiritualFurnaceRecipes.SpiritualFurnaceRecipe recipe = matchingRecipe();
        // Tests fit with a fresh one-item stack of the result, so each craft yields exactly one
        // item.
        return recipe != null && canFitOutput(new ItemStack(recipe.result()));
    }

    @Nullable
    private SpiritualFurnaceRecipes.SpiritualFurnaceRecipe matchingRecipe() {
        // The first recipe in gradeOneRecipes order whose three items all appear wins. Ingredient
        // order and slot position do not matter, and a single slot can satisfy two ingredients
        // that name the same item.
        for (SpiritualFurnaceRecipes.SpiritualFurnaceRecipe recipe : SpiritualFurnaceRecipes.gradeOneRecipes()) {
            if (contains(recipe.first()) && contains(recipe.second()) && contains(recipe.third())) {
                return recipe;
            }
        }
        return null;
    }

    private boolean contains(Item item) {
        // Scans only slots 0 to 2 and never the output slot.
        for (int slot = INPUT_SLOT_1; slot <= INPUT_SLOT_3; slot++) {
            if (items.getStackInSlot(slot).m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean canFitOutput(ItemStack result) {
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        // True when the output slot is empty, or holds the same item with matching tags and has
        // room for the result's count within its max stack size. For example, 63 + 1 fits a 64
        // stack, but 64 + 1 does not.
        return output.m_41619_() || ItemStack.m_150942_(output, result)
                && output.m_41613_() + result.m_41613_() <= output.m_41741_();
    }

    private void refine() {
        // Looks the recipe up again instead of caching it, so refine uses whatever matches at the
        // moment progress completes. If nothing matches, nothing is consumed.
        SpiritualFurnaceRecipes.SpiritualFurnaceRecipe recipe = matchingRecipe();
        if (recipe == null) return;

        consumeOne(recipe.first());
        consumeOne(recipe.second());
        consumeOne(recipe.third());

        ItemStack result = new ItemStack(recipe.result());
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        // An empty output slot receives the new stack through the handler; otherwise the existing
        // stack is grown in place by the result's count.
        if (output.m_41619_()) {
            items.setStackInSlot(OUTPUT_SLOT, result);
        } else {
            output.m_41769_(result.m_41613_());
        }
    }

    private void consumeOne(Item item) {
        // Takes one item from the lowest-index input slot holding that item, and only from that
        // slot.
        for (int slot = INPUT_SLOT_1; slot <= INPUT_SLOT_3; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.m_150930_(item)) {
                stack.m_41774_(1);
                if (stack.m_41619_()) {
                    // An emptied stack is replaced with the empty-stack constant through the
                    // handler, so the slot reads as empty.
                    items.setStackInSlot(slot, ItemStack.f_41583_);
                }
                return;
            }
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.xianxia_cultivation.alchemy_cauldron");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // Passes the shared data so the menu reads live progress from this block entity.
        return new AlchemyCauldronMenu(containerId, inventory, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The "Items" and "Progress" keys must match the ones read back in m_142466_.
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128405_("Progress", progress);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
        // A tag with no "Progress" entry loads as 0.
        progress = tag.m_128451_("Progress");
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemHandler.invalidate();
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same handler is returned for every side, including null, so all four slots can be
        // reached from any face.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemHandler.cast();
        }
        return super.getCapability(cap, side);
    }
}
