// Stand-in for Minecraft's SoundInstance: a sound to play, where and how loud; resolved to a sound by the manager.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    Identifier getIdentifier();

    /** Whether the sound may start at volume zero (to fade in) rather than be skipped. */
    default boolean canStartSilent() {
        return false;
    }

    /** Looks the sound event up and picks the sound to play; null when the manager knows no such event. */
    WeighedSoundEvents getOrResolve(SoundManager manager);

    Sound getSound();

    /** How loud it plays now; a tickable sound may change it each tick. */
    float getVolume();

    enum Attenuation {
        NONE, LINEAR
    }

    /** The volume category it plays in. */
    default net.minecraft.sounds.SoundSource getSource() {
        return net.minecraft.sounds.SoundSource.MASTER;
    }
}
