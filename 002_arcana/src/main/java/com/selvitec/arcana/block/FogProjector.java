/*
 * Implements a see-through block holding a FogProjectorTileEntity whose fog settings a player
 * edits in a GUI or copies with a stick. A plain stick click captures the tile's settings onto the
 * stick, and a sneaking click with a stick that already carries settings writes them into the
 * clicked projector. Placing or removing a projector updates the set of projector positions kept
 * in the chunk's arcana data and queues that chunk in the static projectors set. fogUpdateTick,
 * driven by a level tick event, drains that queue every 20 game ticks and sends each queued
 * chunk's projector set to tracking clients.
 */
package com.selvitec.arcana.block;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.dataattachments.chunks.IChunkArcana;
import com.selvitec.arcana.datacomponents.fog.FogProjectorEnchant;
import com.selvitec.arcana.networking.ChunkArcanaPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.LevelTickEvent;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
import com.selvitec.arcana.util.ChunkDim;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.FogProjectorValues;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class FogProjector extends BlockTileEntity<FogProjectorTileEntity> {

    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 1, 1);
    public static final AABB boundingBoxE = new AABB(0, 0, 0, 0, 0, 0);
    private static final VoxelShape EMPTY_OCCLUSION = Shapes.empty();
    /**
     * Chunks whose projector sets changed since the last sync, paired with their dimension; it is
     * static, so one queue serves every dimension, and fogUpdateTick clears it after sending.
     */
    public static HashSet<ChunkDim> projectors = new HashSet<>();

    /**
     * Copies glass's properties and turns off occlusion so faces behind the block are still drawn.
     */
    public FogProjector(){
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                .noOcclusion(),
                "fog_projector"
        );
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // The GUI opens through the client proxy only on the client; both sides return SUCCESS so
        // the click is consumed.
        if(level.isClientSide()) {
            SelvitecArcanaMod.proxy.openFogProjectorGUI(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // Looked up before the item check; it may be null, which both stick branches guard
        // against.
        FogProjectorTileEntity te = (FogProjectorTileEntity)level.getBlockEntity(pos);
        // Any held item other than a stick behaves like an empty-hand click and opens the GUI.
        if(stack.getItem() != Items.STICK){
            if(level.isClientSide()) {
                SelvitecArcanaMod.proxy.openFogProjectorGUI(level, pos);
            }
            return InteractionResult.SUCCESS;
        }
        // Stick handling is server-only; on the client the click returns PASS.
        if(!level.isClientSide()){
            // Sneaking pastes settings from the stick into the tile; a stick without stored
            // settings changes nothing but the click still returns SUCCESS.
            if(player.isDiscrete()){
                if(Utils.hasFogProjectorEnchant(stack)){
                    FogProjectorValues pv = Utils.getFogProjectorEnchant(stack).getPv();
                    if(te != null){
                        te.set_particle_fog_size(pv.get_particle_fog_size());
                        te.set_particle_fog_color_r(pv.get_particle_fog_color_r());
                        te.set_particle_fog_color_g(pv.get_particle_fog_color_g());
                        te.set_particle_fog_color_b(pv.get_particle_fog_color_b());
                        te.set_particle_fog_color_a(pv.get_particle_fog_color_a());
                        te.set_particle_fog_thickness(pv.get_particle_fog_thickness());
                        te.set_particle_fog_speed(pv.get_particle_fog_speed());
                        te.set_particle_fog_random_x(pv.get_particle_fog_random_x());
                        te.set_particle_fog_random_y(pv.get_particle_fog_random_y());
                        te.set_particle_fog_random_z(pv.get_particle_fog_random_z());
                        te.set_particle_fog_direction_x(pv.get_particle_fog_direction_x());
                        te.set_particle_fog_direction_y(pv.get_particle_fog_direction_y());
                        te.set_particle_fog_direction_z(pv.get_particle_fog_direction_z());
                        te.set_particle_fog_shaders(pv.get_particle_fog_shaders());
                        te.set_particle_fog_frequency_num(pv.get_particle_fog_frequency_num());
                        te.set_particle_fog_frequency_ticks(pv.get_particle_fog_frequency_ticks());
                        te.set_camera_fog_radius(pv.get_camera_fog_radius());
                        te.set_camera_fog_color_r(pv.get_camera_fog_color_r());
                        te.set_camera_fog_color_g(pv.get_camera_fog_color_g());
                        te.set_camera_fog_color_b(pv.get_camera_fog_color_b());
                        te.set_camera_fog_strength(pv.get_camera_fog_strength());
                        te.set_camera_fog_toggle(pv.get_camera_fog_toggle());
                        // Pushes the tile's values out once, after all 22 fields have been set.
                        te.sendUpdates();
                    }
                }
            }else{
                if(te != null){
                    // Not sneaking copies the tile's current settings onto the stick. The three
                    // lists are positional: 9 values (colours and frequency), then 8 (size,
                    // thickness, speed, direction, camera radius and strength), then 5 (shaders,
                    // random axes, camera toggle), and FogProjectorValues receives them in exactly
                    // this order.
                    Utils.setFogProjectorEnchant(stack, new FogProjectorEnchant(new FogProjectorValues(
                            new ArrayList<>(Arrays.asList(
                                    te.get_particle_fog_color_r(),
                                    te.get_particle_fog_color_g(),
                                    te.get_particle_fog_color_b(),
                                    te.get_particle_fog_color_a(),
                                    te.get_particle_fog_frequency_num(),
                                    te.get_particle_fog_frequency_ticks(),
                                    te.get_camera_fog_color_r(),
                                    te.get_camera_fog_color_g(),
                                    te.get_camera_fog_color_b()
                            )),
                            new ArrayList<>(Arrays.asList(
                                    te.get_particle_fog_size(),
                                    te.get_particle_fog_thickness(),
                                    te.get_particle_fog_speed(),
                                    te.get_particle_fog_direction_x(),
                                    te.get_particle_fog_direction_y(),
                                    te.get_particle_fog_direction_z(),
                                    te.get_camera_fog_radius(),
                                    te.get_camera_fog_strength()
                            )),
                            new ArrayList<>(Arrays.asList(
                                    te.get_particle_fog_shaders(),
                                    te.get_particle_fog_random_x(),
                                    te.get_particle_fog_random_y(),
                                    te.get_particle_fog_random_z(),
                                    te.get_camera_fog_toggle()
                            ))
                    )));
                }
            }
            return InteractionResult.SUCCESS;
        }else{
            return InteractionResult.PASS;
        }
    }

    @Override
    public Class<FogProjectorTileEntity> getTileEntityClass() {
        return FogProjectorTileEntity.class;
    }

    @Override
    public @Nullable FogProjectorTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new FogProjectorTileEntity(blockPos, blockState);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Removes this position from the chunk's stored projector set, then queues the chunk so
        // the next sync sends the smaller set.
        if(!level.isClientSide()) {
            ChunkAccess c = level.getChunk(pos);
            // Only a LevelChunk is checked for arcana data; any other chunk kind skips the set
            // update but is still queued.
            if(c instanceof LevelChunk){
                IChunkArcana chunkArcana = Utils.getChunkArcana((LevelChunk) c);
                if(chunkArcana != null && chunkArcana.getFogProjectors() != null){
                    chunkArcana.getFogProjectors().remove(pos);
                }
            }
            // Recreated if it is ever null, since fogUpdateTick iterates it without a null check.
            if(projectors == null){
                projectors = new HashSet<ChunkDim>();
            }
            projectors.add(
                    new ChunkDim(
                            c.getPos(),
                            EffectUtil.getDimension(level)));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void onPlace(BlockState state, Level world, BlockPos pos, BlockState oldState, boolean isMoving) {
        if(!world.isClientSide()) {
            // Mirror of removal: adds the position to the chunk's projector set and queues the
            // chunk for the next sync.
            ChunkAccess c = world.getChunk(pos);
            if(c instanceof LevelChunk){
                IChunkArcana chunkArcana = Utils.getChunkArcana((LevelChunk) c);
                if(chunkArcana != null && chunkArcana.getFogProjectors() != null) {
                    chunkArcana.getFogProjectors().add(pos);
                }
            }
            if(projectors == null){
                projectors = new HashSet<ChunkDim>();
            }
            projectors.add(
                    new ChunkDim(
                            c.getPos(),
                            EffectUtil.getDimension(world)));
        }
        super.onPlace(state, world, pos, oldState, isMoving);
    }

    public static void fogUpdateTick(LevelTickEvent.Post event) {
        // Runs on the server once every 20 game ticks: game time 40 sends, while 41 through 59 do
        // not.
        if(!event.getLevel().isClientSide()){
            if(event.getLevel().getGameTime() % 20 == 0 ){
                // Each entry resolves its own level by dimension name, because the queue is shared
                // and the level whose event drains it may not be the one the chunk belongs to.
                for(ChunkDim p : projectors){
                    Level world = EffectUtil.getNewDimensionByName((ServerLevel) event.getLevel(), p.dim);
                    LevelChunk c = world.getChunk(p.pos.x(),p.pos.z());
                    IChunkArcana chunkArcana = Utils.getChunkArcana(c);
                    if (chunkArcana != null){
                        // Sent to clients tracking the chunk's world position, carrying the
                        // chunk's whole current projector set rather than only the change.
                        PacketHandler.sendTrackingBlock(
                                p.pos.getWorldPosition(),
                                EffectUtil.getNewDimensionByName((ServerLevel) event.getLevel(), p.dim),
                                new ChunkArcanaPacket(
                                        chunkArcana.getFogProjectors(),
                                        p.pos.x(),
                                        p.pos.z(),
                                        1
                                )
                        );
                    }
                }
                // Cleared after the loop, so each queued chunk is sent once; later changes wait
                // for the next 20-tick boundary.
                projectors.clear();
            }
        }
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Lets skylight pass straight down through the block, as glass does.
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full shade brightness keeps ambient occlusion from darkening the faces around it.
        return 1f;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // An empty occlusion shape stops neighbouring faces from being culled against this block.
        return EMPTY_OCCLUSION;
    }
}
