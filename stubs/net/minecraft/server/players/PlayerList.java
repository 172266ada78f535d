// Stand-in for Minecraft's PlayerList: the online players (the host adds them) and broadcasts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Plain: the player of the client in this process, or null. */
    @Nullable
    public ServerPlayer localPlayer() {
        for (ServerPlayer p : players) if (p.localClient) return p;
        return null;
    }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.show(overlay ? "action bar" : "system", message);
    }
}
