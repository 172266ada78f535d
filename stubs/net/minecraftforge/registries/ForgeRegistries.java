// Stand-in for Forge's ForgeRegistries: the registries the mod and the stand-in fill and read.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry<>(Registries.f_256747_);
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>(Registries.f_256913_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new IForgeRegistry<>(Registries.f_256929_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new IForgeRegistry<>(Registries.f_256939_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new IForgeRegistry<>(Registries.f_256922_);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new IForgeRegistry<>(Registries.f_256798_);
    /**
     * Only these six registries exist here; for any other key byKey gives null, and
     * DeferredRegister then fills only its RegistryObjects.
     */
    private static final List<IForgeRegistry<?>> ALL = List.of(BLOCKS, ITEMS, MOB_EFFECTS, ENTITY_TYPES, BLOCK_ENTITY_TYPES, MENU_TYPES);

    private ForgeRegistries() {
    }

    @SuppressWarnings("unchecked")
    static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (IForgeRegistry<?> r : ALL) {
            if (r.getRegistryKey().equals(key)) return (IForgeRegistry<T>) r;
        }
        return null;
    }
}
