// Stand-in for Minecraft's SoundSource: the constants this mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS, WEATHER
}
