// Stand-in for Minecraft's StructureManager: answers from the level's plain `structuresHere` set.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /**
     * Ignores pos, since validity comes only from structuresHere.
     */
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        return new StructureStart(level.structuresHere.contains(tag));
    }
}
