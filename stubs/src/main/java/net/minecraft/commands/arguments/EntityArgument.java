// Stand-in for Minecraft's EntityArgument: a player by selector (@s, @p, @r, @a's first) or by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.error("Missing selector type", reader);
            char kind = reader.read();
            // The @a and @e selectors are accepted here, and findSinglePlayer later turns them
            // into the first online player. Minecraft's player() argument rejects both, because
            // they can match more than one entity or non-players.
            if ("sparae".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.error("Unknown selector type '@" + kind + "'", reader);
            }
            return new EntitySelector(kind, null);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw CommandSyntaxException.error("Invalid name or UUID", reader);
        return new EntitySelector('n', name);
    }
}
