// Stand-in for Minecraft's MobEffectInstance: an effect on an entity with its remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    /** Saved as the effect id with its amplifier, duration and flags. */
    public static final com.mojang.serialization.Codec<MobEffectInstance> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    net.minecraft.resources.Identifier.CODEC.fieldOf("id").forGetter(e -> e.getEffect().unwrapKey().orElseThrow().identifier()),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("amplifier", 0).forGetter(MobEffectInstance::getAmplifier),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("duration", 0).forGetter(MobEffectInstance::getDuration),
                    com.mojang.serialization.Codec.BOOL.optionalFieldOf("ambient", false).forGetter(MobEffectInstance::isAmbient),
                    com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_particles", true).forGetter(MobEffectInstance::isVisible),
                    com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_icon", true).forGetter(MobEffectInstance::showIcon)
            ).apply(i, (id, amp, dur, amb, vis, icon) -> new MobEffectInstance(
                    net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(id).orElseThrow(), dur, amp, amb, vis, icon)));

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other) || effect.value() == other.value();
    }

    /** Takes the stronger amplifier, or the longer duration at the same amplifier; true when changed. */
    public boolean update(MobEffectInstance other) {
        // A weaker but longer incoming effect is dropped here, and the ambient, particle and icon
        // flags never change; Minecraft keeps such an effect hidden so it can resume later, and
        // copies those flags across.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.isInfiniteDuration() || (!isInfiniteDuration() && other.duration > duration))) {
            duration = other.duration;
            changed = true;
        }
        return changed;
    }

    /** One tick on an entity: runs the effect's action when due, counts down; false once it has ended. */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onUpdate) {
        if (duration == 0) return false;
        // An infinite effect passes -1 here, so a periodic effect acts only when its shifted
        // interval is 1 or less (50 >> 5 = 1); Minecraft passes the entity's tick count. onUpdate
        // is ignored, unlike Minecraft.
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                && !effect.value().applyEffectTick(level, entity, amplifier)) {
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // Compares durations only; Minecraft also orders by the ambient flag, by infinite duration
        // and by effect colour.
        return Integer.compare(duration, o.duration);
    }

    @Override
    public String toString() {
        return effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
