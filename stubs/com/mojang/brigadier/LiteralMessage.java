// Stand-in for brigadier's LiteralMessage: a plain-text Message for the dispatcher's own errors.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    public String toString() { return getString; }
}
