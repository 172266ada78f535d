// Stand-in for Minecraft's FoodData: only what this mod calls, written from its calls.
package net.minecraft.world.food;

public class FoodData {
    /** Plain: the food level, 0..20. */
    public int foodLevel = 20;

    public int m_38702_() { return foodLevel; }
}
