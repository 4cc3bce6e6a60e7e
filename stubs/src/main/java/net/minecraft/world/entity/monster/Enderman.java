// Stand-in for Minecraft's Enderman: a hostile mob that teleports away from arrows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Enderman extends Monster {
    public Enderman(EntityType<? extends Enderman> type, Level level) {
        super(type, level);
    }
}
