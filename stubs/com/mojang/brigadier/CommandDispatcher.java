// Stand-in for brigadier's CommandDispatcher: parses space-separated words along the node tree and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> args) {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> p = parse(root, input, 0, new LinkedHashMap<>(), source, true);
        return p.node().getCommand().run(new CommandContext<>(source, p.args()));
    }

    /** Plain host helper: tab completions for the last word of {@code input}. */
    public List<String> suggest(String input, S source) {
        int cut = input.lastIndexOf(' ');
        List<String> out = new ArrayList<>();
        try {
            Parsed<S> p = cut < 0 ? new Parsed<>(root, new LinkedHashMap<>())
                    : parse(root, input.substring(0, cut), 0, new LinkedHashMap<>(), source, false);
            String rest = input.substring(cut + 1).toLowerCase(Locale.ROOT);
            for (CommandNode<S> child : p.node().getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(rest)) out.add(child.getName());
                } else if (child.getCustomSuggestions() != null) {
                    out.addAll(child.getCustomSuggestions().getSuggestions(new CommandContext<>(source, p.args()),
                            new SuggestionsBuilder(input, cut + 1)).join().getList());
                }
            }
        } catch (CommandSyntaxException ignored) {
        }
        return out;
    }

    private Parsed<S> parse(CommandNode<S> node, String input, int cursor, Map<String, Object> args, S source,
            boolean complete) throws CommandSyntaxException {
        if (cursor >= input.length()) {
            if (!complete || node.getCommand() != null) return new Parsed<>(node, args);
            throw error("Unknown or incomplete command");
        }
        if (node != root) cursor++;
        int end = input.indexOf(' ', cursor);
        // Each argument is parsed from a single space-delimited word. In brigadier, an argument
        // type reads from a StringReader and can take quoted text or the rest of the input.
        String word = input.substring(cursor, end < 0 ? input.length() : end);
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source) || child.getType() == null && !child.getName().equals(word)) continue;
            Map<String, Object> next = new LinkedHashMap<>(args);
            try {
                if (child.getType() != null) next.put(child.getName(), child.getType().parse(word));
                return parse(child, input, cursor + word.length(), next, source, complete);
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        if (failure != null) throw failure;
        throw error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }

    private static CommandSyntaxException error(String text) {
        return new CommandSyntaxException(new LiteralMessage(text));
    }
}
