// Stand-in for Minecraft's SimpleSoundInstance: a sound played once at a place.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    /** A sound event played once at a place, fading with distance. */
    public SimpleSoundInstance(net.minecraft.sounds.SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        this(event.location(), source, volume, pitch, random, false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
    }

    public SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, SoundInstance.Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        super(location, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** A sound played at the listener, as menus and the interface play them. */
    public static SimpleSoundInstance forUI(net.minecraft.sounds.SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(net.minecraft.sounds.SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.UI, volume, pitch, SoundInstance.createUnseededRandom(),
                false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
    }
}
