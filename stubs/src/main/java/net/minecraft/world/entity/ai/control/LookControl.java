// Stand-in for Minecraft's LookControl: turns a mob's head toward what it wants to look at, within turn limits.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxRotSpeed, xMaxRotAngle;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        // Fixed limits of 10 and 40 degrees here; Minecraft takes them from the mob's own head
        // turn speed and maximum head pitch.
        setLookAt(x, y, z, 10F, 40F);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.looking = true;
    }

    public boolean isLookingAtTarget() {
        return looking;
    }

    public void tick() {
        // Does nothing when not looking, while Minecraft turns the head back toward the body.
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90F;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG);
        mob.yHeadRot = mob.yHeadRot + Mth.clamp(Mth.wrapDegrees(yaw - mob.yHeadRot), -yMaxRotSpeed, yMaxRotSpeed);
        mob.setXRot(mob.getXRot() + Mth.clamp(Mth.wrapDegrees(pitch - mob.getXRot()), -xMaxRotAngle, xMaxRotAngle));
    }
}
