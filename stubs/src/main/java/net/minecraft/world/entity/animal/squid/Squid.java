// Stand-in for Minecraft's Squid: a water creature.
package net.minecraft.world.entity.animal.squid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.level.Level;

public class Squid extends WaterAnimal {
    /** The swing of the tentacles, this tick and the one before, for drawing. */
    public float tentacleAngle;
    public float oldTentacleAngle;

    public Squid(EntityType<? extends Squid> type, Level level) {
        super(type, level);
    }
}
