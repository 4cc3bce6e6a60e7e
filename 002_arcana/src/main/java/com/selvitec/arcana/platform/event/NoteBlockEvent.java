package com.selvitec.arcana.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class NoteBlockEvent extends Event {
    /**
     * Play extends Event directly, not NoteBlockEvent, so it is not a subtype of the outer class.
     */
    public static class Play extends Event {

        private Level level;
        private BlockPos pos;
        private BlockState state;
        private NoteBlockInstrument instrument;
        /**
         * Both note ids are stored as given, with no range check, and the setters accept any int.
         */
        private int vanillaNoteId;
        private int noteId;

        /**
         * Level, position and state are fixed; only the instrument and the two note ids can be
         * changed by handlers.
         */
        public Play(Level level, BlockPos pos, BlockState state, NoteBlockInstrument instrument, int vanillaNoteId, int noteId) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.instrument = instrument;
            this.vanillaNoteId = vanillaNoteId;
            this.noteId = noteId;
        }

        /**
         * Returns the {@link Level} the note block was played in.
         */
        public Level getLevel() {
            return this.level;
        }

        /**
         * Returns the {@link BlockPos} of the note block.
         */
        public BlockPos getPos() {
            return this.pos;
        }

        /**
         * Returns the {@link BlockState} of the note block.
         */
        public BlockState getState() {
            return this.state;
        }

        /**
         * Returns the {@linkplain NoteBlockInstrument instrument} this sound will be played with.
         */
        public NoteBlockInstrument getInstrument() {
            return this.instrument;
        }

        /**
         * Changes the {@linkplain NoteBlockInstrument instrument} this sound will be played with.
         */
        public void setInstrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
        }

        /**
         * Kept apart from noteId; this class never reconciles the two, so setting one leaves the
         * other unchanged.
         */
        public int getVanillaNoteId() {
            return this.vanillaNoteId;
        }
        /**
         * See {@link #getVanillaNoteId()}.
         */
        public void setVanillaNoteId(int vanillaNoteId) {
            this.vanillaNoteId = vanillaNoteId;
        }

        public int getNoteId() {
            return this.noteId;
        }
        /**
         * See {@link #getNoteId()}.
         */
        public void setNoteId(int noteId) {
            this.noteId = noteId;
        }
    }
}
