/*
 * Registers the alchemy cauldron block entity type under the mod id and binds its constructor to
 * the cauldron block from ModBlocks. The register is deferred, so register(bus) must run during
 * mod setup before ALCHEMY_CAULDRON is read.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.content.AlchemyCauldronBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, XianxiaCultivation.MOD_ID);

    /**
     * The supplier runs only when the registry fires, so the cauldron block must be registered by
     * then for get() to return it.
     */
    public static final RegistryObject<BlockEntityType<AlchemyCauldronBlockEntity>> ALCHEMY_CAULDRON = BLOCK_ENTITIES.register("alchemy_cauldron",
            () -> BlockEntityType.Builder.m_155273_(AlchemyCauldronBlockEntity::new, ModBlocks.ALCHEMY_CAULDRON.get()).m_58966_(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
