package com.selvitec.avatar.client;

import com.selvitec.avatar.SelvitecMod;

/**
 * The client's runtime over custom sounds: plays one on the avatar itself, after a
 * check that the budget of concurrent voices holds.
 */
public final class AvatarSounds {
    /** The most voices the avatar may have playing at once. */
    public static final int MAX_CONCURRENT = 8;

    /** A voice counts against the budget for at least this long. */
    private static final long MIN_NANOS = 1_000_000_000L;

    /** A voice leaves the budget after this long at the latest. */
    private static final long MAX_NANOS = 10_000_000_000L;

    /** One voice on the sound engine. */
    private record Entry(net.minecraft.client.resources.sounds.SoundInstance instance, long startNanos) {
    }

    /**
     * Voices counted against MAX_CONCURRENT, own and namespaced alike; there is no locking around
     * it.
     */
    private static final java.util.List<Entry> PLAYING = new java.util.ArrayList<>(MAX_CONCURRENT);

    /** The current avatar's own sound files, by name. */
    private static final java.util.Map<String, AvatarSoundFiles.Loaded> OWN = new java.util.HashMap<>();

    private AvatarSounds() {
    }

    // === own sounds ===

    /** Decodes the current avatar's sound files into {@link #OWN}, replacing the previous ones. */
    public static void loadOwn(java.nio.file.Path avatarDir) throws java.io.IOException {
        // Cleared first, so the old sounds are gone even when the new avatar has no sounds folder;
        // new sounds appear one by one as each decode completes.
        OWN.clear();
        AvatarSoundFiles.load(avatarDir, OWN);
    }

    /** The location of an own sound, or null for a name that does not resolve to a sound. */
    public static net.minecraft.resources.Identifier ownPath(String name) {
        AvatarSoundFiles.Loaded loaded = OWN.get(name);
        return loaded == null ? null : loaded.sound().getPath();
    }

    /** The length of an own sound in milliseconds, or -1 for a name that does not resolve to a sound. */
    public static long ownDurationMillis(String name) {
        AvatarSoundFiles.Loaded loaded = OWN.get(name);
        return loaded == null ? -1 : loaded.durationMillis();
    }

    /**
     * Plays a sound on the avatar itself. A bare name resolves an own sound; anything
     * with a namespace is taken as a sound resource of the client.
     *
     * @throws IllegalArgumentException   no own sound resolves to {@code id}
     * @throws IllegalStateException      the budget is full
     */
    public static void play(String id, float volume, float pitch) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // Pruning before the check frees the slots of voices that ended, so the limit counts only
        // voices that may still be heard.
        prune(minecraft);
        if (PLAYING.size() >= MAX_CONCURRENT) {
            throw new IllegalStateException("the avatar already plays " + MAX_CONCURRENT + " sounds; wait for one to finish");
        }
        net.minecraft.world.entity.player.Player player = minecraft.player;
        // Without a player the sound plays at the world origin.
        double x = player == null ? 0 : player.getX();
        double y = player == null ? 0 : player.getY();
        double z = player == null ? 0 : player.getZ();
        // No colon means an own sound; anything else goes through Identifier.parse, which throws
        // on a malformed id.
        if (!id.contains(":")) {
            AvatarSoundFiles.Loaded own = OWN.get(id);
            if (own == null) {
                throw new IllegalArgumentException("the avatar has no sound named " + id
                        + " (or it has not decoded yet)");
            }
            // Volume is clamped to 0..1 and pitch to 0.5..2, e.g. a pitch of 3 plays at 2.
            net.minecraft.client.resources.sounds.SoundInstance instance =
                    new OwnSound(own, net.minecraft.util.Mth.clamp(volume, 0.0F, 1.0F),
                            net.minecraft.util.Mth.clamp(pitch, 0.5F, 2.0F), x, y, z);
            minecraft.getSoundManager().play(instance);
            // Added even if the engine did not start the voice, so every accepted play holds a
            // slot for at least MIN_NANOS.
            PLAYING.add(new Entry(instance, System.nanoTime()));
            SelvitecMod.LOGGER.info("Avatar sound {} played: {} ms, active={}",
                    id, own.durationMillis(), minecraft.getSoundManager().isActive(instance));
            return;
        }
        net.minecraft.resources.Identifier location = net.minecraft.resources.Identifier.parse(id);
        net.minecraft.client.resources.sounds.SoundInstance instance =
                new net.minecraft.client.resources.sounds.SimpleSoundInstance(location,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        net.minecraft.util.Mth.clamp(volume, 0.0F, 1.0F),
                        net.minecraft.util.Mth.clamp(pitch, 0.5F, 2.0F),
                        net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom(),
                        false, 0,
                        net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR,
                        x, y, z, false);
        minecraft.getSoundManager().play(instance);
        PLAYING.add(new Entry(instance, System.nanoTime()));
    }

    /**
     * Plays an own, already decoded sound: it hands over its own event and sound instead
     * of having the sound manager look them up.
     */
    private static final class OwnSound extends net.minecraft.client.resources.sounds.SimpleSoundInstance {
        private final AvatarSoundFiles.Loaded loaded;

        OwnSound(AvatarSoundFiles.Loaded loaded, float volume, float pitch,
                 double x, double y, double z) {
            super(loaded.events().getSubtitle() == null
                            ? net.minecraft.resources.Identifier.fromNamespaceAndPath("selvitec",
                                    "avatar_sound/" + loaded.name())
                            : net.minecraft.resources.Identifier.fromNamespaceAndPath("selvitec",
                                    "avatar_sound/" + loaded.name()),
                    net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch,
                    net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom(),
                    false, 0,
                    net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR,
                    x, y, z, false);
            this.loaded = loaded;
        }

        /**
         * Fills the inherited fields as the manager's own lookup would, so later reads of
         * soundEvent and sound find the decoded ones.
         */
        @Override
        public net.minecraft.client.sounds.WeighedSoundEvents getOrResolve(
                net.minecraft.client.sounds.SoundManager manager) {
            // Already decoded and registered: no lookup needed
            this.soundEvent = loaded.events();
            this.sound = loaded.sound();
            return this.soundEvent;
        }

        @Override
        public net.minecraft.client.resources.sounds.Sound getSound() {
            return loaded.sound();
        }
    }

    /** How many voices are still playing. */
    public static int active() {
        // Prunes first, so the count matches what play checks against.
        prune(net.minecraft.client.Minecraft.getInstance());
        return PLAYING.size();
    }

    /** Stops every voice and empties the budget. */
    public static void stopAll() {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        for (Entry entry : PLAYING) {
            minecraft.getSoundManager().stop(entry.instance());
        }
        PLAYING.clear();
    }

    /**
     * A voice leaves the budget when the engine stops it, but not before the minimum, and
     * always after the maximum.
     */
    private static void prune(net.minecraft.client.Minecraft minecraft) {
        // Worked: a 300 ms sound keeps its slot until 1 s; a voice the engine still reports active
        // leaves at 10 s.
        long now = System.nanoTime();
        PLAYING.removeIf(entry -> {
            long age = now - entry.startNanos();
            return age > MAX_NANOS
                    || (age >= MIN_NANOS && !minecraft.getSoundManager().isActive(entry.instance()));
        });
    }
}
