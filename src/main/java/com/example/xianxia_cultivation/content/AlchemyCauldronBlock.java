/*
 * Makes the alchemy cauldron a block that owns an AlchemyCauldronBlockEntity. The block ticks that
 * entity only in server levels, opens its menu to a server player on use, and renders as a normal
 * model.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Refining runs only on the server; the client just shows the menu the server opens.
 */
public class AlchemyCauldronBlock extends BaseEntityBlock {
    public AlchemyCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed cauldron gets a fresh block entity, which holds its items and progress.
        return new AlchemyCauldronBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker at all, so serverTick never runs on the client.
        return level.f_46443_ ? null : m_152132_(type, ModBlockEntities.ALCHEMY_CAULDRON.get(), AlchemyCauldronBlockEntity::serverTick);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The server opens the screen and writes pos into the buffer, and the client menu
        // constructor reads it back to find the cauldron. A client-side player, or any block
        // entity other than a cauldron, opens nothing.
        if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof AlchemyCauldronBlockEntity cauldron) {
            NetworkHooks.openScreen(serverPlayer, cauldron, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * BaseEntityBlock renders nothing by default, so the block model is asked for explicitly.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
