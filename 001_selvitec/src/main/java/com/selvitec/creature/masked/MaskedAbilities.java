/*
 * Defines the ability types masked people use, plus the heal and teleport moves that only some
 * kinds run. Each AbilityType pairs an id with a factory that builds a fresh ability object for
 * the user that starts it. HealAbility and TeleportAbility split their run into startup, active
 * and recovery sections. Their real work happens when the active section begins or while it ticks:
 * the client draws effects, and the server changes the world.
 */
package com.selvitec.creature.masked;

import com.geckolib.animation.RawAnimation;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.ability.HurtAbility;
import com.selvitec.creature.ability.SimpleAnimationAbility;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The masked people's moves: flinching, dying, and the seer's healing and teleport.
 */
public final class MaskedAbilities {
    private MaskedAbilities() {}

    /**
     * The hurt and die types are plain animation moves; MaskedPersonEntity returns them from its
     * hurt and death hooks and lists them as its abilities.
     */
    public static final AbilityType<MaskedPersonEntity, HurtAbility<MaskedPersonEntity>> HURT = new AbilityType<>(
            "masked_hurt", (type, user) -> new HurtAbility<>(type, user, RawAnimation.begin().thenPlay("hurt"), 10, 5));

    public static final AbilityType<MaskedPersonEntity, SimpleAnimationAbility<MaskedPersonEntity>> DIE = new AbilityType<>(
            "masked_die", (type, user) -> new SimpleAnimationAbility<>(type, user, RawAnimation.begin().thenPlay("die"), 30));

    /**
     * Constructor references let each use build a new ability object bound to that user.
     */
    public static final AbilityType<MaskedPersonEntity, HealAbility> HEAL = new AbilityType<>("masked_heal", HealAbility::new);

    public static final AbilityType<MaskedPersonEntity, TeleportAbility> TELEPORT = new AbilityType<>("masked_teleport", TeleportAbility::new);

    /** Heals the user's target, a hurt ally, a point every {@link #HEAL_INTERVAL} ticks, and sunblocks it meanwhile. */
    public static final class HealAbility extends CreatureAbility<MaskedPersonEntity> {
        static final int HEAL_INTERVAL = 10;
        private static final RawAnimation HEAL_ANIM = RawAnimation.begin().thenLoop("heal");

        public HealAbility(AbilityType<MaskedPersonEntity, HealAbility> type, MaskedPersonEntity user) {
            // Runs 80 ticks in all (10 startup, 60 active, 10 recovery), and only the 60 active
            // ticks stream healing.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 10),
                    new AbilitySection.Duration(AbilitySection.Type.ACTIVE, 60),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 10)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(HEAL_ANIM);
        }

        @Override
        public boolean canUse() {
            // Usable only once the target goal has picked someone, since the seer's target is the
            // ally it heals.
            return getUser().getTarget() != null;
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            // The client starts its heal effect once, on entering the active section, instead of
            // on every tick.
            if (section.sectionType == AbilitySection.Type.ACTIVE && getUser().level().isClientSide()) {
                CreatureEffects.get().maskedHealStart(getUser());
            }
        }

        @Override
        public void tickUsing() {
            super.tickUsing();
            MaskedPersonEntity user = getUser();
            LivingEntity target = user.getTarget();
            // Startup and recovery only play the animation; everything below runs in the active
            // section alone.
            if (getCurrentSection() == null || getCurrentSection().sectionType != AbilitySection.Type.ACTIVE) return;
            // If the charge dies or is lost mid-stream, the whole move is cut short, which also
            // clears the stream's end point.
            if (target == null || !target.isAlive()) {
                interrupt();
                return;
            }
            user.getLookControl().setLookAt(target, 30F, 30F);
            if (user.level().isClientSide()) {
                // The stream's end sits at half the target's height and is refreshed every tick,
                // so it follows a moving target.
                user.healTargetPos[0] = target.position().add(0, target.getBbHeight() / 2, 0);
                CreatureEffects.get().maskedHealStream(user, getTicksInSection());
            } else {
                // The seer's sun shields its charge for as long as the stream lasts.
                MaskedSun.applySunblock(target);
                // With an interval of 10, a point is restored on section ticks 10, 20, 30 and so
                // on, while sunblock is renewed on every tick.
                if (getTicksInSection() % HEAL_INTERVAL == 0) target.heal(1F);
            }
        }

        @Override
        public void interrupt() {
            // Cleared before the base interrupt so the client stops aiming its stream at the old
            // target.
            getUser().healTargetPos[0] = Vec3.ZERO;
            super.interrupt();
        }
    }

    /** Vanishes in a flash and reappears at the spot its user picked (see the seer). */
    public static final class TeleportAbility extends CreatureAbility<MaskedPersonEntity> {
        static final int STARTUP = 15;
        static final int RECOVERY = 8;
        private static final RawAnimation TELEPORT_ANIM = RawAnimation.begin().thenPlay("teleport");

        public TeleportAbility(AbilityType<MaskedPersonEntity, TeleportAbility> type, MaskedPersonEntity user) {
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, STARTUP),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, RECOVERY)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(TELEPORT_ANIM);
        }

        @Override
        public void tickUsing() {
            super.tickUsing();
            if (getUser().level().isClientSide()) {
                // Passes 15 + 8 + 1 minus the ticks in use, so the value starts near 24 and
                // shrinks as the move runs, giving the effect a countdown.
                CreatureEffects.get().maskedTeleport(getUser(), STARTUP + RECOVERY + 1 - getTicksInUse());
            }
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            // The jump happens once, on the server, as the instant active section begins, and only
            // for a seer that has a destination; other users just play the animation.
            if (section.sectionType == AbilitySection.Type.ACTIVE && !getUser().level().isClientSide()
                    && getUser() instanceof SunmaskSeerEntity seer && seer.teleportDestination != null) {
                Vec3 to = seer.teleportDestination;
                seer.teleportTo(to.x, to.y, to.z);
                // A completed jump resets the seer's attempt count to zero.
                seer.teleportAttempts = 0;
            }
        }
    }
}
