// Stand-in for Minecraft's NearestAttackableTargetGoal: a mob targets the nearest entity of a kind that passes its test.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.jspecify.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final TargetingConditions.@Nullable Selector selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here; in Minecraft it makes the goal reject targets the mob cannot path
     * to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       TargetingConditions.@Nullable Selector selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        if (!(mob.level() instanceof ServerLevel level)) return false;
        double range = getFollowDistance();
        // Players are looked for within the follow range all round; other kinds in a box only 4 high.
        boolean players = net.minecraft.world.entity.player.Player.class.isAssignableFrom(targetType);
        // No visibility scaling; Minecraft's targeting shortens the range for sneaking or
        // invisible entities.
        target = level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, players ? range : 4, range),
                        e -> e != mob && e.isAlive() && mob.canAttack(e) && (selector == null || selector.test(e, level))
                                && (!players || e.distanceToSqr(mob.getX(), mob.getEyeY(), mob.getZ()) <= range * range)
                                && (!mustSee || mob.getSensing().hasLineOfSight(e)))
                .stream().min((a, b) -> Double.compare(a.distanceToSqr(mob), b.distanceToSqr(mob))).orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
