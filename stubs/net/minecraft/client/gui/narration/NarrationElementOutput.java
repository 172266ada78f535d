// Stand-in for Minecraft's NarrationElementOutput: a parameter type only; narration does nothing here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
