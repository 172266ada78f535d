// Stand-in for Minecraft's ModelLayerLocation: plain, holds nothing.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
