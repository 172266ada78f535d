// Stand-in for Minecraft's ServerPlayer: the server's player; messages go to its `shown` list.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** Plain: true for the player of the client in this process (packets to it are handled). */
    public boolean localClient;
    /** Plain: every packet sent to this player. */
    public final List<Object> sentPackets = new ArrayList<>();
    /** Plain: last container id handed out (NetworkHooks.openScreen). */
    public int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 64, 0), 0.0F, profile);
        this.f_8924_ = server;
    }

    public MinecraftServer m_20194_() { return f_8924_; }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public void m_5661_(Component message, boolean actionBar) {
        show(actionBar ? "action bar" : "system", message);
    }

    public void m_213846_(Component message) {
        show("system", message);
    }
}
