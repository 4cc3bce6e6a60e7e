// Stand-in for Minecraft's AbstractSoundInstance: the plain fields of a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound sound;
    protected WeighedSoundEvents soundEvent;
    protected final SoundSource source;
    protected final Identifier identifier;
    protected float volume = 1;
    protected float pitch = 1;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    protected RandomSource random;

    protected AbstractSoundInstance(Identifier identifier, SoundSource source, RandomSource random) {
        this.identifier = identifier;
        this.source = source;
        this.random = random;
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public WeighedSoundEvents getOrResolve(SoundManager manager) {
        soundEvent = manager.getSoundEvent(identifier);
        // An unknown event leaves the sound null in this stub, where Minecraft stores its empty
        // placeholder sound instead.
        sound = soundEvent == null ? null : soundEvent.getSound(random);
        return soundEvent;
    }

    @Override
    public Sound getSound() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public float getVolume() {
        // This stub returns only the set volume, while Minecraft scales it by a sample of the
        // resolved sound's own volume.
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
