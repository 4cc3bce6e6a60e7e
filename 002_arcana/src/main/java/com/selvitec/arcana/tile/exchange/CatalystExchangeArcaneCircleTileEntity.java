/*
 * Converts powdered catalyst items lying above the circle into random recipe ingredients, one for
 * one. For each catalyst in a stack, mana is taken from nearby batteries or from the caster. A
 * random ingredient from ArcaneCircleRecipeRegistrar is then dropped at the circle, and the stack
 * shrinks by one. Running out of mana ends the conversion.
 */
package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.AboveChecker;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class CatalystExchangeArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements AboveChecker {
    public CatalystExchangeArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.catalystExchange.get(), pos, state);
    }


    @Override
    public boolean preConditions() {
        // Gates the above-check on tryToOperate for the caster.
        return ActiveCircleConfig.tryToOperate(this, getCasterUUID());
    }

    @Override
    public boolean ifItemFoundAbove(ItemEntity item) {

        // use the set of recipe ingredients as the pool to draw from
        Set<String> ing = ArcaneCircleRecipeRegistrar.ingredients.keySet();
        // The key list is copied on each call so an ingredient can be picked by random index. It
        // must not be empty, since nextInt needs a positive bound.
        List<String> ings = new ArrayList<>(ing);

        // if we find a powdered catalyst item, proceed. Otherwise, return false.
        if(item.getItem().getItem() instanceof PowderedCatalyst){
            // The count is read once. For example, a stack of 3 yields up to 3 ingredients, or
            // fewer if mana runs out part way.
            int count = item.getItem().getCount();
            for(int i = 0; i < count; i++){
                boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(worldPosition, level, getCasterUUID(), MTConfig.CATALYST_EXCHANGE_MANA_COST);
                // Returning true here ends the search and leaves the unconverted rest of the stack
                // in place.
                if (!nearbyBatteriesGaveMana && (getCaster() == null || PlayerManaManager.drainMana(getCaster(), MTConfig.CATALYST_EXCHANGE_MANA_COST, false, false) != MTConfig.CATALYST_EXCHANGE_MANA_COST)) {
                    return true;
                } // if not enough mana, return true to stop the search.
                ItemBase ingredient = ArcaneCircleRecipeRegistrar.ingredients.get(ings.get(level.getRandom().nextInt(ings.size())));
                ItemStack stack = new ItemStack(ingredient);
                stack.setCount(1);
                // Each ingredient drops as a separate single item at the corner coordinates of the
                // circle's block.
                level.addFreshEntity(new ItemEntity(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack));
                item.getItem().shrink(1);
                // The emptied entity is removed so it is not found again.
                if(item.getItem().getCount() == 0) item.discard();
            }
        }
        // False is returned both for items that are not catalysts and after a whole stack has been
        // converted.
        return false;
    }

    @Override
    public int checkTicks() { return MTConfig.CATALYST_EXCHANGE_BLOCK_CYCLE; }

    @Override
    public List<Class<? extends Item>> checkForItemClass() {
        return Arrays.asList(PowderedCatalyst.class);
    }

    @Override
    public boolean firstEntityOnly() {
        return false;
    }
}
