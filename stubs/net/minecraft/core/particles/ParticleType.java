// Stand-in for Minecraft's ParticleType: a plain id; toString() gives it.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    public final ResourceLocation id;

    public ParticleType(String id) { this.id = new ResourceLocation(id); }

    public String toString() { return id.toString(); }
}
