// Stand-in for Minecraft's PathNavigation: walks a mob straight toward a point or entity each tick; no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob in a straight horizontal line toward a point or a living entity each tick, unlike
 * Minecraft's navigation, which searches a path around obstacles. Both moveTo calls return true
 * even when the goal cannot be reached, and the trip ends within half a block horizontally,
 * whatever the height.
 */
public class PathNavigation {
    protected final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public PathNavigation(Mob mob, net.minecraft.world.level.Level level) {
        this(mob);
    }

    private boolean canFloat;

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    /** The path being followed: a node per block along the straight walk to the goal; null when idle. */
    public net.minecraft.world.level.pathfinder.Path getPath() {
        if (target == null) return null;
        java.util.List<net.minecraft.world.level.pathfinder.Node> nodes = new java.util.ArrayList<>();
        Vec3 from = mob.position();
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(target)));
        for (int i = 1; i <= steps; i++) {
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.containing(from.lerp(target, i / (double) steps));
            nodes.add(new net.minecraft.world.level.pathfinder.Node(at.getX(), at.getY(), at.getZ()));
        }
        return new net.minecraft.world.level.pathfinder.Path(nodes, net.minecraft.core.BlockPos.containing(target), true);
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.targetEntity = entity;
        this.target = entity.position();
        this.speedModifier = speedModifier;
        return true;
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    /** Steps the mob toward its goal at its movement speed; arriving ends the trip. */
    public void tick() {
        if (targetEntity != null) target = targetEntity.isAlive() ? targetEntity.position() : null;
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        Vec3 flat = new Vec3(to.x, 0, to.z);
        if (flat.lengthSqr() < 0.25) {
            stop();
            return;
        }
        double speed = mob.getSpeed() * speedModifier;
        Vec3 step = flat.normalize().scale(speed);
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90));
        mob.yBodyRot = mob.getYRot();
    }
}
