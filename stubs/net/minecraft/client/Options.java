// Stand-in for Minecraft's Options: only what this mod reads, written from its calls.
package net.minecraft.client;

public class Options {
    public boolean f_92063_;
}
