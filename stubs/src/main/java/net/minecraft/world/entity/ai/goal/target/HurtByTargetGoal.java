// Stand-in for Minecraft's HurtByTargetGoal: a mob turns on whoever last hurt it, optionally calling its kind to help.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        // Minecraft also refuses player attackers when the universal anger game rule is on; this
        // code has no such check.
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        return mob.canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        AABB box = AABB.unitCubeFromLowerCorner(mob.position()).inflate(range, 10.0, range);
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), box, e -> true)) {
            // Minecraft also skips others allied to the attacker and, for tamed animals, others
            // with a different owner.
            if (other == mob || other.getTarget() != null) continue;
            boolean ignored = false;
            for (Class<?> c : toIgnoreAlert) ignored |= c.isInstance(other) && c != other.getClass();
            if (!ignored) alertOther(other, mob.getLastHurtByMob());
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
