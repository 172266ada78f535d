// Stand-in for Minecraft's Blocks: only what this mod calls, written from its calls; each is registered under its vanilla id.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = reg("air");
    public static final Block f_50752_ = reg("bedrock");
    public static final Block f_50493_ = reg("dirt");
    public static final Block f_50089_ = reg("diamond_ore");
    public static final Block f_152474_ = reg("deepslate_diamond_ore");
    public static final Block f_49995_ = reg("gold_ore");
    public static final Block f_152467_ = reg("deepslate_gold_ore");
    public static final Block f_49998_ = reg("nether_gold_ore");
    public static final Block f_50264_ = reg("emerald_ore");
    public static final Block f_152479_ = reg("deepslate_emerald_ore");
    public static final Block f_50722_ = reg("ancient_debris");

    /**
     * Every block here is a plain Block with default properties, unlike Minecraft, where most ores
     * are DropExperienceBlock instances.
     */
    private static Block reg(String id) {
        Block block = new Block(BlockBehaviour.Properties.m_284310_());
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
