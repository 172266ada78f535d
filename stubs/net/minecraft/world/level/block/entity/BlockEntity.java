// Stand-in for Minecraft's BlockEntity: only what this mod calls, written from its calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class BlockEntity extends CapabilityProvider<BlockEntity> {
    private final BlockEntityType<?> type;
    protected final BlockPos f_58858_;
    private final BlockState blockState;
    @Nullable protected Level f_58857_;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(BlockEntity.class);
        this.type = type;
        f_58858_ = pos;
        blockState = state;
        gatherCapabilities();
    }

    public BlockEntityType<?> m_58903_() { return type; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    @Nullable public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }

    public void m_6596_() {
        if (f_58857_ != null) m_155232_(f_58857_, f_58858_, blockState);
    }

    /** Marks the block's data changed; nothing is written to disk here, so nothing to do. */
    public static void m_155232_(Level level, BlockPos pos, BlockState state) {}

    protected void m_183515_(CompoundTag tag) {}

    public void m_142466_(CompoundTag tag) {}

    /** Plain host save: fills a fresh tag through m_183515_. */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
}
