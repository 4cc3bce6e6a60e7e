/*
 * Implements a fire-like block that stays only next to blocks that canCatchFire accepts, and burns
 * out over time. Placement schedules a first tick six ticks later, and from then on tick
 * reschedules itself every 20 ticks; randomTick also runs tick and then advances AGE, so age rises
 * from both scheduled and random ticks. The spread and burnout checks in tick run only when the
 * shared ServerHandler.tickCounter is a multiple of MTConfig.BLACK_FLAME_UPDATE_TICKS. Rain, an
 * unsupported or stacked position, no flammable neighbour, or reaching the configured death age
 * off netherrack removes the block, and living entities inside it receive the black burning
 * effect.
 */
package com.selvitec.arcana.block;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.potion.BlackFlameEyesPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

public class BlackFireBlock extends BlockBase {

    /**
     * Burn age: tick and randomTick raise it by one toward 15, and at 15 randomTick removes the
     * block instead of raising it.
     */
    public static final IntegerProperty AGE=IntegerProperty.create("age",0,15);
    /**
     * Side flags, set by getStateForPlacement when the fire hangs on walls or a ceiling rather
     * than resting on a floor; there is no flag for DOWN.
     */
    public static final BooleanProperty NORTH=BooleanProperty.create("north");
    public static final BooleanProperty EAST=BooleanProperty.create("east");
    public static final BooleanProperty SOUTH=BooleanProperty.create("south");
    public static final BooleanProperty WEST=BooleanProperty.create("west");
    public static final BooleanProperty UPPER=BooleanProperty.create("up");
    /**
     * Shared source for the randomised flammability and encouragement values.
     */
    public static final Random RNG=new Random();
    /**
     * Direction-to-flag lookup taken from PipeBlock with DOWN filtered out, so the placement loop
     * finds no entry for the downward side and skips it.
     */
    private static final Map<Direction,BooleanProperty> FACING_TO_PROPERTY_MAP=PipeBlock.PROPERTY_BY_DIRECTION.entrySet().stream().filter(facingProperty->facingProperty.getKey()!=Direction.DOWN).collect(Util.toMap());
    protected BlackFireBlock() {
        // Starts from vanilla fire's properties but has no collision, no loot, zero hardness,
        // light level 15 and random ticking; it is registered as black_fire through BlockBase.
        super((BlockBehaviour.Properties.ofFullCopy(Blocks.FIRE).noCollision().noLootTable().randomTicks().strength(0).lightLevel(state->15).sound(SoundType.WOOL)),"black_fire");
        this.registerDefaultState(this.getStateDefinition()
            .any()
            .setValue(AGE,0)
            .setValue(NORTH,false)
            .setValue(EAST,false)
            .setValue(SOUTH,false)
            .setValue(WEST,false)
            .setValue(UPPER,false)
        );
    }
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context){
        return this.getStateForPlacement(context.getLevel(),context.getClickedPos());
    }
    /**
     * Rests on the floor with no side flags when the block below accepts fire or can support a
     * rigid block; otherwise each of the five non-down sides gets a flag telling whether the
     * neighbour on that side accepts fire.
     */
    public BlockState getStateForPlacement(LevelAccessor blockReader,BlockPos pos){
        BlockPos blockpos=pos.below();
        blockReader.getBlockState(blockpos);
        if(!this.canCatchFire(blockReader,pos,Direction.UP)&&!Block.canSupportRigidBlock(blockReader,blockpos)){
            BlockState blockstate1=this.defaultBlockState();
            for(Direction direction : Direction.values()){
                BooleanProperty booleanproperty=FACING_TO_PROPERTY_MAP.get(direction);
                if(booleanproperty!=null){
                    blockstate1=blockstate1.setValue(booleanproperty,Boolean.valueOf(this.canCatchFire(blockReader,pos.relative(direction),direction.getOpposite())));
                }
            }
            return blockstate1;
        }else{
            return this.defaultBlockState();
        }
    }
    /**
     * Survives on a sturdy upward face below, or failing that beside any of the six neighbours,
     * down included, that canCatchFire accepts.
     */
    public boolean canSurvive(BlockState state,LevelAccessor worldIn,BlockPos pos){
        BlockPos blockpos=pos.below();
        return worldIn.getBlockState(blockpos).isFaceSturdy(worldIn,blockpos,Direction.UP)||areNeighborsFlammable(worldIn,pos);
    }
    private boolean areNeighborsFlammable(LevelAccessor worldIn,BlockPos pos){
        for(Direction direction : Direction.values()){
            if(this.canCatchFire(worldIn,pos.relative(direction),direction.getOpposite())) return true;
        }
        return false;
    }
    @Override
    public void onPlace(BlockState state,Level worldIn,BlockPos pos,BlockState oldState,boolean isMoving){
        // Only the server schedules the first tick, six ticks after placement; every later one is
        // rescheduled by tick itself.
        if(!worldIn.isClientSide()){
            worldIn.scheduleTick(pos,state.getBlock(),6);
        }
    }
    /**
     * Left empty, so the block adds no client-side animation of its own.
     */
    public void animateTick(BlockState stateIn,Level worldIn,BlockPos pos,RandomSource rand){}
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder){
        builder.add(AGE,NORTH,EAST,SOUTH,WEST,UPPER);
    }
    @Override
    public void randomTick(BlockState state,ServerLevel level,BlockPos pos,RandomSource rand){
        // Age is read before tick runs, so the write below uses the pre-tick state: with age 5,
        // tick may store 6, and this line then stores 6 again rather than 7.
        int i=state.getValue(AGE);
        this.tick(state,level,pos,rand);
        if(i<15){
            // Checks the block is still present because tick may have removed it, and writing the
            // aged state would otherwise put the fire back.
            if(level.getBlockState(pos).is(this)) level.setBlock(pos,state.setValue(AGE,i+1),4);
        }else{
            level.removeBlock(pos,false);
        }
        super.randomTick(state,level,pos,rand);
    }
    public void tick(BlockState state,ServerLevel worldIn,BlockPos pos,RandomSource rand){
        // Rescheduled first so the 20-tick cycle continues even on the paths below that return
        // early.
        worldIn.scheduleTick(pos,state.getBlock(),20);
        // Rain removes the fire on every scheduled tick, independent of the update throttle below.
        if(worldIn!=null&&worldIn.isRaining()){
            worldIn.removeBlock(pos,false);
        }
        // The remaining checks run only when the global counter is a multiple of the configured
        // interval: with an interval of 40, a tick at counter 80 is checked but one at 100 is not.
        if(ServerHandler.tickCounter%MTConfig.BLACK_FLAME_UPDATE_TICKS==0){
            if(worldIn.canSpreadFireAround(pos)){
                // Leaves the fire alone while any chunk within two blocks is not loaded, so the
                // neighbour lookups below stay inside loaded chunks.
                if(!worldIn.hasChunksAt(pos.offset(-2,-2,-2),pos.offset(2,2,2))){
                    return;
                }
                if(!this.canPlaceBlockAt(worldIn,pos)){
                    worldIn.removeBlock(pos,false);
                    return;
                }
                Block block=worldIn.getBlockState(pos.below()).getBlock();
                // Fire over air or over another black fire is removed, which keeps it from
                // floating or stacking.
                if(Utils.isBlockAir(worldIn,pos.below())||block==ModBlocks.blackFireBlock.get()){
                    worldIn.removeBlock(pos,false);
                    return;
                }
                int i=state.getValue(AGE);
                // Netherrack below exempts the fire from the configured death age.
                if(i>=MTConfig.BLACK_FLAME_DEATH_AGE&&worldIn.getBlockState(pos.below()).getBlock()!=Blocks.NETHERRACK){
                    worldIn.removeBlock(pos,false);
                    return;
                }
                // canDie is the hook subclasses can override for extinguishing; in this class it
                // means rain.
                if(canDie(worldIn,pos)){
                    worldIn.removeBlock(pos,false);
                }else{
                    if(i<15){
                        state=state.setValue(AGE,Integer.valueOf(i+1));
                        worldIn.setBlock(pos,state,4);
                    }
                    if(!canNeighborCatchFire(worldIn,pos)){
                        // With no flammable neighbour the fire stays only on a sturdy upward face,
                        // and only while its age from before this tick's increment is at most 3.
                        if(!worldIn.getBlockState(pos.below()).isFaceSturdy(worldIn,pos.below(),Direction.UP)||i>3){
                            worldIn.removeBlock(pos,false);
                        }
                        return;
                    }
                    // A fully aged fire over a block that does not accept fire goes out with a
                    // one-in-four chance (nextInt(4) returning 0) on each checked tick.
                    if(!canCatchFire(worldIn,pos.below(),Direction.UP)&&i==15&&rand.nextInt(4)==0){
                        worldIn.removeBlock(pos,false);
                        return;
                    }
                }
            }else{
                worldIn.removeBlock(pos,false);
            }
        }
    }
    protected boolean canDie(Level worldIn,BlockPos pos){
        return worldIn.isRaining();
    }
    @Deprecated
    public int getFlammability(Block blockIn){
        // Returns 50 to 69, since nextInt(20) yields 0 through 19; the block argument is ignored.
        return 50+RNG.nextInt(20);
    }
    @Deprecated
    public int getEncouragement(Block blockIn){
        // Same 50 to 69 range as getFlammability, drawn independently.
        return 50+RNG.nextInt(20);
    }
    private boolean canNeighborCatchFire(Level worldIn,BlockPos pos){
        for(Direction enumfacing : Direction.values()){
            if(this.canCatchFire(worldIn,pos.relative(enumfacing),enumfacing.getOpposite())) return true;
        }
        return false;
    }
    /**
     * Only living entities are affected: each contact passes the black burning effect with the
     * configured duration to EffectUtil.buff, then lets BlackFlameEyesPotion react to the entity.
     */
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise){
        if(entity instanceof LivingEntity){
            EffectUtil.buff((LivingEntity)entity,ModEffects.BLACK_BURNING.getDelegate(),false, MTConfig.BLACK_FLAME_DEBUFF_TIME);
            BlackFlameEyesPotion.notifyIfBurning((LivingEntity)entity);
        }
    }
    @Deprecated
    public boolean canCatchFire(LevelAccessor worldIn,BlockPos pos){
        return this.canCatchFire(worldIn,pos,Direction.UP);
    }
    protected boolean isRandomlyTicking(BlockState pState){
        return true;
    }
    /**
     * Same test as canNeighborCatchFire: a position qualifies when at least one of its six
     * neighbours accepts fire.
     */
    public boolean canPlaceBlockAt(Level worldIn,BlockPos pos){
        return this.canNeighborCatchFire(worldIn,pos);
    }
    /**
     * The face argument is not used. A position accepts fire when it has no block entity, is not
     * the invisible barrier, and EffectUtil.unchangableBlock returns false for it given the listed
     * air variants, ice, snow, water, lava and black fire itself.
     */
    public boolean canCatchFire(LevelAccessor world,BlockPos pos,Direction face){
        Block b=world.getBlockState(pos).getBlock();
        BlockEntity te=world.getBlockEntity(pos);
        return te==null&&b!=ModBlocks.invisibleBarrierBlock.get()&&!EffectUtil.unchangableBlock(b,Arrays.asList(
            Blocks.AIR,
            Blocks.ICE,
            Blocks.SNOW,
            Blocks.WATER,
            Blocks.LAVA,
            Blocks.CAVE_AIR,
            Blocks.VOID_AIR,
            ModBlocks.blackFireBlock.get()
        ));
    }
}
