// Stand-in for Minecraft's ChatFormatting: the constants this mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GOLD, AQUA, WHITE, GRAY, RED, LIGHT_PURPLE
}
