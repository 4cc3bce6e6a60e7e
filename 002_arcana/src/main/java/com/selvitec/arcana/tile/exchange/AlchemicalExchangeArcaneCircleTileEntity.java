/*
 * Turns the 5×5 columns of blocks below the circle into other members of their configured block
 * class, once per in-game day. A static registry of block classes is built by init from config
 * lists and shared by every circle. Each run rolls one random index per class, and for the whole
 * run every block in a class becomes the class member at that index. A run starts when the time of
 * day matches placedTime. After that, each permitted arcaneCircleTick transforms one more layer
 * until the configured height is done, and each changed block costs mana.
 */
package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AlchemicalExchangeArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity {

    /**
     * Tick of the day at which the daily run starts. It is compared with the time of day rounded
     * down to a multiple of 20, so only a multiple of 20 can ever match.
     */
    private long placedTime = 0;
    /**
     * Day number of the last run start. MIN_VALUE lets the first matching moment start a run, and
     * the day check blocks a second start on the same day.
     */
    private long lastProcessingDay = Long.MIN_VALUE;
    private int processingLayer = 0; //0 means not processing, otherwise shows the layer being processed

    private static final String PLACED_TIME_TAG = "selvitec_PLACED_TIME_TAG";    
    private static final String LAST_PROCESSING_DAY_TAG = "selvitec_LAST_PROCESSING_DAY_TAG";    
    private static final String PROCESSING_LAYER_TAG = "selvitec_PROCESSING_LAYER_TAG";    

    /**
     * Sets of default block states read from config. They are static, so all circles share them,
     * and init replaces them wholesale.
     */
    private static HashSet<BlockState> dirtClass = new HashSet<>();
    private static HashSet<BlockState> stoneClass = new HashSet<>();
    private static HashSet<BlockState> gemClass = new HashSet<>();
    private static HashSet<BlockState> metalClass = new HashSet<>();
    private static HashSet<BlockState> clayClass = new HashSet<>();
    private static HashSet<BlockState> woodClass = new HashSet<>();
    private static HashSet<BlockState> grassClass = new HashSet<>();
    private static HashSet<BlockState> specialClass = new HashSet<>();
    private static HashSet<BlockState> fluidClass = new HashSet<>();
    private static HashSet<BlockState> wildcardClass = new HashSet<>();

    /**
     * Classes in priority order: a block is changed by the first class that contains its state. A
     * class's position here matches its position in indices.
     */
    private static ArrayList<HashSet> blockClasses = new ArrayList<>();
    /**
     * Random target index per block class for the current run, parallel to blockClasses. It is not
     * saved, so after a reload a run in progress continues with newly rolled indices.
     */
    private ArrayList<Integer> indices = null;

    public AlchemicalExchangeArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.alchemicalExchange.get(), pos, state);
    } 

    @Override
    public int blockCycle() {
        return MTConfig.ALCHEMICAL_EXCHANGE_BLOCK_CYCLE;
    }

    @Override
    public void arcaneCircleTick(Level level, BlockPos blockPos, BlockState blockState, ArcaneCircleTickingTileEntity blockEntity) {

        // Layers advance only on ticks where tryToOperate lets this circle work for its caster.
        if(ActiveCircleConfig.tryToOperate(this,getCasterUUID())) transformLayers();

    }

    public void setPlacedTime(long placedTime) {
        this.placedTime = placedTime;
    }

    @Override
    protected void saveAdditional(ValueOutput pTag) {
        pTag.putInt(PROCESSING_LAYER_TAG, this.processingLayer);
        pTag.putLong(PLACED_TIME_TAG, this.placedTime);
        pTag.putLong(LAST_PROCESSING_DAY_TAG, this.lastProcessingDay);
        super.saveAdditional(pTag);
    }

    @Override
    public void loadAdditional(ValueInput pTag) {
        this.placedTime = pTag.getLongOr(PLACED_TIME_TAG,0);
        this.lastProcessingDay = pTag.getLongOr(LAST_PROCESSING_DAY_TAG,Long.MIN_VALUE);
        this.processingLayer = pTag.getIntOr(PROCESSING_LAYER_TAG,0);
        super.loadAdditional(pTag);
    }

    public void transformLayers() {
        // get time
        long clockTime = this.level.getOverworldClockTime();
        // floorDiv and floorMod keep day and time of day consistent even for negative clocks. For
        // example, clock 48037 gives day 2 and time 37, which the rounding below turns into 20.
        long processingDay = Math.floorDiv(clockTime, 24000);
        long timeOfDay = Math.floorMod(clockTime, 24000);
        timeOfDay -= (timeOfDay % 20);


        // if circle height is zero, do nothing. Otherwise, generate 
        // random number indices to declare the result of each layer
        if(MTConfig.ALCHEMICAL_EXCHANGE_HEIGHT <= 0) {

            // Clearing state here also stops a run in progress when the height is configured to
            // zero or less.
            this.processingLayer = 0;
            this.indices = null;

        } else {

            // Indices are rolled as soon as none exist, so they are ready before the run starts
            // and stay fixed for all of its layers.
            if(this.indices == null) {
                this.indices = generateIndices(blockClasses, getCaster());
            }

            //  if it's the proper moment, begin the process
            if (timeOfDay == this.placedTime && processingDay != this.lastProcessingDay) {
                
                // Starting at layer 1 means this same call already transforms the first layer
                // below.
                this.processingLayer = 1;
                this.lastProcessingDay = processingDay;

            }

            // if we are currently in the process of transforming, increment the layer...
            if (processingLayer > 0) {

                transformLayer(processingLayer, indices, getCaster());
                this.processingLayer++;

                // ...until we process the full height
                if (processingLayer > MTConfig.ALCHEMICAL_EXCHANGE_HEIGHT) {
                    // Reset after the last layer; clearing indices makes the next call roll a new
                    // mapping for the next run.
                    this.processingLayer = 0;
                    this.indices = null;
                }
            }
        }

    }

    /**
     * Rolls one index per class in [0, size). The max(1, ...) bound keeps nextInt from failing on
     * an empty class, which always gets 0. The caster's random source is used when there is a
     * caster, otherwise the level's.
     */
    public ArrayList<Integer> generateIndices(ArrayList<HashSet> classes, Player player) {
        ArrayList<Integer> ret = new ArrayList<>();
        for(int i = 0; i < classes.size(); i++){
            if(player != null)
                ret.add(player.random.nextInt(Math.max(1,classes.get(i).size())));
            else
                ret.add(Utils.getRandom(level).nextInt(Math.max(1,classes.get(i).size())));
        }
        return ret;
    }


    /**
     * @param layer: Vertical layer to check, with 1 being the first layer below.
     * @return always true
     */
    public boolean transformLayer(int layer, ArrayList<Integer> indices, Player player) {
        // Covers the 5×5 square centred on the circle, layer blocks below it. For example, layer 3
        // spans x−2..x+2 and z−2..z+2 at y−3.
        Stream<BlockPos> layerBlocks = BlockPos.betweenClosedStream(this.worldPosition.offset(-2,-layer,-2), this.worldPosition.offset(2,-layer,2));
        layerBlocks.forEach(blockPos -> {
            BlockState currentState = level.getBlockState(blockPos);
            if(!Utils.isBlockAir(level, blockPos)){

                BlockState replacement = null;

                // Classes hold only default states, so a block in any other state matches no class
                // and is left as it is.
                for(int i = 0; i < blockClasses.size(); i++){
                    HashSet<BlockState> blockClass = blockClasses.get(i);
                    if(blockClass.contains(currentState)){
                        int target;
                        if(i < indices.size())
                            target = indices.get(i);
                        else target = 0;

                        // The class is copied to a list in HashSet iteration order to pick the
                        // target. If the index is out of range, the search moves on to the next
                        // class instead of stopping.
                        if(target < blockClass.size()) {
                            replacement = new ArrayList<>(blockClass).get(target);
                        }
                        else continue;
                        // Only the first matching class decides, and the chosen replacement may be
                        // the very state the block already has.
                        break;
                    }
                }

                if(replacement != null) {

                    // Each replaced block costs one payment. Nearby batteries are tried first, and
                    // otherwise the caster must give up the full cost.
                    boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(worldPosition, level, getCasterUUID(), MTConfig.ALCHEMICAL_EXCHANGE_MANA_COST);
                    // This return leaves only the current lambda call, so an unpaid block is
                    // skipped while the rest of the layer is still tried.
                    if(!nearbyBatteriesGaveMana)
                        if(player == null || PlayerManaManager.drainMana(player, MTConfig.ALCHEMICAL_EXCHANGE_MANA_COST, false, false) != MTConfig.ALCHEMICAL_EXCHANGE_MANA_COST)
                        return;

                    EffectUtil.tryChangeBlockState(false, blockPos, replacement, level, this.getCaster());

                    // Sends the caster's updated arcana after each paid change; the cast requires
                    // the caster to be a ServerPlayer.
                    if(player != null)
                        PlayerManaManager.updateClientArcana((ServerPlayer) player, Utils.getPlayerArcana(player));

                }

            }
        });
        return true;
    }

    /**
     * Rebuilds every class from config, so it can run again after a config change, and the add
     * order sets the priority used by transformLayer. If reading a config list throws, the error
     * is logged and blockClasses stays empty, so no block is transformed.
     */
    public static void init(){
        try {

            blockClasses = new ArrayList<>();

            dirtClass = new HashSet<>();
            stoneClass = new HashSet<>();
            metalClass = new HashSet<>();
            gemClass = new HashSet<>();
            clayClass = new HashSet<>();
            woodClass = new HashSet<>();
            specialClass = new HashSet<>();
            grassClass = new HashSet<>();
            fluidClass = new HashSet<>();
            wildcardClass = new HashSet<>();

            addBlocksToList(dirtClass, (List) MTConfig.ALCHEMICAL_DIRT_CLASS);
            addBlocksToList(stoneClass, (List) MTConfig.ALCHEMICAL_STONE_CLASS);
            addBlocksToList(metalClass, (List) MTConfig.ALCHEMICAL_METAL_CLASS);
            addBlocksToList(gemClass, (List) MTConfig.ALCHEMICAL_GEM_CLASS);
            addBlocksToList(clayClass, (List) MTConfig.ALCHEMICAL_CLAY_CLASS);
            addBlocksToList(woodClass, (List) MTConfig.ALCHEMICAL_WOOD_CLASS);
            addBlocksToList(specialClass, (List) MTConfig.ALCHEMICAL_SPECIAL_CLASS);
            addBlocksToList(grassClass, (List) MTConfig.ALCHEMICAL_GRASS_CLASS);
            addBlocksToList(fluidClass, (List) MTConfig.ALCHEMICAL_FLUID_CLASS);
            addBlocksToList(wildcardClass, (List) MTConfig.ALCHEMICAL_WILDCARD_CLASS);

            blockClasses.add(dirtClass);
            blockClasses.add(stoneClass);
            blockClasses.add(metalClass);
            blockClasses.add(gemClass);
            blockClasses.add(clayClass);
            blockClasses.add(woodClass);
            blockClasses.add(specialClass);
            blockClasses.add(grassClass);
            blockClasses.add(fluidClass);
            blockClasses.add(wildcardClass);

        } catch(Exception e) { // failures while reading the config are logged
            Utils.err(" Alchemical Exchange: failed to load block classes: " + e);
        }
    }

    /**
     * Each entry is a block name, optionally followed by '@' and text that is ignored. A name that
     * is not a block is read as a block tag, and the default state of every tagged block is added.
     */
    public static void addBlocksToList(HashSet<BlockState> blocks, List<String> registryNames){

        for(String registryName : registryNames) {
            String entry = registryName;

            String[] variant = entry.split("@");
            // An entry made only of '@' characters splits to an empty array and is skipped.
            if(variant.length > 0) {
                Block b = Utils.getBlockFromRegistryName(variant[0]);

                if(b == null || b == Blocks.AIR){
                    Iterable<Holder<Block>> tag = Utils.getBlockTagFromRegistryName(variant[0]);
                    // A name that is neither a block nor a non-empty tag is logged and adds
                    // nothing.
                    if(!tag.iterator().hasNext()) Utils.err(" Alchemical Exchange: Registry block " + entry + " not found.");

                    for(Holder<Block> blockHolder : tag) {
                        Block taggedBlock = blockHolder.value();
                        blocks.add(taggedBlock.defaultBlockState());
                    }

                } else {
                    BlockState bs = b.defaultBlockState();
                    blocks.add(bs);
                }


            }
        }

    }
}
