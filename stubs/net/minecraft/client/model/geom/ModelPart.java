// Stand-in for Minecraft's ModelPart: plain, holds nothing.
package net.minecraft.client.model.geom;

public class ModelPart {
}
