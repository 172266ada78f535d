// Stand-in for Minecraft's ParticleTypes: the constants this mod uses, with vanilla-like ids.
package net.minecraft.core.particles;

/**
 * Each type here is a plain object made from an id and put in no registry, unlike the game's,
 * which are registered.
 */
public final class ParticleTypes {
    public static final SimpleParticleType f_123745_ = new SimpleParticleType("soul_fire_flame");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("soul");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("end_rod");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("cloud");
    public static final SimpleParticleType f_123783_ = new SimpleParticleType("smoke");
    public static final SimpleParticleType f_123777_ = new SimpleParticleType("ash");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");
}
