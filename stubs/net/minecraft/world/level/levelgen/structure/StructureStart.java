// Stand-in for Minecraft's StructureStart: only what this mod calls, written from its calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    private final boolean valid;

    public StructureStart(boolean valid) {
        this.valid = valid;
    }

    public boolean m_73603_() { return valid; }
}
