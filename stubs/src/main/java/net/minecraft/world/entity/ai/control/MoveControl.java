// Stand-in for Minecraft's MoveControl: where a mob wants to go and how fast, and the walk there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    /** Walks the mob a step toward where it wants to be at its speed, turned that way; each wish lasts one tick. */
    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 5.0E-4) return;
        double step = mob.getSpeed() * speedModifier / distance;
        mob.setDeltaMovement(dx * step, mob.getDeltaMovement().y, dz * step);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90));
        mob.yBodyRot = mob.getYRot();
    }
}
