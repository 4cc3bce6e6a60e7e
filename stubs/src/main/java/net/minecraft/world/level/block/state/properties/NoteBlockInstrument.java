// Stand-in for Minecraft's NoteBlockInstrument: the sound a note block plays, by the block under it.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL, DIDGERIDOO, BIT, BANJO, PLING
}
