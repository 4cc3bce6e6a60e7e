// Stand-in for Minecraft's Sensing: whether a mob can see an entity, by a block ray from eye to eye.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity entity) {
        return mob.hasLineOfSight(entity);
    }
}
