// Stand-in for Minecraft's Explosion: what an explosion tells the blocks and entities it reaches.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public interface Explosion {
    /** The damage source of a blast from an entity: the entity, and whoever caused it. */
    static DamageSource getDefaultDamageSource(Level level, Entity source) {
        return level.damageSources().explosion(source, getIndirectSourceEntity(source));
    }

    /** Who is to blame for an entity's blast: a living entity itself, or a projectile's owner. */
    static LivingEntity getIndirectSourceEntity(Entity source) {
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    ServerLevel level();

    BlockInteraction getBlockInteraction();

    LivingEntity getIndirectSourceEntity();

    Entity getDirectSourceEntity();

    float radius();

    Vec3 center();

    boolean canTriggerBlocks();

    boolean shouldAffectBlocklikeEntities();

    /** What a blast does to blocks. */
    enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
