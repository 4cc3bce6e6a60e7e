// Stand-in for Minecraft's MoveControl: where a mob wants to go and how fast; walking is done by its navigation here.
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

    public void tick() {
    }
}
