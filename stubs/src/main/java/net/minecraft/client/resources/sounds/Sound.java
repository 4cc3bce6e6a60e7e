// Stand-in for Minecraft's Sound: one sound file of a sound event, with its volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final Identifier location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final boolean preload;
    private final int attenuationDistance;

    public Sound(Identifier location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream,
                 boolean preload, int attenuationDistance) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.preload = preload;
        this.attenuationDistance = attenuationDistance;
    }

    public Identifier getLocation() {
        return location;
    }

    /** Where the sound's file is among the resources: sounds/<path>.ogg. */
    public Identifier getPath() {
        return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

    /** How far it carries at volume 1, in blocks. */
    public int getAttenuationDistance() {
        return attenuationDistance;
    }

    public int getWeight() {
        return weight;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        FILE, SOUND_EVENT
    }
}
