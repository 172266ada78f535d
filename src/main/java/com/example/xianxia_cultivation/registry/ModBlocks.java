/*
 * Registers the alchemy cauldron block under the mod id through a deferred register that
 * register(bus) attaches to the event bus.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.content.AlchemyCauldronBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, XianxiaCultivation.MOD_ID);

    /**
     * The block is built inside the supplier, so it exists only once registration runs;
     * ModBlockEntities reads it through this RegistryObject.
     */
    public static final RegistryObject<Block> ALCHEMY_CAULDRON = BLOCKS.register("alchemy_cauldron",
            () -> new AlchemyCauldronBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));

    private ModBlocks() {
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
