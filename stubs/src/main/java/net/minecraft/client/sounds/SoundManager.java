// Stand-in for Minecraft's SoundManager: knows the sound events the resources' sounds.json files name and which instances are playing; no audio is made.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.valueproviders.ConstantFloat;

public class SoundManager {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(SoundManager.class);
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

    /** Tells the listener of each sound that starts, as the subtitles are told. */
    public void addListener(SoundEventListener listener) {
        soundEngine.addEventListener(listener);
    }

    public void removeListener(SoundEventListener listener) {
        soundEngine.removeEventListener(listener);
    }

    /**
     * Reads the sound events from every sounds.json of every namespace, as the client's resource load
     * does: the files of all packs are merged, and a sound whose file is not among the resources is
     * left out of its event.
     */
    public void reload(ResourceManager resources) {
        registry.clear();
        for (String namespace : resources.getNamespaces()) {
            for (Resource pack : resources.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "sounds.json"))) {
                try (Reader reader = pack.openAsReader()) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        Identifier event = Identifier.fromNamespaceAndPath(namespace, entry.getKey());
                        WeighedSoundEvents sounds = registry.computeIfAbsent(event, id -> new WeighedSoundEvents(id, null));
                        for (JsonElement name : entry.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                            Sound sound = new Sound(Identifier.parse(name.getAsString()), ConstantFloat.of(1.0F), ConstantFloat.of(1.0F),
                                    1, Sound.Type.FILE, false, false, 16);
                            if (resources.getResource(sound.getPath()).isPresent()) {
                                sounds.addSound(sound);
                            } else {
                                LOGGER.warn("File {} does not exist, cannot add it to event {}", sound.getPath(), event);
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Invalid {}:sounds.json in pack {}", namespace, pack.sourcePackId(), e);
                }
            }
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
