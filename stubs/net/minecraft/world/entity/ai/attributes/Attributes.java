// Stand-in for Minecraft's Attributes: only the constants this mod uses.
package net.minecraft.world.entity.ai.attributes;

/**
 * Unlike Minecraft's, these carry no default value and are never registered.
 */
public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 1, 1024);
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 0, 2048);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0, 1024);
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 0, 2048);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0, 30);
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0, 20);
}
