// Stand-in for Minecraft's EntitySelector: finds the player a parsed selector or name stands for.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

import java.util.Comparator;
import java.util.List;

public class EntitySelector {
    private final char kind;
    private final String playerName;

    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        ServerPlayer found = switch (kind) {
            case 's' -> source.getPlayer();
            case 'p' -> players.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).orElse(null);
            // @r takes the first player in the list rather than a random one, as Minecraft would.
            // An empty player list gives null, which becomes NO_PLAYERS_FOUND below.
            case 'r', 'a', 'e' -> players.isEmpty() ? null : players.get(0);
            default -> source.getServer().getPlayerList().getPlayerByName(playerName);
        };
        if (found == null) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return found;
    }
}
