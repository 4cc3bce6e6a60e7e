package com.selvitec.creature;

import com.selvitec.creature.anim.CreatureAnimation;
import com.selvitec.creature.anim.CreatureAnimations;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A creature drawn with a box model and keyframed animations: it plays at most one animation at
 * a time, counted in ticks, started on the server and mirrored to clients.
 */
public abstract class AnimatedSelvitecCreature extends SelvitecCreature {
    private CreatureAnimation animation;
    private int animationTick;

    protected AnimatedSelvitecCreature(EntityType<? extends AnimatedSelvitecCreature> type, Level level) {
        super(type, level);
    }

    /** The animation playing, or null. */
    public CreatureAnimation animation() {
        return animation;
    }

    public int animationTick() {
        return animationTick;
    }

    /** Starts {@code next} from its first tick (null stops); the server tells its clients. */
    public void setAnimation(CreatureAnimation next) {
        receiveAnimation(next);
        if (!level().isClientSide()) {
            CreatureAnimations.send(this, next);
        }
    }

    /**
     * Takes an animation the server sent: starts it here without sending it on (a client object
     * that is also the server's, as in a single process, must not echo it back).
     */
    public void receiveAnimation(CreatureAnimation next) {
        animation = next;
        animationTick = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (animation != null && ++animationTick >= animation.getDuration()) {
            // Ends on both sides by itself, so the end needs no message.
            animation = null;
            animationTick = 0;
        }
    }
}
