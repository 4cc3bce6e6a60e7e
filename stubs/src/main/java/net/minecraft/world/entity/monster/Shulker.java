// Stand-in for Minecraft's Shulker: a shelled mob that sticks to blocks.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Shulker extends Mob implements Enemy {
    public Shulker(EntityType<? extends Shulker> type, Level level) {
        super(type, level);
    }
}
