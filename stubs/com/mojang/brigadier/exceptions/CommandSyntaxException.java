// Stand-in for brigadier's CommandSyntaxException: a checked exception carrying a Message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        super(null, null, false, false);
        this.message = message;
    }

    public String getMessage() { return message.getString(); }
}
