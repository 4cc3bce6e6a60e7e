package com.selvitec.creature.ability;

import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import com.selvitec.creature.GeoSelvitecCreature;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One move of a creature, run as a sequence of sections (startup, active, recovery...). It runs
 * on the server and, mirrored by {@link CreatureAbilities}, on each client; while it runs it is
 * the creature's active ability and owns its main animation.
 */
public abstract class CreatureAbility<M extends GeoSelvitecCreature> {
    private final AbilityType<M, ?> abilityType;
    private final M user;
    private final AbilitySection[] sections;

    private boolean isUsing;
    private int currentSection;
    private int ticksInUse;
    private int ticksInSection;
    private RawAnimation animation;

    public CreatureAbility(AbilityType<M, ?> abilityType, M user, AbilitySection[] sections) {
        this.abilityType = abilityType;
        this.user = user;
        this.sections = sections;
    }

    public M getUser() {
        return user;
    }

    public AbilityType<M, ?> getAbilityType() {
        return abilityType;
    }

    /** Makes this the active ability and begins its first section. */
    public void start() {
        user.setActiveAbility(this);
        isUsing = true;
        ticksInUse = 0;
        currentSection = 0;
        ticksInSection = 0;
        if (sections.length > 0) beginSection(sections[0]);
    }

    /** Runs every tick; only a running ability does anything. */
    public void tick() {
        if (!isUsing) return;
        tickUsing();
        // tickUsing may have ended or restarted the ability.
        if (!isUsing) return;
        ticksInUse++;
        ticksInSection++;
        AbilitySection section = getCurrentSection();
        if (section == null) {
            complete();
        } else if (section instanceof AbilitySection.Instant
                || section instanceof AbilitySection.Duration d && ticksInSection >= d.duration) {
            nextSection();
        }
    }

    /** The ability's own work each tick it runs; read the section and tick counters here. */
    public void tickUsing() {
    }

    private void nextSection() {
        endSection(getCurrentSection());
        currentSection++;
        ticksInSection = 0;
        if (currentSection >= sections.length) {
            complete();
        } else {
            beginSection(sections[currentSection]);
        }
    }

    /** Ends the ability where it stands. */
    public void interrupt() {
        stopUsing();
    }

    /** The normal end, after the last section. */
    protected void complete() {
        stopUsing();
    }

    private void stopUsing() {
        isUsing = false;
        animation = null;
        if (user.getActiveAbility() == this) {
            // Not using any more, so clearing does not interrupt this again.
            user.setActiveAbility(null);
        }
    }

    public boolean isUsing() {
        return isUsing;
    }

    /** Whether the ability may start now; moves override this with their conditions. */
    public boolean canUse() {
        return true;
    }

    /** Starts only when it may, and never over itself while it runs. */
    public boolean tryAbility() {
        return !isUsing && canUse();
    }

    public void jumpToSection(int index) {
        if (!isUsing) return;
        endSection(getCurrentSection());
        currentSection = index;
        ticksInSection = 0;
        if (getCurrentSection() == null) {
            complete();
        } else {
            beginSection(sections[index]);
        }
    }

    /** Puts a client joining mid-move at the server's place in it. */
    public void restore(int section, int ticksInUse, int ticksInSection) {
        this.currentSection = section;
        this.ticksInUse = ticksInUse;
        this.ticksInSection = ticksInSection;
    }

    public int getCurrentSectionIndex() {
        return currentSection;
    }

    /** Null once past the last section. */
    public AbilitySection getCurrentSection() {
        return currentSection >= 0 && currentSection < sections.length ? sections[currentSection] : null;
    }

    public int getTicksInUse() {
        return ticksInUse;
    }

    public int getTicksInSection() {
        return ticksInSection;
    }

    protected void beginSection(AbilitySection section) {
    }

    protected void endSection(AbilitySection section) {
    }

    /** Plays {@code animation} from its start on the creature's main controller. */
    public void playAnimation(RawAnimation animation) {
        this.animation = animation;
        if (user.level().isClientSide()) {
            user.getController().forceAnimationReset();
        }
    }

    public PlayState animationPredicate(AnimationTest<GeoSelvitecCreature> test) {
        if (animation == null) return PlayState.STOP;
        test.setAnimation(animation);
        return PlayState.CONTINUE;
    }

    /** Called for every hit the creature takes, whether or not this ability runs. */
    public void onTakeDamage(float amount) {
    }

    /** Whether a hit may cut this ability short with the hurt move. */
    public boolean damageInterrupts() {
        return true;
    }

    /** The least damage that interrupts it. */
    public float damageInterruptThreshold() {
        return 0F;
    }

    public boolean hasSaveData() {
        return false;
    }

    public void save(ValueOutput output) {
    }

    public void load(ValueInput input) {
    }
}
