// Stand-in for Minecraft's Zombie: the zombie mob.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * Extends PathfinderMob directly, so a zombie is not a Monster here, unlike Minecraft, where
 * Zombie extends Monster.
 */
public class Zombie extends PathfinderMob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
