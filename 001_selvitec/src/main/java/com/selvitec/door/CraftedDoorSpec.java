/*
 * Holds a player-designed door as an immutable record and converts it two ways: a named-field
 * Codec for saved data and a positional StreamCodec for packets. Both paths end in the compact
 * constructor, so every decoded spec has openingTicks in 1..1200 and autoCloseTicks in 0..1200.
 * The nested CodeLock keeps only a random hex salt and a SHA-256 hex digest. Its of method builds
 * one from a digit string, and matches checks a guess against it.
 */
package com.selvitec.door;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A door the player designed: its movement, sound, timings, redstone behaviour, optional code lock and
 * the three block states it is made of.
 */
public record CraftedDoorSpec(
        CraftedMovement movement,
        DoorSound sound,
        int openingTicks,
        int autoCloseTicks,
        boolean doubleDoor,
        boolean proximity,
        RedstoneMode redstone,
        Optional<CodeLock> code,
        BlockState frame,
        BlockState top,
        BlockState bottom) {

    /** Upper bound for every tick setting. */
    public static final int MAX_TICKS = 1200;

    /** A default: an oak plank frame around glass, a wooden door sound, no timers, no lock. */
    public static final CraftedDoorSpec DEFAULT = new CraftedDoorSpec(
            CraftedMovement.ROTATING_DOOR, DoorSound.WOODEN_DOOR, 6, 0, true, false, RedstoneMode.STANDARD,
            Optional.empty(), Blocks.OAK_PLANKS.defaultBlockState(), Blocks.GLASS.defaultBlockState(),
            Blocks.GLASS.defaultBlockState());

    /**
     * Modes are written as lowercase enum names and read back by uppercasing, so "standard" and
     * "STANDARD" decode to the same constant.
     */
    private static final Codec<RedstoneMode> REDSTONE_CODEC = Codec.STRING.xmap(
            s -> RedstoneMode.valueOf(s.toUpperCase(Locale.ROOT)), mode -> mode.name().toLowerCase(Locale.ROOT));

    /**
     * Optional fields fall back to the same values DEFAULT uses, and a missing code becomes
     * Optional.empty. Movement, sound, opening_ticks and the three block states are required.
     */
    public static final Codec<CraftedDoorSpec> CODEC = RecordCodecBuilder.create(i -> i.group(
            CraftedMovement.CODEC.fieldOf("movement").forGetter(CraftedDoorSpec::movement),
            DoorSound.CODEC.fieldOf("sound").forGetter(CraftedDoorSpec::sound),
            // Range-checked here; the constructor clamps again for records built directly.
            Codec.intRange(1, MAX_TICKS).fieldOf("opening_ticks").forGetter(CraftedDoorSpec::openingTicks),
            Codec.intRange(0, MAX_TICKS).optionalFieldOf("auto_close_ticks", 0).forGetter(CraftedDoorSpec::autoCloseTicks),
            Codec.BOOL.optionalFieldOf("double_door", true).forGetter(CraftedDoorSpec::doubleDoor),
            Codec.BOOL.optionalFieldOf("proximity", false).forGetter(CraftedDoorSpec::proximity),
            REDSTONE_CODEC.optionalFieldOf("redstone", RedstoneMode.STANDARD).forGetter(CraftedDoorSpec::redstone),
            CodeLock.CODEC.optionalFieldOf("code").forGetter(CraftedDoorSpec::code),
            BlockState.CODEC.fieldOf("frame").forGetter(CraftedDoorSpec::frame),
            BlockState.CODEC.fieldOf("top").forGetter(CraftedDoorSpec::top),
            BlockState.CODEC.fieldOf("bottom").forGetter(CraftedDoorSpec::bottom)
    ).apply(i, CraftedDoorSpec::new));

    /**
     * Each block state travels as its numeric id in the global block-state registry rather than as
     * a name with properties.
     */
    private static final StreamCodec<ByteBuf, BlockState> STATE_STREAM = ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY);

    public static final StreamCodec<RegistryFriendlyByteBuf, CraftedDoorSpec> STREAM_CODEC = StreamCodec.of(
            (buf, spec) -> {
                // Enums go out by ordinal, so both sides need the same constant order; reordering
                // or inserting constants changes what each number means.
                buf.writeVarInt(spec.movement.ordinal());
                buf.writeVarInt(spec.sound.ordinal());
                buf.writeVarInt(spec.openingTicks);
                buf.writeVarInt(spec.autoCloseTicks);
                buf.writeBoolean(spec.doubleDoor);
                buf.writeBoolean(spec.proximity);
                buf.writeVarInt(spec.redstone.ordinal());
                // The presence flag tells the reader whether a salt and hash pair follows; the
                // reader consumes fields in exactly this order.
                buf.writeBoolean(spec.code.isPresent());
                spec.code.ifPresent(lock -> {
                    buf.writeUtf(lock.salt());
                    buf.writeUtf(lock.hash());
                });
                STATE_STREAM.encode(buf, spec.frame);
                STATE_STREAM.encode(buf, spec.top);
                STATE_STREAM.encode(buf, spec.bottom);
            },
            buf -> new CraftedDoorSpec(
                    CraftedMovement.values()[buf.readVarInt()],
                    DoorSound.values()[buf.readVarInt()],
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    RedstoneMode.values()[buf.readVarInt()],
                    buf.readBoolean()
                            ? Optional.of(new CodeLock(buf.readUtf(), buf.readUtf()))
                            : Optional.empty(),
                    STATE_STREAM.decode(buf),
                    STATE_STREAM.decode(buf),
                    STATE_STREAM.decode(buf)
            )
    );

    /** Keeps every tick setting inside its range, however the record was built. */
    public CraftedDoorSpec {
        // Clamps rather than rejects: an openingTicks of 0 becomes 1 and 5000 becomes 1200, so
        // records read from packets obey the range the Codec checks.
        openingTicks = Math.max(1, Math.min(MAX_TICKS, openingTicks));
        autoCloseTicks = Math.max(0, Math.min(MAX_TICKS, autoCloseTicks));
    }

    /**
     * Copies every other setting, including the lock, and replaces only the three block states.
     */
    public CraftedDoorSpec withBlocks(BlockState frame, BlockState top, BlockState bottom) {
        return new CraftedDoorSpec(movement, sound, openingTicks, autoCloseTicks, doubleDoor, proximity,
                redstone, code, frame, top, bottom);
    }

    /** Strongest light emission of the three block states. */
    public int lightEmission() {
        // Example: frame 0, top 15 and bottom 7 give 15.
        return Math.max(frame.getLightEmission(), Math.max(top.getLightEmission(), bottom.getLightEmission()));
    }

    /**
     * A code lock. The code is never stored: only a random salt and the SHA-256 of
     * {@code salt:digits}.
     */
    public record CodeLock(String salt, String hash) {

        /**
         * Because valid rejects longer strings, a lock holds one to six decimal digits.
         */
        public static final int MAX_DIGITS = 6;
        public static final Codec<CodeLock> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("salt").forGetter(CodeLock::salt),
                Codec.STRING.fieldOf("hash").forGetter(CodeLock::hash)
        ).apply(i, CodeLock::new));

        /**
         * Each call to of draws a fresh 16-byte salt, so locking the same code twice yields
         * different hashes.
         */
        private static final SecureRandom RANDOM = new SecureRandom();

        /**
         * Returns empty for anything valid rejects. Otherwise the salt becomes 32 lowercase hex
         * characters, which are stored and also hashed with the code.
         */
        public static Optional<CodeLock> of(String code) {
            if (!valid(code)) {
                return Optional.empty();
            }
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            String saltHex = HexFormat.of().formatHex(salt);
            return Optional.of(new CodeLock(saltHex, digest(saltHex, code)));
        }

        /**
         * Fails on null, on empty, on more than six characters, or on any character outside ASCII
         * 0-9. Leading zeros count, so "042" and "0420" are different codes.
         */
        public static boolean valid(String code) {
            return code != null && !code.isEmpty()
                    && code.length() <= MAX_DIGITS
                    && code.chars().allMatch(c -> c >= '0' && c <= '9');
        }

        /** Constant-time so the lock cannot be timed digit by digit. */
        public boolean matches(String code) {
            // An invalid guess returns false before any hashing. A valid guess is hashed with the
            // stored salt, and the two hex strings are compared byte for byte.
            return valid(code)
                    && MessageDigest.isEqual(
                    digest(salt, code).getBytes(StandardCharsets.US_ASCII),
                    hash.getBytes(StandardCharsets.US_ASCII));
        }

        /**
         * Digests the salt, a colon, then the code, giving 64 lowercase hex characters, the same
         * form kept in hash.
         */
        private static String digest(String salt, String code) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(salt.getBytes(StandardCharsets.US_ASCII));
                sha.update((byte) ':');
                return HexFormat.of().formatHex(sha.digest(code.getBytes(StandardCharsets.US_ASCII)));
            } catch (NoSuchAlgorithmException error) {
                // Java platforms must provide SHA-256, so only a broken runtime reaches this.
                throw new IllegalStateException("SHA-256 is missing", error);
            }
        }
    }
}
