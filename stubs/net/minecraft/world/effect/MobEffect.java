// Stand-in for Minecraft's MobEffect: only what this mod calls, written from its calls.
package net.minecraft.world.effect;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }
}
