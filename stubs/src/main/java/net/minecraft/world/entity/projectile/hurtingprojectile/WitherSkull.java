// Stand-in for Minecraft's WitherSkull: the wither's flying skull.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Drifts by its motion but, unlike the game's skull, never explodes on impact.
 */
public class WitherSkull extends Projectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        setPos(position().add(getDeltaMovement()));
    }
}
