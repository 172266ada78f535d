// Stand-in for Forge's NetworkHooks: opens a menu on the server and, for the local player, on the client via clientOpener.
package net.minecraftforge.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {
    /** Host-only: set by the client stand-in to build and show the client menu from the extra data. */
    public static Opener clientOpener;

    public interface Opener {
        void open(AbstractContainerMenu menu, Component title, FriendlyByteBuf buf);
    }

    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        int id = ++player.containerCounter;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (clientOpener != null && player.localClient) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            buf.m_130064_(pos);
            clientOpener.open(menu, provider.m_5446_(), buf);
        }
    }
}
