// Stand-in for Minecraft's SoundType: the sounds a block makes; nothing is played.
package net.minecraft.world.level.block;

/**
 * Minecraft's SoundType also holds break, step, place, hit and fall sounds; this stub keeps only
 * volume and pitch.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType SAND = new SoundType(1.0F, 1.0F);
    public static final SoundType EMPTY = new SoundType(0.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public static final SoundType IRON = new SoundType(1.0F, 1.0F);
    public static final SoundType AMETHYST = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);
    public static final SoundType NETHERITE_BLOCK = new SoundType(1.0F, 1.0F);
    public static final SoundType ANVIL = new SoundType(0.3F, 1.0F);
}
