/*
 * Builds a Sunmask Grove as one structure piece: generate finds the worldgen surface height at the
 * middle of the start chunk and adds a single GrovePiece centred there. Each chunk pass runs
 * postProcess, which sets a campfire at the centre and six posts (two stripped acacia logs under a
 * jack o'lantern) on a circle around it, each block kept to that chunk's box. Only the pass whose
 * box holds the centre spawns the tribe. The centre is saved into and read back from the piece's
 * tag, so a loaded grove draws in the same place.
 */
package com.selvitec.creature.structure;

import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.masked.MaskedPersonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Lays out a Sunmask Grove: a cleared round with a fire at its heart, ringed by masked posts,
 * and the tribe that lives there.
 */
public final class SunmaskGrovePieces {
    private SunmaskGrovePieces() {}

    /** Radius of the grove's round. */
    static final int RADIUS = 7;
    /** Posts around the fire. */
    static final int POSTS = 6;

    public static void generate(StructurePiecesBuilder builder, Structure.GenerationContext context) {
        BlockPos middle = context.chunkPos().getMiddleBlockPosition(0);
        // WORLD_SURFACE_WG is the generation-time surface heightmap, so the height is known before
        // the chunk's blocks exist.
        int y = context.chunkGenerator().getBaseHeight(middle.getX(), middle.getZ(),
                Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
        builder.addPiece(new GrovePiece(middle.atY(y)));
    }

    /** The grove in one piece, centred on its fire. */
    public static final class GrovePiece extends StructurePiece {
        private final BlockPos centre;

        /**
         * The box is centre ±7 across (15 by 15 blocks) and runs from one below the fire to three
         * above it, five blocks high.
         */
        GrovePiece(BlockPos centre) {
            super(SelvitecStructures.SUNMASK_GROVE_PIECE, 0, new BoundingBox(
                    centre.getX() - RADIUS, centre.getY() - 1, centre.getZ() - RADIUS,
                    centre.getX() + RADIUS, centre.getY() + 3, centre.getZ() + RADIUS));
            this.centre = centre;
        }

        /** Loads a saved grove. */
        public GrovePiece(CompoundTag tag) {
            super(SelvitecStructures.SUNMASK_GROVE_PIECE, tag);
            // A missing key reads as 0; the keys are the ones addAdditionalSaveData writes.
            this.centre = new BlockPos(tag.getIntOr("cx", 0), tag.getIntOr("cy", 0), tag.getIntOr("cz", 0));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            // cx, cy and cz are the keys the loading constructor reads back.
            tag.putInt("cx", centre.getX());
            tag.putInt("cy", centre.getY());
            tag.putInt("cz", centre.getZ());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            // placeBlock only sets a block that lies inside box, the area of the chunk being
            // decorated, so each chunk pass draws just its own share of the grove.
            placeBlock(level, Blocks.CAMPFIRE.defaultBlockState(), centre.getX(), centre.getY(), centre.getZ(), box);
            for (int i = 0; i < POSTS; i++) {
                // Posts sit every 60 degrees on a circle of radius RADIUS - 2 = 5; for i = 1 the
                // angle is pi/3, giving an x offset of round(2.5) = 3 and a z offset of
                // round(4.33) = 4.
                double angle = Math.PI * 2 * i / POSTS;
                int x = centre.getX() + (int) Math.round(Math.cos(angle) * (RADIUS - 2));
                int z = centre.getZ() + (int) Math.round(Math.sin(angle) * (RADIUS - 2));
                // Each post takes the surface height of its own column, not the fire's Y, so its
                // logs start on the ground there.
                int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                placeBlock(level, Blocks.STRIPPED_ACACIA_LOG.defaultBlockState(), x, ground, z, box);
                placeBlock(level, Blocks.STRIPPED_ACACIA_LOG.defaultBlockState(), x, ground + 1, z, box);
                placeBlock(level, Blocks.JACK_O_LANTERN.defaultBlockState(), x, ground + 2, z, box);
            }
            // The tribe is placed once, by the chunk holding the fire.
            if (box.isInside(centre)) {
                spawn(level, SelvitecCreatures.SUNMASK, 3, random);
                spawn(level, SelvitecCreatures.SUNMASK_SEER, 1, random);
            }
        }

        /**
         * Makes count people of the given type, skipping any the type fails to create, and stands
         * each on the surface of a random column near the fire.
         */
        private void spawn(WorldGenLevel level, EntityType<? extends MaskedPersonEntity> type, int count, RandomSource random) {
            for (int i = 0; i < count; i++) {
                MaskedPersonEntity person = type.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
                if (person == null) continue;
                // nextInt(11) gives 0 to 10, so the offset runs from -5 to +5 around the centre,
                // inside the ring of posts.
                int x = centre.getX() + random.nextInt(RADIUS * 2 - 3) - RADIUS + 2;
                int z = centre.getZ() + random.nextInt(RADIUS * 2 - 3) - RADIUS + 2;
                // The +0.5 stands the person in the middle of the block; yaw is a random 0 to 360
                // degrees and pitch is level.
                person.snapTo(x + 0.5, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z + 0.5,
                        random.nextFloat() * 360F, 0);
                person.finalizeSpawn(level, level.getCurrentDifficultyAt(person.blockPosition()), EntitySpawnReason.STRUCTURE, null);
                // The home radius is 21 blocks, three times the grove's radius.
                person.setHomeTo(centre, RADIUS * 3);
                // Persistence keeps the tribe from despawning like ordinary mobs.
                person.setPersistenceRequired();
                level.addFreshEntityWithPassengers(person);
            }
        }
    }
}
