// Stand-in for Minecraft's StatType: only what this mod calls, written from its calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class StatType<T> {
    private final ResourceLocation id;

    public StatType(ResourceLocation id) { this.id = id; }

    public Stat<T> m_12902_(T value) { return new Stat<>(this, value); }

    public String toString() { return id.toString(); }
}
