/*
 * Arcane circle block that becomes a spell block once it holds a full set of powdered catalysts.
 * Catalysts arrive one at a time when a player uses a powdered catalyst on the circle. They can
 * also arrive all at once when a player uses an empty circle with an empty hand: the player's last
 * recipe is checked against the catalysts and spell cloth in the inventory and in containers held
 * there, and then removed from them. Both paths end in transformToSpell, which looks up the recipe
 * and checks game stages, the blacklist and cloth. It then swaps the block, carries the circle's
 * data into the new block entity and saves the recipe as the player's last one.
 */
package com.selvitec.arcana.block.spells;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.platform.transfer.item.ItemUtil;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.OrderedDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.AlchemicalExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.ChronalExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.UnorderedList;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class ArcaneCircle extends ArcaneCircleBlockTileEntity<ArcaneCircleTileEntity> {
    public ArcaneCircle() {
        super("arcane_circle");
    }
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            ArcaneCircleTileEntity arcane_circle = getTileEntity(level,pos);
            // Acts only on the server, on a circle with room left, and only for powdered
            // catalysts; any other case returns TRY_WITH_EMPTY_HAND so the click can go on to
            // useWithoutItem.
            if (arcane_circle != null && stack.getItem() instanceof PowderedCatalyst && arcane_circle.getNumCatalysts() < ArcaneCircleTileEntity.MAX_CATALYSTS) {
                // The last player to add a catalyst becomes the caster.
                arcane_circle.setCasterUUID(player.getUUID());
                // One item is used up only if addCatalyst accepts it; transformToSpell does
                // nothing until the circle reaches MAX_CATALYSTS.
                if (arcane_circle.addCatalyst((PowderedCatalyst) stack.getItem())) {
                    stack.shrink(1);
                    transformToSpell(arcane_circle, level, player, pos);
                }
                // SUCCESS is returned even when addCatalyst refused, so the click still counts as
                // handled.
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }


    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            ArcaneCircleTileEntity arcane_circle = getTileEntity(level,pos);
            // Replaying the last recipe works only on an empty circle, so it never mixes with
            // catalysts added by hand.
            if (arcane_circle != null && arcane_circle.getNumCatalysts() == 0) {
                IArcana arcana = Utils.getPlayerArcana(player);
                if (arcana != null) {
                    // Only a stored recipe whose size equals MAX_CATALYSTS is replayed.
                    if (arcana.getLastRecipe() != null && arcana.getLastRecipe().size() == ArcaneCircleTileEntity.MAX_CATALYSTS) {
                        boolean cloth = arcana.getLastRecipeCloth();
                        UnorderedList ul = arcana.getLastRecipe();
                        boolean hasClothInInventory = false;
                        boolean hasAllCatalysts = true;
                        // hs holds the recipe's distinct catalyst names, and ul.get gives how many
                        // of each are needed.
                        Set<String> hs = ul.getKeys();
                        // stillNeeded holds how much of each catalyst is still to be taken and is counted
                        // down during removal. ul stays intact for setCatalysts.
                        HashMap<String, Integer> stillNeeded = new HashMap<>();
                        for (String h : hs) {
                            stillNeeded.put(h, ul.get(h));
                        }
                        // The first pass only counts, removing nothing: it totals each needed
                        // catalyst across slots and notes whether spell cloth is present.
                        HashMap<String, Integer> counts = new HashMap<String, Integer>();
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack st = player.getInventory().getItem(i);
                            // Counts are summed by name, so split stacks add up; 3 in one slot and
                            // 2 in another count as 5.
                            if (st.getItem() instanceof PowderedCatalyst) {
                                PowderedCatalyst c = (PowderedCatalyst) st.getItem();
                                for (String s : hs) {
                                    if (c.getCatalystName().equals(s)) {
                                        if (counts.containsKey(s)) {
                                            counts.put(s, counts.get(s) + st.getCount());
                                        } else {
                                            counts.put(s, st.getCount());
                                        }
                                    }
                                }
                            } else if (Utils.getInventory(st) != null) {
                                ResourceHandler<ItemResource> inv = Utils.getInventory(st);
                                if (inv != null) {
                                    // Containers are searched one level deep; items inside them
                                    // are not opened further.
                                    for (int j = 0; j < inv.size(); j++) {
                                        ItemStack st2 = ItemUtil.getStack(inv, j);
                                        if (st2.getItem() instanceof PowderedCatalyst) {
                                            PowderedCatalyst c = (PowderedCatalyst) st2.getItem();
                                            for (String s : hs) {
                                                if (c.getCatalystName().equals(s)) {
                                                    if (counts.containsKey(s)) {
                                                        counts.put(s, counts.get(s) + st2.getCount());
                                                    } else {
                                                        counts.put(s, st2.getCount());
                                                    }
                                                }
                                            }
                                        }
                                        if (st2.getItem() == Item.byBlock(ModBlocks.spellClothBlock.get())) {
                                            hasClothInInventory = true;
                                        }
                                    }
                                }
                            }
                            // Spell cloth is noticed in any slot, whether or not that slot holds a
                            // container.
                            if (st.getItem() == Item.byBlock(ModBlocks.spellClothBlock.get())) {
                                hasClothInInventory = true;
                            }
                        }
                        // Every recipe name must be present with at least the needed count;
                        // needing 2 of a catalyst with only 1 counted fails.
                        for (String s : hs) {
                            if (counts.containsKey(s)) {
                                if (ul.get(s) > counts.get(s)) {
                                    hasAllCatalysts = false;
                                }
                            } else {
                                hasAllCatalysts = false;
                            }
                        }
                        // clothTaken limits removal to a single cloth across both slots and
                        // containers.
                        boolean clothTaken = false;
                        // Removal starts only after the first pass found everything, so nothing is
                        // taken when a catalyst or required cloth is missing.
                        if (hasAllCatalysts && (!cloth || hasClothInInventory)) {
                            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                                ItemStack s = player.getInventory().getItem(i);
                                if (!s.isEmpty()) {
                                    if (cloth && s.getItem() == Item.byBlock(ModBlocks.spellClothBlock.get()) && !clothTaken) {
                                        s.shrink(1);
                                        clothTaken = true;
                                        arcane_circle.setCloth(true);
                                    }
                                    if ((s.getItem() instanceof PowderedCatalyst)) {
                                        String name = ((PowderedCatalyst) s.getItem()).getCatalystName();
                                        // Catalysts outside the recipe, and those whose need has
                                        // already reached 0, are left alone.
                                        if (stillNeeded.containsKey(name)) {
                                            int r = stillNeeded.get(name);
                                            if (r > 0) {
                                                // Takes everything still needed from this stack, or
                                                // empties it; needing 3 from a stack of 2 leaves 1
                                                // needed for later slots.
                                                if (s.getCount() >= r) {
                                                    s.shrink(r);
                                                    stillNeeded.put(name, 0);

                                                } else if (s.getCount() < r) {
                                                    int available = s.getCount();
                                                    s.shrink(available);
                                                    stillNeeded.put(name, r - available);

                                                }
                                            }
                                        }
                                    } else if (Utils.getInventory(s) != null) {
                                        ResourceHandler<ItemResource> inv = Utils.getInventory(s);
                                        if (inv != null) {
                                            for (int j = 0; j < inv.size(); j++) {
                                                ItemStack st2 = ItemUtil.getStack(inv, j);
                                                if (cloth && st2.getItem() == Item.byBlock(ModBlocks.spellClothBlock.get()) && !clothTaken) {
                                                    // Cloth inside a container counts as taken only if
                                                    // extractItem reports exactly one item removed.
                                                    if (Utils.extractItem(inv, j, st2, 1) == 1) {
                                                        clothTaken = true;
                                                        arcane_circle.setCloth(true);
                                                    }
                                                }
                                                if ((st2.getItem() instanceof PowderedCatalyst)) {
                                                    String name = ((PowderedCatalyst) st2.getItem()).getCatalystName();
                                                    if (stillNeeded.containsKey(name)) {
                                                        int r = stillNeeded.get(name);
                                                        if (r > 0) {
                                                            if (st2.getCount() >= r) {
                                                                // The need drops only by what extractItem reports,
                                                                // so any shortfall is taken from later slots.
                                                                int extracted = Utils.extractItem(inv, j, st2, r);
                                                                stillNeeded.put(name, r-extracted);
                                                            } else if (st2.getCount() < r) {
                                                                int extracted = Utils.extractItem(inv, j, st2, st2.getCount());
                                                                stillNeeded.put(name, r-extracted);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // The circle gets the full recipe, so transformToSpell sees
                            // MAX_CATALYSTS and converts it.
                            arcane_circle.setCatalysts(ul);
                            transformToSpell(arcane_circle, level, player, pos);
                            return InteractionResult.SUCCESS;
                        }
                    }
                }

            }
        }
        // Reached on the client, for a circle that already holds catalysts, or when the recipe,
        // catalysts or cloth are missing.
        return InteractionResult.FAIL;
    }

    /**
     * A circle that is not yet full is left unchanged.
     */
    public void transformToSpell(ArcaneCircleTileEntity arcane_circle, Level worldIn, Player playerIn, BlockPos pos){

        if (arcane_circle.getNumCatalysts() == ArcaneCircleTileEntity.MAX_CATALYSTS) {
            // The recipe is looked up by the circle's catalyst list; the null check below covers a
            // list with no spell block.
            BlockBase newBlock = ArcaneCircleRecipeRegistrar.recipes.get(arcane_circle.getCatalysts());
            // Either the spell-class stage or a stage named "selvitec_" plus the new block's registry
            // path unlocks the spell.
            boolean gamestages = SelvitecArcanaMod.gamestages.reachedStage((ServerPlayer) playerIn, getClassOfSpell(arcane_circle.getCatalysts()))
                    || SelvitecArcanaMod.gamestages.reachedStage((ServerPlayer) playerIn, "selvitec_"+ Identifier.parse(Utils.getRegistryName(newBlock, worldIn)).getPath());
            // When game stages are turned off in the config, the stage result is ignored.
            if(!MTConfig.GAMESTAGES_ENABLED){
                gamestages = true;
            }
            // A blacklisted spell block is refused even when the stages and the recipe allow it.
            boolean banned = EffectUtil.inBlockBlacklist(newBlock, MTConfig.SPELL_BLACKLIST, worldIn);
            // If any check fails, the circle keeps its catalysts and stays a circle.
            if (gamestages && newBlock != null && !banned) {
                // These values are read before setBlockAndUpdate swaps out the circle's block
                // entity, so they are not lost.
                UnorderedList catalystsCarry = arcane_circle.getCatalysts();
                UUID casterUUIDCarry = arcane_circle.getCasterUUID();
                boolean cloth = arcane_circle.hasCloth();
                // A recipe missing from the needsCloth map counts as not needing cloth.
                boolean needsCloth =  (ArcaneCircleRecipeRegistrar.needsCloth.containsKey(catalystsCarry) && ArcaneCircleRecipeRegistrar.needsCloth.get(catalystsCarry));
                boolean fay = arcane_circle.isFay();
                // A recipe that needs cloth converts only if the circle holds cloth; cloth on a
                // circle that does not need it is still carried over.
                if (!needsCloth || cloth) {
                    worldIn.setBlockAndUpdate(pos, newBlock.defaultBlockState());
                    // Relies on each recipe block creating an ArcaneCircleTileEntity at this
                    // position.
                    ArcaneCircleTileEntity mte = (ArcaneCircleTileEntity) worldIn.getBlockEntity(pos);
                    if (mte != null) {
                        mte.setCatalysts(catalystsCarry);
                        mte.setCasterUUID(casterUUIDCarry);
                        mte.setCloth(cloth);
                        mte.setFay(fay);
                    }
                    if (mte instanceof OrderedDisplacementArcaneCircleTileEntity odmte) {
                        // The game time at creation becomes the teleporter id.
                        odmte.setTeleporterId(worldIn.getGameTime());
                    }
                    // A new chronal exchange starts its time at 0.
                    if (mte instanceof ChronalExchangeArcaneCircleTileEntity) {
                        ((ChronalExchangeArcaneCircleTileEntity) mte).setTime(0);
                    }
                    if (mte instanceof AlchemicalExchangeArcaneCircleTileEntity) {
                        // Time of day is brought into 0 to 23999, rounded down to a multiple of
                        // 20, then moved 100 ticks later with wrap-around; for example, 23995
                        // becomes 23980, and (23980+100) mod 24000 = 80.
                        long z = (worldIn.getOverworldClockTime()) % 24000;
                        if (z < 0) z += 24000;
                        z = z - (z % 20);
                        ((AlchemicalExchangeArcaneCircleTileEntity) mte).setPlacedTime(Math.floorMod(z + 100, 24000));
                    }
                    // Saving the recipe and cloth flag lets an empty-handed use on a fresh circle
                    // replay this spell.
                    IArcana arcana = Utils.getPlayerArcana(playerIn);
                    if (arcana != null) {
                        arcana.setLastRecipeCloth(cloth);
                        arcana.setLastRecipe(catalystsCarry);
                        // The client's copy of the arcana data is refreshed to match.
                        PlayerManaManager.updateClientArcana((ServerPlayer) playerIn, arcana);
                    }
                }

            }
        }
    }
    /**
     * Returns the class of the first catalyst in this fixed order that appears at least twice.
     * "selvitec_secret" is returned when none does.
     */
    public static String getClassOfSpell(UnorderedList lst) {
        // Order decides ties; a list with 2 ender and 2 gold returns displacement, because ender
        // is checked before gold.
        if (hasCatalyst(lst, ModItems.powderedDiamond.get()) && lst.get(((PowderedCatalyst) ModItems.powderedDiamond.get()).getCatalystName()) >= 2) {
            return "selvitec_projection";
        }
        if (hasCatalyst(lst, ModItems.powderedEnder.get()) && lst.get(((PowderedCatalyst) ModItems.powderedEnder.get()).getCatalystName()) >= 2) {
            return "selvitec_displacement";
        }
        if (hasCatalyst(lst, ModItems.powderedQuartz.get()) && lst.get(((PowderedCatalyst) ModItems.powderedQuartz.get()).getCatalystName()) >= 2) {
            return "selvitec_familiar";
        }
        if (hasCatalyst(lst, ModItems.powderedGold.get()) && lst.get(((PowderedCatalyst) ModItems.powderedGold.get()).getCatalystName()) >= 2) {
            return "selvitec_mystic";
        }
        if (hasCatalyst(lst, ModItems.powderedIron.get()) && lst.get(((PowderedCatalyst) ModItems.powderedIron.get()).getCatalystName()) >= 2) {
            return "selvitec_boundary";
        }
        if (hasCatalyst(lst, ModItems.powderedEmerald.get()) && lst.get(((PowderedCatalyst) ModItems.powderedEmerald.get()).getCatalystName()) >= 2) {
            return "selvitec_exchange";
        }
        if (hasCatalyst(lst, ModItems.powderedEye.get()) && lst.get(((PowderedCatalyst) ModItems.powderedEye.get()).getCatalystName()) >= 2) {
            return "selvitec_mystic_eyes";
        }
        return "selvitec_secret";
    }

    /**
     * Returns false for a null list, a null key set or a null catalyst, so callers need no null
     * checks of their own.
     */
    public static boolean hasCatalyst(UnorderedList lst, PowderedCatalyst catalyst) {
        return !(lst == null || lst.getKeys() == null || catalyst == null) && lst.getKeys().contains(catalyst.getCatalystName());
    }
    @Override
    public Class<ArcaneCircleTileEntity> getTileEntityClass() {
        return ArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ArcaneCircleTileEntity(blockPos, blockState);
    }
}
