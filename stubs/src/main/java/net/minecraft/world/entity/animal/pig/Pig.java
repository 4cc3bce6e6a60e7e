// Stand-in for Minecraft's Pig: a farm animal a player can ride.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
