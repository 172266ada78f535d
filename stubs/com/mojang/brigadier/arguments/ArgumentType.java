// Stand-in for brigadier's ArgumentType: parses one space-free word of input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    static CommandSyntaxException error(String text) { return new CommandSyntaxException(new LiteralMessage(text)); }

    /** {@code word} if it is all number characters; else the error brigadier gives. */
    static String number(String word, String kind) throws CommandSyntaxException {
        int i = 0;
        while (i < word.length() && (Character.isDigit(word.charAt(i)) || word.charAt(i) == '.' || word.charAt(i) == '-')) i++;
        if (i == 0) throw error("Expected " + kind);
        if (i < word.length()) throw error("Expected whitespace to end one argument, but found trailing data");
        return word;
    }
}
