/*
 * Runs on the server at a configured tick interval and lifts any entity found above the circle to
 * the surface through AscensionSpellEffect. Its ScrollGiver item is an ascension scroll.
 * preConditions decides whether a cycle may run at all, and ifEntityFoundAbove does the lifting.
 */
package com.selvitec.arcana.tile.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.displacement.AscensionSpellEffect;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.tile.AboveChecker;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AscensionArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements ScrollGiver, AboveChecker {

    public AscensionArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.ascension.get(), pos, state);
    }

    /*
        ============
        ArcaneCircleTickingTileEntity
        ============
     */

    @Override
    public boolean preConditions() {
        // The cycle runs only on the server, and only when ActiveCircleConfig.tryToOperate accepts
        // this circle for its caster's UUID.
        return !(level.isClientSide()) && ActiveCircleConfig.tryToOperate(this, getCasterUUID());
    }

    @Override
    public Class<? extends Entity> checkForEntity() {
        // Entity.class matches every entity type, so players, mobs and dropped items all qualify.
        return Entity.class;
    }

    @Override
    public boolean ifEntityFoundAbove(Entity foundEnt) {
        // The circle's X and Z give the column to lift along, and its Y gives the starting height;
        // caster and UUID are passed along with them.
        AscensionSpellEffect.teleportEntityToSurface(this.worldPosition.getX(), this.worldPosition.getZ(), foundEnt, this.worldPosition.getY(), this.getCaster(), this.getCasterUUID(), true);
        // Returns false every time, whatever the teleport did.
        return false;
    }

    @Override
    public int checkTicks() {
        // The tick interval is read from config on each call, not fixed here.
        return MTConfig.ASCENSION_BLOCK_CYCLE;
    }

    /*
        ============
        ScrollGiver
        ============
     */

    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.ascensionScroll.get());
    }

}
