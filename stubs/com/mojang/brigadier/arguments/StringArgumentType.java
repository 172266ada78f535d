// Stand-in for brigadier's StringArgumentType: a single unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();

    /**
     * Only the single-word kind exists here, while brigadier also offers string() and
     * greedyString().
     */
    public static StringArgumentType word() { return WORD; }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public String parse(String word) throws CommandSyntaxException {
        for (char c : word.toCharArray()) {
            if (!(Character.isLetterOrDigit(c) && c < 128 || "_-.+".indexOf(c) >= 0))
                throw ArgumentType.error("Expected whitespace to end one argument, but found trailing data");
        }
        return word;
    }
}
