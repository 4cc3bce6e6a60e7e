/*
 * Glass-based block whose block entity holds a projection setting (pv) and the UUID of the player
 * who placed it. On the client, a click opens the projector screen through the proxy unless a
 * stick is involved. On the server, a stick either writes the block entity into the held item
 * (when standing) or, when sneaking, copies the item's first projector value into the block
 * entity. shiftRCBlock is an event hook that routes sneaking stick clicks into useItemOn, and the
 * remaining overrides let light pass through the block.
 */
package com.selvitec.arcana.block;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.enchant.ArcaneCircleProjectorEnchant;
import com.selvitec.arcana.networking.ProjectorRightClickPacket;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.render.enchant.ProjectorValues;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class ArcaneCircleProjector extends BlockTileEntity<ArcaneCircleProjectorTileEntity> {

	public static final AABB boundingBox = new  AABB(0, 0, 0, 1, 1, 1);
	public static final AABB boundingBoxE = new  AABB(0, 0, 0, 0, 0, 0);
 
    public ArcaneCircleProjector () {
        // Copies the glass block's properties and adds noOcclusion, matching the empty occlusion
        // shape below.
        super(Properties.ofFullCopy(Blocks.GLASS).noOcclusion(), "arcane_circle_projector");
    }
   
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
    	// The screen opens only on the client and only when the main hand holds no stick. Both
    	// sides return SUCCESS regardless.
    	if(world.isClientSide()) {
    		if(!player.getMainHandItem().is(Items.STICK)) {
    			SelvitecArcanaMod.proxy.openProjectorGUI(world, pos);
    		}
    	}
       return InteractionResult.SUCCESS;
    }  
 
    // Shift-right-clicking a projector or a fog projector with a stick forwards the click to
    // useItemOn, which the game skips while the player sneaks with an item in hand.
    public static void shiftRCBlock(PlayerInteractEvent.RightClickBlock event) {
    	if(event.getItemStack().getItem() == Items.STICK) {
	    	BlockState b = event.getLevel().getBlockState(event.getHitVec().getBlockPos());
    		// Only the registered projector block or any FogProjector qualifies, and only while
    		// the player is sneaking. Otherwise the event is left untouched.
    		if((b.is(ModBlocks.projector.get()) || b.getBlock() instanceof FogProjector) && event.getEntity().isDiscrete()) {
    			// The result of useItemOn is ignored, and the event is not cancelled here.
    			b.useItemOn(event.getItemStack(), event.getLevel(), event.getEntity(), event.getHand(), event.getHitVec());
    		}
    	} 
    }
    
	@Override
    @SuppressWarnings("deprecation")
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, 
    		BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
    	if(level.getBlockEntity(pos) instanceof ArcaneCircleProjectorTileEntity) {
    		if(level.isClientSide()) {
    			// On the client, an armor click takes priority. A stick click that is not an armor
    			// click skips both returns and the server branch, ending in PASS.
    			if(SelvitecArcanaMod.proxy.projectorArmorClick(player, pos)) {
    				return InteractionResult.SUCCESS;
    			} else if(!stack.is(Items.STICK)) {
    				SelvitecArcanaMod.proxy.openProjectorGUI(level, pos);
    				return InteractionResult.SUCCESS;
    			}
    		}
    		ArcaneCircleProjectorTileEntity te = (ArcaneCircleProjectorTileEntity) level.getBlockEntity(pos);
    		if(!level.isClientSide()) {
    			// On the server, any item other than a stick, or a missing tile entity, simply
    			// consumes the click.
    			if(!(stack.getItem() == Items.STICK) || te == null) {
    			   return InteractionResult.SUCCESS; 
    			} else if(!player.isDiscrete()) {
    				// Writes into the main-hand item, which differs from stack when the off hand
    				// made the click.
    				ArcaneCircleProjectorEnchant.setProjectorNBT(player.getMainHandItem(), te, ProjectorRightClickPacket.ARMOR_ACTION.REPLACE);
    				return InteractionResult.SUCCESS;
    			}
    			// Sneaking with a stick reaches this check. The block changes only if canEdit
    			// allows the player and the stick carries the projector enchant, and only the
    			// first ProjectorValues is taken. An empty list leaves pv unchanged but still
    			// returns SUCCESS, while missing permission or enchant falls to PASS.
    			if(ArcaneCircleProjectorTileEntity.canEdit(player, te)) {
    				if(Utils.hasProjectorEnchant(stack)) {
    		    		List<ProjectorValues> pvs = Utils.getProjectorEnchant(stack).getPv();
    		    			if(!pvs.isEmpty()) {
    	    					te.pv = pvs.getFirst();
    	    					te.sendUpdates();
    		    			}
    	    			return InteractionResult.SUCCESS;
    				}
    			}
    		}
    	}
    	return InteractionResult.PASS;
    }
    

	@Override
	public Class<ArcaneCircleProjectorTileEntity> getTileEntityClass() {
		return ArcaneCircleProjectorTileEntity.class;
	}

	@Override
    public @Nullable ArcaneCircleProjectorTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ArcaneCircleProjectorTileEntity(blockPos, blockState);
    }
 
	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @org.jetbrains.annotations.Nullable LivingEntity placer, ItemStack stack) {
		if(placer instanceof Player player) {
			if(level.getBlockEntity(pos) instanceof ArcaneCircleProjectorTileEntity mte) {
				// Only a player placer is recorded as caster; other placers leave it unchanged.
				// The super call runs in both cases.
				mte.caster = player.getUUID();
				mte.sendUpdates();
			}
		}
		super.setPlacedBy(level, pos, state, placer, stack);
	}
	
	/**
	 * Skylight passes straight down through the block, and shade brightness 1 keeps ambient
	 * occlusion from darkening it.
	 */
	@Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

	@Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1;
    }
    @org.jspecify.annotations.Nullable
    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return EMPTY_OCCLUSION;
    }

    /**
     * One shared empty shape, so getOcclusionShape returns the same instance on every call.
     */
    private static final VoxelShape EMPTY_OCCLUSION = Shapes.empty();
	
}
