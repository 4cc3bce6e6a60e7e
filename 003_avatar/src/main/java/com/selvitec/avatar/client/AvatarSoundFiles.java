package com.selvitec.avatar.client;

import com.selvitec.avatar.SelvitecMod;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Bytes to playable sound: decodes an avatar's sound files and registers each as a
 * sound event that plays from memory.
 */
public final class AvatarSoundFiles {
    /** Where an avatar's sound files live inside an avatar directory. */
    private static final String FOLDER = "sounds";

    /** Counts calls to load; a decode finishing after a newer load began is discarded. */
    private static final java.util.concurrent.atomic.AtomicInteger LOADS =
            new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Receives each decoded sound buffer for the sound engine; while none is installed a
     * decoded sound is dropped and cannot be heard.
     */
    private static volatile java.util.function.BiConsumer<net.minecraft.resources.Identifier,
            com.mojang.blaze3d.audio.SoundBuffer> bufferSink;

    /**
     * Volatile, so a sink set from any thread is seen by the decode callbacks, which run on the
     * client thread.
     */
    public static void setBufferSink(
            java.util.function.BiConsumer<net.minecraft.resources.Identifier,
                    com.mojang.blaze3d.audio.SoundBuffer> sink) {
        bufferSink = sink;
    }

    /** One decoded, registered sound: everything playing it needs. */
    public record Loaded(String name, long durationMillis,
                         net.minecraft.client.sounds.WeighedSoundEvents events,
                         net.minecraft.client.resources.sounds.Sound sound) {
    }

    private AvatarSoundFiles() {
    }

    /**
     * Decodes every sound file of {@code avatarDir} off the game thread and registers each
     * at {@code selvitec:avatar_sound/<name>} into {@code into}. A file that will not
     * decode is absent from the map - sounds are optional and nothing else is affected.
     */
    public static void load(Path avatarDir, java.util.Map<String, Loaded> into) throws IOException {
        final int generation = LOADS.incrementAndGet();
        Path folder = avatarDir.resolve(FOLDER);
        // No sounds folder means no sounds: the map is returned untouched, not cleared.
        if (!java.nio.file.Files.isDirectory(folder)) {
            return;
        }
        var files = new java.util.ArrayList<Path>();
        // Only top-level .ogg files count; sorting fixes which files fit under the cap, so the
        // same folder always loads the same set.
        try (var walk = java.nio.file.Files.list(folder)) {
            walk.filter(p -> p.getFileName().toString().endsWith(".ogg"))
                    .sorted().forEach(files::add);
        }
        // The cap bounds the total bytes of all the avatar's sound files
        long total = 0;
        for (Path file : files) {
            byte[] bytes = java.nio.file.Files.readAllBytes(file);
            total += bytes.length;
            String name = file.getFileName().toString()
                    .replaceFirst("\\.ogg$", "");
            // The running total already includes this file, so once it passes the cap every later
            // file is refused too; e.g. 700000 then 400000 bytes reaches 1100000 and refuses the
            // second file and all after it.
            if (total > AvatarOgg.MAX_AVATAR_BYTES) {
                SelvitecMod.LOGGER.warn("Avatar sound {} refused: the avatar's sounds exceed "
                        + "{} bytes", name, AvatarOgg.MAX_AVATAR_BYTES);
                continue;
            }
            net.minecraft.resources.Identifier location = net.minecraft.resources.Identifier
                    .fromNamespaceAndPath("selvitec", "avatar_sound/" + name);
            var sound = new net.minecraft.client.resources.sounds.Sound(location,
                    net.minecraft.util.valueproviders.ConstantFloat.of(1.0F),
                    net.minecraft.util.valueproviders.ConstantFloat.of(1.0F),
                    1, net.minecraft.client.resources.sounds.Sound.Type.FILE, false, false, 16);
            // Each file decodes on its own async task, so completions can arrive in any order;
            // every write to into happens on the client thread through execute.
            java.util.concurrent.CompletableFuture
                    .supplyAsync(() -> {
                        try {
                            return AvatarOgg.decode(bytes);
                        } catch (IOException failure) {
                            // The supplier cannot throw a checked exception; the wrapped failure
                            // arrives in whenComplete as error.
                            throw new IllegalStateException(failure);
                        }
                    })
                    .whenComplete((decoded, error) ->
                            net.minecraft.client.Minecraft.getInstance().execute(() -> {
                                // A newer load has begun; this sound belongs to an avatar no longer selected.
                                if (generation != LOADS.get()) {
                                    return;
                                }
                                if (error != null) {
                                    SelvitecMod.LOGGER.warn("Avatar sound {} did not decode: {}",
                                            name, error.getMessage());
                                    return;
                                }
                                // Read once, so the null check and the call see the same sink.
                                var sink = bufferSink;
                                if (sink == null) {
                                    SelvitecMod.LOGGER.warn("Avatar sound {} has no sound engine to play through", name);
                                    return;
                                }
                                // The decoded buffer is handed straight to the engine - no file
                                sink.accept(sound.getPath(), new com.mojang.blaze3d.audio.SoundBuffer(
                                        decoded.pcm(), decoded.format()));
                                // Registered only after the buffer went to the sink, so a name in
                                // the map always has its buffer handed over.
                                var events = new net.minecraft.client.sounds.WeighedSoundEvents(
                                        location, null);
                                events.addSound(sound);
                                into.put(name, new Loaded(name, decoded.durationMillis(),
                                        events, sound));
                                SelvitecMod.LOGGER.info("Avatar sound {} decoded: {} ms of PCM, {} Hz, {} channel(s)",
                                        name, decoded.durationMillis(),
                                        decoded.format().getSampleRate(),
                                        decoded.format().getChannels());
                            }));
        }
    }
}
