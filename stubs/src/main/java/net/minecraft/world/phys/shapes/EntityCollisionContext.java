// Stand-in for Minecraft's EntityCollisionContext: a collision asked for on behalf of an entity.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    private final Entity entity;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
