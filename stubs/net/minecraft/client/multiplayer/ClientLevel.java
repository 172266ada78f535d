// Stand-in for Minecraft's ClientLevel: a client-side Level (particles and local sounds recorded by Level) that knows the local player.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true, Level.f_46428_);
    }

    @Override
    public Player m_46003_(UUID uuid) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return local != null && local.m_9236_() == this && local.m_20148_().equals(uuid) ? local : super.m_46003_(uuid);
    }
}
