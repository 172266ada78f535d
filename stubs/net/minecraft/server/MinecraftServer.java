// Stand-in for Minecraft's MinecraftServer: one overworld and the player list; the host drives tick().
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    public MinecraftServer() {
        // Vanilla items and blocks are in the registries before anything looks them up by id.
        if (Items.f_41852_ == null || Blocks.f_50016_ == null) throw new IllegalStateException();
        overworld = new ServerLevel(this, Level.f_46428_);
        ServerLifecycleHooks.currentServer = this;
    }

    public PlayerList m_6846_() { return playerList; }
    public ServerLevel m_129783_() { return overworld; }

    /** Plain host tick: one game tick of the overworld. */
    public void tick() {
        overworld.tick();
    }
}
