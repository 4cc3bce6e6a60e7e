/*
 * Keeps a projector's animation state in ProjectorValues, plus an optional caster UUID that
 * controls who may edit it. Both are saved under "pv" and "caster", and pv also moves to and from
 * the block's item through a data component. Each tick advances rotation, pitch, yaw and orbit
 * angles by their speeds, wrapped at 360, and the gif frame, wrapped at 100000. This only happens
 * while the block gets no redstone signal, unless the config lets it keep rotating.
 */
package com.selvitec.arcana.tile;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.render.enchant.ProjectorValues;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArcaneCircleProjectorTileEntity extends TickingTileEntity {
    /**
     * Mutated in place every tick; replaced as a whole on load or when components are applied.
     */
    public ProjectorValues pv = new ProjectorValues();

    public UUID caster = null;

    public ArcaneCircleProjectorTileEntity(BlockPos pos, BlockState blockState) {
        super(ModTileEntities.projector.get(), pos, blockState);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        tag.read("pv", ProjectorValues.CODEC).ifPresent(el -> this.pv = el);
        // A missing key leaves the current value, so an unsaved caster stays null.
        tag.read("caster", UUIDUtil.CODEC).ifPresent(el -> this.caster = el);
        super.loadAdditional(tag);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {

        tag.store("pv", ProjectorValues.CODEC, this.pv);
        // The caster key is omitted when null, which keeps the projector unowned after reload.
        if (caster != null){
            tag.store("caster", UUIDUtil.CODEC, this.caster);
        }
        super.saveAdditional(tag);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter pComponentInput) {
        super.applyImplicitComponents(pComponentInput);
        // A source without the component resets pv to a fresh default instead of keeping the
        // current values.
        this.pv = pComponentInput.getOrDefault(DataComponents.PROJECTOR_VALUES_COMPONENT.get(), new ProjectorValues());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder pComponents) {
        pComponents.set(DataComponents.PROJECTOR_VALUES_COMPONENT.get(), pv==null ? new ProjectorValues() : pv);
    }

    @Override
    public void tick(Level pLevel, BlockPos pPos, BlockState pState, TickingTileEntity blockEntity) {

        // A zero speed snaps rotation and orbit back to 0 every tick; pitch and yaw keep their
        // last angle instead.
        if (pv.cspeed == 0){
            pv.crotation = 0;
        }

        if (pv.corbitspeed == 0){
            pv.corbit = 0;
        }

        // && binds tighter than ||: with the config flag on, angles always advance; otherwise the
        // level must be non-null and unpowered.
        if(MTConfig.PROJECTOR_CONTINUES_ROTATE_WHEN_OFF || pLevel != null && !pLevel.hasNeighborSignal(worldPosition)) {
            pv.crotation += pv.cspeed;
            // Example: 355 + 10 = 365, and 365 % 360 = 5. Java's % keeps the sign, so negative
            // speeds give angles between -359 and 0.
            pv.crotation %=360;

            pv.cpitch += pv.cpitspeed;
            pv.cpitch %=360;

            pv.cyaw += pv.cyawspeed;
            pv.cyaw %=360;

            pv.corbit += pv.corbitspeed;
            pv.corbit %=360;

            pv.gif_frame += pv.gif_speed;
            pv.gif_frame %= 100000;
        }
    }

    public static boolean canEdit(Player player, ArcaneCircleProjectorTileEntity projector) {
        // Editing is open when nobody owns the projector, and otherwise allowed for the owner, a
        // player the contract check marks as immune, or anyone in creative mode.
        return projector.caster == null || player.getUUID().equals(projector.caster) || ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(), projector.caster, player) || player.isCreative();
    }


}
