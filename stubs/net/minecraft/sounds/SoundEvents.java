// Stand-in for Minecraft's SoundEvents: the constants this mod uses, with vanilla-like ids.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Each sound here is a plain unregistered object named by its id, while the game registers its
 * constants.
 */
public final class SoundEvents {
    public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");
    public static final SoundEvent f_12275_ = of("entity.player.levelup");
    public static final SoundEvent f_11736_ = of("ui.toast.challenge_complete");
    public static final SoundEvent f_215771_ = of("entity.warden.sonic_boom");
    public static final SoundEvent f_11983_ = of("block.fire.extinguish");
    public static final SoundEvent f_12090_ = of("entity.lightning_bolt.thunder");
    public static final SoundEvent f_12089_ = of("entity.lightning_bolt.impact");
    public static final SoundEvent f_11913_ = of("entity.ender_dragon.growl");

    private static SoundEvent of(String id) { return new SoundEvent(new ResourceLocation(id)); }
}
