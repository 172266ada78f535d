// Stand-in for Minecraft's DifficultyInstance: only what this mod calls, written from its calls.
package net.minecraft.world;

public class DifficultyInstance {
    public final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
