// Stand-in for Minecraft's TickableSoundInstance: a sound that changes as it plays, stepped every client tick.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
