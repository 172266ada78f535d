// Stand-in for Minecraft's MobEffect: only what this mod calls, written from its calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory m_19483_() { return category; }
}
