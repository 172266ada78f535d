// Stand-in for Minecraft's MenuType: only what this mod calls, written from its calls.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> factory;

    public MenuType(MenuSupplier<T> factory) {
        this.factory = factory;
    }

    /** Plain host-only: builds the (client) menu, giving the extra data to a Forge factory. */
    public T create(int id, Inventory inv, FriendlyByteBuf buf) {
        return factory instanceof IContainerFactory<T> f ? f.create(id, inv, buf) : factory.create(id, inv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inv);
    }
}
