// Stand-in for Brigadier: a node of the command tree
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final String name;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, Command<S> command) {
        this.name = name;
        this.command = command;
    }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.get(child.getName());
        // A duplicate name only merges children here. Brigadier also replaces the existing node's
        // command with the new node's command.
        if (existing == null || existing.getClass() != child.getClass()) {
            children.put(child.getName(), child);
        } else {
            child.getChildren().forEach(existing::addChild);
        }
    }
}
