// Stand-in for Minecraft's ServerLevelAccessor: only what this mod calls, written from its calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.biome.Biome;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel m_6018_();
    Difficulty m_46791_();
    int m_5736_();
    Holder<Biome> m_204166_(BlockPos pos);
    RandomSource m_213780_();
}
