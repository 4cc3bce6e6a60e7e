// Stand-in for Minecraft's FlyingMoveControl: moves a flying mob straight toward where it wants to be.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    /**
     * Stored but never read here; Minecraft uses it to limit how far the mob's pitch turns each
     * tick.
     */
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (!hasWanted) {
            if (!hoversInPlace) {
                mob.setNoGravity(false);
            }
            return;
        }
        hasWanted = false;
        mob.setNoGravity(true);
        Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        if (to.lengthSqr() < 2.5E-7) {
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5));
            return;
        }
        double speed = 0.1 * speedModifier;
        mob.setDeltaMovement(to.normalize().scale(speed));
    }
}
