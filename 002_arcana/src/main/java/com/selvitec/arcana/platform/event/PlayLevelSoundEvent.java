package com.selvitec.arcana.platform.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * The outer class carries no data. Both nested classes extend Event directly, so neither is a
 * subtype of PlayLevelSoundEvent.
 */
public class PlayLevelSoundEvent extends Event
{
    /**
     * Level and coordinates are final. Sound, source, volume and pitch start as the constructor
     * values, and handlers may replace them.
     */
    public static class AtPosition extends Event
    {
        private final LevelAccessor level;
        private final double x;
        private final double y;
        private final double z;
        private Holder<SoundEvent> sound;
        private SoundSource source;
        private float newVolume;
        private float newPitch;

        public AtPosition(LevelAccessor level, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch)
        {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.sound = sound;
            this.source = source;
            // Volume and pitch are stored under the new names from the start, so the getters
            // return the original values until a setter runs.
            this.newVolume = volume;
            this.newPitch = pitch;
        }

        /**
         * @return The level the sound originates from.
         */
        public LevelAccessor getLevel()
        {
            return level;
        }

        /**
         * @return The x-location from where the sound originates from.
         */
        public double getX()
        {
            return x;
        }

        /**
         * @return The y-location from where the sound originates from.
         */
        public double getY()
        {
            return y;
        }

        /**
         * @return The z-location from where the sound originates from.
         */
        public double getZ()
        {
            return z;
        }

        /**
         * @return The new sound to be played.
         */
        public Holder<SoundEvent> getSound()
        {
            return sound;
        }

        /**
         * Sets the new sound to be played.
         */
        public void setSound(Holder<SoundEvent> sound)
        {
            // No null check is made; a null sound is stored as given.
            this.sound = sound;
        }

        /**
         * @return The new sound source.
         */
        public SoundSource getSource()
        {
            return source;
        }

        /**
         * Sets the new sound source.
         */
        public void setSource(SoundSource source)
        {
            this.source = source;
        }

        /**
         * @return The new volume.
         */
        public float getNewVolume()
        {
            return this.newVolume;
        }

        /**
         * Sets the new volume.
         */
        public void setNewVolume(float volume)
        {
            // Any float is accepted; nothing in this class clamps volume or pitch.
            this.newVolume = volume;
        }

        /**
         * @return The new pitch.
         */
        public float getNewPitch()
        {
            return this.newPitch;
        }

        /**
         * Sets the new pitch.
         */
        public void setNewPitch(float pitch)
        {
            this.newPitch = pitch;
        }
    }

    /**
     * Keeps the entity instead of coordinates, with the same mutable sound, source, volume and
     * pitch as AtPosition.
     */
    public static class AtEntity extends Event
    {
        private final Entity entity;
        private Holder<SoundEvent> sound;
        private SoundSource source;
        private float newVolume;
        private float newPitch;

        public AtEntity(Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch)
        {
            this.entity = entity;
            this.sound = sound;
            this.source = source;
            this.newVolume = volume;
            this.newPitch = pitch;
        }

        /**
         * Only AtEntity is cancelable; AtPosition keeps the base class behaviour.
         */
        @Override
        public boolean isCancelable()
        {
            return true;
        }

        /**
         * @return The entity the sound originates from.
         */
        public Entity getEntity()
        {
            return entity;
        }

        /**
         * @return The new sound to be played.
         */
        public Holder<SoundEvent> getSound()
        {
            return sound;
        }

        /**
         * Sets the new sound to be played.
         */
        public void setSound(Holder<SoundEvent> sound)
        {
            // As in AtPosition, a null sound is stored as given.
            this.sound = sound;
        }

        /**
         * @return The new sound source.
         */
        public SoundSource getSource()
        {
            return source;
        }

        /**
         * Sets the new sound source.
         */
        public void setSource(SoundSource source)
        {
            this.source = source;
        }

        /**
         * @return The new volume.
         */
        public float getNewVolume()
        {
            return this.newVolume;
        }

        /**
         * Sets the new volume.
         */
        public void setNewVolume(float volume)
        {
            // As in AtPosition, no range check is applied.
            this.newVolume = volume;
        }

        /**
         * @return The new pitch.
         */
        public float getNewPitch()
        {
            return this.newPitch;
        }

        /**
         * Sets the new pitch.
         */
        public void setNewPitch(float pitch)
        {
            this.newPitch = pitch;
        }
    }
}
