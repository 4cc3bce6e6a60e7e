// Stand-in for Minecraft's PlayerTeam: a scoreboard team, by name.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
