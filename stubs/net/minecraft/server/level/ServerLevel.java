// Stand-in for Minecraft's ServerLevel: a Level owned by the server, with saved data, weather and particle records.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    public int clearWeatherTime, weatherTime;
    public boolean raining, thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override public ServerLevel m_6018_() { return this; }
    public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public void m_8606_(int clearTicks, int weatherTicks, boolean rain, boolean thunder) {
        clearWeatherTime = clearTicks;
        weatherTime = weatherTicks;
        raining = rain;
        thundering = thunder;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /**
     * Records the call and counts every player in the level with no distance check; Minecraft's
     * counts only players near enough to receive the packet.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        events.add("particle " + particle + " " + count + " " + x + " " + y + " " + z);
        return m_6907_().size();
    }
}
