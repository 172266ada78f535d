// Stand-in for Minecraft's ParticleOptions: a marker; toString() of each kind gives its particle id.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
