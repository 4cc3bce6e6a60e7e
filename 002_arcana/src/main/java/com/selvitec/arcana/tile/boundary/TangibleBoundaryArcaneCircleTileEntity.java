/*
 * Encloses the circle in a hollow cube of invisible barrier blocks, and removes them when the
 * barrier stops or the circle is broken. doBarrier builds the positions on the cube's six faces
 * once and hands them to placeAllBarriers, which fills replaceable spots. Each new barrier is tied
 * to this circle, its caster and the caster's contract whitelist. removeOwnedBarriers finds
 * barriers by the circle position they store, so removal does not need the cached list.
 */
package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class TangibleBoundaryArcaneCircleTileEntity extends BoundaryArcaneCircleTileEntity{

	/**
	 * Cached face positions, filled on the first doBarrier call. The field is not saved, so the
	 * list is rebuilt after a load. For radius 2 it holds 5³ - 3³ = 98 positions.
	 */
	public List<BlockPos> lst = null;
	
	public TangibleBoundaryArcaneCircleTileEntity(BlockPos pos, BlockState state) {
		super(ModTileEntities.tangibleBoundary.get(), pos, state);
	}

	@Override
	public int getManaCost() {
		return MTConfig.TANGIBLE_BARRIER_MANA_COST;
	}

	@Override
	public int getManaCycle() {
		return MTConfig.TANGIBLE_BARRIER_MANA_CYCLE;
	}

	@Override
	public int getBarrierCycle() {
		return MTConfig.TANGIBLE_BARRIER_CYCLE;
	}

	@Override
	public int getBarrierRadius() {
		return MTConfig.TANGIBLE_BARRIER_RADIUS;
	}

	@Override
	public void doBarrier(List<LivingEntity> entities) {
		if(lst==null) {
			// immutable() is needed because betweenClosedStream reuses one mutable position.
			// Without it, every list entry would be the same object.
			lst = getBox(worldPosition,getBarrierRadius()).map(blockPos -> blockPos.immutable())
				.filter(blockPos -> blockPos.getX() == worldPosition.getX() - getBarrierRadius() || blockPos.getX() == worldPosition.getX() + getBarrierRadius() || blockPos.getY() == worldPosition.getY() - getBarrierRadius() || blockPos.getY() == worldPosition.getY() + getBarrierRadius() || blockPos.getZ() == worldPosition.getZ() - getBarrierRadius() || blockPos.getZ() == worldPosition.getZ() + getBarrierRadius())
				.collect(Collectors.toList());
		}
		placeAllBarriers(lst);
	}
	
	public static Stream<BlockPos> getBox(BlockPos pos, int radius){
		return BlockPos.betweenClosedStream(pos.offset(-radius,-radius, -radius), pos.offset(radius,radius, radius));
	}
	
	public static void removeOwnedBarriers(BlockPos pos, int radius, Level world) {
		// The chunk range spans the cube's corners. Every barrier in those chunks whose
		// boundaryCircle equals pos is removed, including any lying just outside the radius.
		ChunkPos chunkBottom = ChunkPos.containing(pos.offset(-radius,-radius, -radius));
        ChunkPos chunkTop = ChunkPos.containing(pos.offset(radius,radius, radius));
        // Positions are collected first and cleared after the loop, because setting air removes
        // block entities from the map being iterated.
        HashSet<BlockPos> toremove = new HashSet<BlockPos>();
        for(int i = chunkBottom.x(); i <= chunkTop.x(); i++) {
        	for(int j = chunkBottom.z(); j <= chunkTop.z(); j++) {
        		LevelChunk chunk = world.getChunk(i, j);
		        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
		            if (entry.getValue() instanceof InvisibleBarrierBlockTileEntity barrier) {
		                if (pos.equals(barrier.boundaryCircle)) {
		                    toremove.add(entry.getKey());
		                }
		            }
		        }
        	}
        }
        for(BlockPos p : toremove) {
        	world.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
        }
	}

	@Override
	public void doNotBarrier() {
		removeOwnedBarriers(worldPosition,getBarrierRadius(),level);
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		// Runs while this block entity is still in the level, before its block is removed, so the
		// walls go with their circle.
		doNotBarrier();
		super.preRemoveSideEffects(pos, state);
	}
	
	public void placeAllBarriers(List<BlockPos> box) {
		// One whitelist set is fetched per call and shared by every barrier placed in that call.
		HashSet<UUID> whitelist = getWhitelist();
		box.forEach(tmp -> {
			// Repeats the face test, so any list passed in is limited to the cube's faces.
			if(tmp.getX() == worldPosition.getX() - getBarrierRadius() || tmp.getX() == worldPosition.getX() + getBarrierRadius() || tmp.getY() == worldPosition.getY() - getBarrierRadius() || tmp.getY() == worldPosition.getY() + getBarrierRadius() || tmp.getZ() == worldPosition.getZ() - getBarrierRadius() || tmp.getZ() == worldPosition.getZ() + getBarrierRadius()){
				Block block = level.getBlockState(tmp).getBlock();
				BlockEntity blockEntity = level.getBlockEntity(tmp);
				// Only air, tall grass and flowers are replaced. Other blocks leave a gap in the
				// wall.
				if (block instanceof AirBlock || block instanceof TallGrassBlock || block instanceof FlowerBlock) {
					level.setBlockAndUpdate(tmp, ModBlocks.invisibleBarrierBlock.get().defaultBlockState());
					blockEntity = level.getBlockEntity(tmp);
					// The new block entity records the caster, the owning circle (used later by
					// removeOwnedBarriers) and the whitelist.
					if(blockEntity!=null) {
						((InvisibleBarrierBlockTileEntity)blockEntity).setCasterUUID(getCasterUUID());
						((InvisibleBarrierBlockTileEntity)blockEntity).setBoundaryCircle(worldPosition);
						((InvisibleBarrierBlockTileEntity)blockEntity).whitelist = whitelist;
					}
				}
				else if (blockEntity instanceof InvisibleBarrierBlockTileEntity && !whitelist.equals(((InvisibleBarrierBlockTileEntity)blockEntity).whitelist)) {
					((InvisibleBarrierBlockTileEntity)blockEntity).whitelist = whitelist;
					((InvisibleBarrierBlockTileEntity)blockEntity).sendUpdates();
				}
			}
		});
	}

	public HashSet<UUID> getWhitelist(){
		// Returns a fresh copy of the caster's contracts from the world saved data. The set is
		// empty when the save, the map or the caster's entry is missing.
		ArcanaSavedData save = Utils.getWorldArcana(level);
		HashSet<UUID> ret = new HashSet<UUID>();
		if(save != null && save.playerContracts != null && save.playerContracts.containsKey(getCasterUUID())) {
			ret = new HashSet<UUID>(save.playerContracts.get(getCasterUUID()));
		}
		return ret;
	}
	
	@Override
	public ItemStack getItemToGive() {
		return new ItemStack(ModItems.boundaryTangibleScroll.get());
	}

}
