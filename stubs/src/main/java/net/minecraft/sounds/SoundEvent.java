// Stand-in for Minecraft's SoundEvent: a sound's id; no sound is played.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

import java.util.Optional;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier id) {
        return new SoundEvent(id, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(Identifier id, float range) {
        return new SoundEvent(id, Optional.of(range));
    }
}
