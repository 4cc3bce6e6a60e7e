// Stand-in for Minecraft's SoundManager: knows the sound events and which instances are playing; no audio is made.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    private final Map<Identifier, WeighedSoundEvents> registry = new HashMap<>();
    private final Set<SoundInstance> playing = new LinkedHashSet<>();
    private final SoundEngine soundEngine = new SoundEngine(this);

    public WeighedSoundEvents getSoundEvent(Identifier id) {
        return registry.get(id);
    }

    /** Starts an instance when it resolves to a sound, as the engine does; an unknown one stays silent. */
    public void play(SoundInstance instance) {
        if (soundEngine.play(instance) != SoundEngine.PlayResult.NOT_STARTED) {
            playing.add(instance);
        }
    }

    /** Starts an instance after a delay in ticks; with no audio clock, the delay passes at once. */
    public void playDelayed(SoundInstance instance, int delay) {
        play(instance);
    }

    /** Whether an instance plays; with no audio clock, it plays until it is stopped. */
    public boolean isActive(SoundInstance instance) {
        return playing.contains(instance);
    }

    public void stop(SoundInstance instance) {
        playing.remove(instance);
    }

    public void stop() {
        playing.clear();
    }

    /** Applies a category's volume again to the playing sounds; with no audio, there is nothing to apply. */
    public void refreshCategoryVolume(net.minecraft.sounds.SoundSource source) {
    }

    /** Steps the tickable sounds that play, and drops those that stopped. */
    public void tick(boolean paused) {
        if (paused) return;
        playing.removeIf(s -> s instanceof net.minecraft.client.resources.sounds.TickableSoundInstance t && (t.isStopped() || tickAndCheck(t)));
    }

    private static boolean tickAndCheck(net.minecraft.client.resources.sounds.TickableSoundInstance sound) {
        sound.tick();
        return sound.isStopped();
    }

    /** Stops the playing sounds with this id (any, if null) in this category (any, if null). */
    public void stop(Identifier id, net.minecraft.sounds.SoundSource source) {
        playing.removeIf(s -> (id == null || id.equals(s.getIdentifier())) && (source == null || source == s.getSource()));
    }
}
