// Stand-in for Minecraft's Scoreboard: teams and who is in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the game, addPlayerToTeam also registers a team it does not know by name.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        return teamsByName.computeIfAbsent(name, PlayerTeam::new);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        teamsByName.putIfAbsent(team.getName(), team);
        teamsByPlayer.put(player, team);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean removePlayerFromTeam(String player) {
        return teamsByPlayer.remove(player) != null;
    }
}
