// Stand-in for Minecraft's CustomSpawner: a special spawner a level runs every tick (phantoms, patrols, cats...).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface CustomSpawner {
    /** Runs one tick; the stand-in's spawners spawn nothing by themselves. */
    default void tick(ServerLevel level, boolean spawnEnemies) {
    }
}
