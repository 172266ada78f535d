// Stand-in for brigadier's DoubleArgumentType: a double with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;

    private DoubleArgumentType(double min) { this.min = min; }

    /**
     * Only this lower-bound factory exists here, while brigadier also offers doubleArg() and
     * doubleArg(min, max).
     */
    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    public Double parse(String word) throws CommandSyntaxException {
        String s = ArgumentType.number(word, "double");
        double v;
        try {
            v = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ArgumentType.error("Invalid double '" + s + "'");
        }
        if (v < min) throw ArgumentType.error("Double must not be less than " + min + ", found " + v);
        return v;
    }
}
