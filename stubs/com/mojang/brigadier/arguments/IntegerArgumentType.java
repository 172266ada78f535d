// Stand-in for brigadier's IntegerArgumentType: an int with optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    /**
     * This parse takes a word that is already split off, while brigadier's parse reads from a
     * StringReader at its cursor.
     */
    public Integer parse(String word) throws CommandSyntaxException {
        String s = ArgumentType.number(word, "integer");
        int v;
        try {
            v = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw ArgumentType.error("Invalid integer '" + s + "'");
        }
        if (v < min) throw ArgumentType.error("Integer must not be less than " + min + ", found " + v);
        if (v > max) throw ArgumentType.error("Integer must not be more than " + max + ", found " + v);
        return v;
    }
}
