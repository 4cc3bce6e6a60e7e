/*
 * A liquid block for the murky source fluid that keeps each chunk's arcana data in step with where
 * its blocks are. Placing a block adds its position to the chunk's lake-block collection, and
 * removing one takes the position out. Both paths also record the chunk and its dimension in the
 * static murkies set. murkyUpdateTick later sends each recorded chunk's lake blocks to clients and
 * empties the set.
 */
package com.selvitec.arcana.fluids;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.dataattachments.chunks.IChunkArcana;
import com.selvitec.arcana.networking.ChunkArcanaPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.LevelTickEvent;
import com.selvitec.arcana.util.ChunkDim;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FlowingFluid;

public class MurkyWaterBlock extends LiquidBlock {

    private static boolean pushesEntity = false;
    protected String name;

    public MurkyWaterBlock(FlowingFluid fluid, Properties properties)
    {
        super(fluid, properties);
        this.name = "murky_water";
    }

    /**
     * Builds the registered block: strength 100, no loot table, no collision, replaceable, with
     * its id in the selvitec namespace under ArcanaRegistry.BLOCK_MURKY_WATER.
     */
    public MurkyWaterBlock() {
        super(ModFluids.MURKY_STILL.get(), BlockBehaviour.Properties.of()
                .liquid()
                .noLootTable()
                .noCollision()
                .replaceable()
                .strength(100.0F)
                .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_MURKY_WATER))));

        // The block holds the source fluid (LiquidBlock's fluid is final, so it is given here).
    }

    // Chunks whose lake blocks changed and still need to be synced to clients
    public static HashSet<ChunkDim> murkies = new HashSet<>();

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Tracking runs only on the server. The chunk is recorded for sync even when it is not a
        // LevelChunk or has no arcana data, and the super call after this block runs on both
        // sides.
        if(!level.isClientSide()){
            ChunkAccess c = level.getChunk(pos);
            if(c instanceof LevelChunk){
                IChunkArcana chunkArcana = Utils.getChunkArcana((LevelChunk) c);
                if(chunkArcana != null){
                    if(chunkArcana.getLakeBlocks() != null){
                        chunkArcana.getLakeBlocks().remove(pos);
                    }
                }
            }

            if(murkies == null){
                murkies = new HashSet<>();
            }
            murkies.add(new ChunkDim(c.getPos(), EffectUtil.getDimension(level)));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void onPlace(BlockState state, Level world, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Mirrors the removal path: the position is added to the lake blocks before the vanilla
        // placement logic runs.
        if(!world.isClientSide()){
            ChunkAccess c = world.getChunk(pos);
            if(c instanceof LevelChunk){
                IChunkArcana chunkArcana = Utils.getChunkArcana((LevelChunk) c);
                if(chunkArcana != null){
                    if(chunkArcana.getLakeBlocks() != null){
                        chunkArcana.getLakeBlocks().add(pos);
                    }
                }
            }

            if(murkies == null){
                murkies = new HashSet<>();
            }
            murkies.add(new ChunkDim(c.getPos(), EffectUtil.getDimension(world)));

        }
        super.onPlace(state, world, pos, oldState, isMoving);
    }

    public static void murkyUpdateTick(LevelTickEvent.Post event){
        if(!event.getLevel().isClientSide()){
            // Flushes every fourth game tick; for example, game times 100 and 104 send, while 101
            // to 103 only collect. Entries from every dimension go out on whichever level's tick
            // reaches this point first, because each entry's own level is looked up by name.
            if(event.getLevel().getGameTime()%4 == 0){
                for(ChunkDim p : murkies){
                    Level world = EffectUtil.getNewDimensionByName((ServerLevel) event.getLevel(), p.dim);
                    LevelChunk c = world.getChunk(p.pos.x(), p.pos.z());
                    IChunkArcana chunkArcana = Utils.getChunkArcana(c);
                    if(chunkArcana != null){
                        // The packet goes to players tracking the chunk's world position and
                        // carries the chunk's whole lake-block collection with its chunk
                        // coordinates, not just the changed positions.
                        PacketHandler.sendTrackingBlock(p.pos.getWorldPosition(),
                                EffectUtil.getNewDimensionByName((ServerLevel) event.getLevel(), p.dim),
                                new ChunkArcanaPacket(chunkArcana.getLakeBlocks(), p.pos.x(), p.pos.z()));
                    }
                }
                // The set is cleared only after all entries are sent, so a chunk is sent again
                // only after another block change records it.
                murkies.clear();
            }
        }
    }
}
