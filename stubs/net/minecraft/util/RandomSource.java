// Stand-in for Minecraft's RandomSource: java.util.Random-backed, only what the mod and stand-in call.
package net.minecraft.util;

import java.util.Random;

/**
 * Wraps a java.util.Random, seeded or not, and forwards each draw to it.
 */
public interface RandomSource {
    double m_188500_();
    float m_188501_();
    int m_188503_(int bound);
    boolean m_188499_();

    static RandomSource m_216327_() { return of(new Random()); }

    static RandomSource m_216335_(long seed) { return of(new Random(seed)); }

    private static RandomSource of(Random r) {
        return new RandomSource() {
            public double m_188500_() { return r.nextDouble(); }
            public float m_188501_() { return r.nextFloat(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public boolean m_188499_() { return r.nextBoolean(); }
        };
    }
}
