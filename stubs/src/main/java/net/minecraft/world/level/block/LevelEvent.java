// Stand-in for Minecraft's LevelEvent: ids of level events (sounds and particles of block changes).
package net.minecraft.world.level.block;

public final class LevelEvent {
    private LevelEvent() {
    }

    public static final int SOUND_DISPENSER_DISPENSE = 1000;
    public static final int SOUND_ANVIL_LAND = 1031;
    public static final int PARTICLES_SHOOT_SMOKE = 2000;
    public static final int PARTICLES_DESTROY_BLOCK = 2001;
    public static final int PARTICLES_SPELL_POTION_SPLASH = 2002;
    public static final int PARTICLES_EYE_OF_ENDER_DEATH = 2003;
    public static final int PARTICLES_MOBBLOCK_SPAWN = 2004;
}
