// Stand-in for Forge's EventPriority: only what this mod uses.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGH, NORMAL, LOWEST
}
