// Stand-in for Forge's ForgeGui: the HUD renderer passed to overlays; holds nothing here.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
