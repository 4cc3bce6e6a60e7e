/*
 * Holds a mana circuit's stored mana, on flag, owner UUID and fae flag, and persists them under
 * the tag keys. Mana and owner also travel in item data components. isRedstoneOn combines the on
 * flag with the block's redstone input.
 */
package com.selvitec.arcana.tile.circuits;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.UpdatingTileEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ManaCircuitTileEntity extends UpdatingTileEntity {
	private boolean on = false;
	private int storedMana = 0;
	private UUID ownerUUID = null;
	private boolean fae = false;
	
	public static final String ON_TAG = "selvitec_ON_TAG";
	public static final String MANA_TAG = "selvitec_MANA_TAG";
	public static final String OWNER_TAG = "selvitec_OWNER_TAG";
	public static final String FAE_TAG = "selvitec_FAE_TAG";
	
	public ManaCircuitTileEntity(BlockPos pos, BlockState state) {
		super(ModTileEntities.circuit.get(), pos, state);
	}
	
	/**
	 * Lets subclasses such as the magitech circuit pass their own registered type.
	 */
	public ManaCircuitTileEntity(BlockEntityType<? extends ManaCircuitTileEntity> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}
	
	/**
	 * Capacity hook that subclasses override to change the limit.
	 */
	public int getMaxMana() {
		return MTConfig.MANA_CIRCUIT_CAPACITY;
	}
	
	@Override
	protected void loadAdditional(ValueInput input) {
		storedMana = input.getIntOr(MANA_TAG,0);
		// A missing on tag loads as true, unlike the field's false default for a newly created
		// entity.
		on = input.getBooleanOr(ON_TAG, true);
		// A missing owner stays null. saveAdditional writes the owner only when it is set, so a
		// null owner round-trips.
		ownerUUID = input.read(OWNER_TAG, UUIDUtil.CODEC).orElse(null);
		fae = input.getBooleanOr(FAE_TAG, false);
		super.loadAdditional(input);
	}
	
	@Override
	protected void saveAdditional(ValueOutput output) {
		output.putInt(MANA_TAG, storedMana);
		output.putBoolean(ON_TAG, on);
		if(ownerUUID != null) {
			output.store(OWNER_TAG, UUIDUtil.CODEC,ownerUUID);
		}
		output.putBoolean(FAE_TAG, fae);
		super.saveAdditional(output);
	}

    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        // When the placed item lacks the owner component, the owner becomes FaeEssence.faeID
        // rather than null. Only mana and owner travel this way; the on and fae flags are not in
        // the components.
        this.storedMana = input.getOrDefault(DataComponents.MANA_CIRCUIT_MANA_COMPONENT.get(), Integer.valueOf(0));
		this.ownerUUID = input.getOrDefault(DataComponents.MANA_CIRCUIT_OWNER_COMPONENT.get(), FaeEssence.faeID);
    }

    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        builder.set(DataComponents.MANA_CIRCUIT_MANA_COMPONENT.get(), Integer.valueOf(this.storedMana));
		builder.set(DataComponents.MANA_CIRCUIT_OWNER_COMPONENT.get(), this.ownerUUID);
    }
	
	public boolean isOn() {
		return on;
	}

	public void setOn(boolean value) {
		on = value;
	}
	
	public int getMana() {
		return storedMana;
	}
	
	public void setMana(int mana) {
		storedMana = mana;
	}
	
	public UUID getOwnerUUID() {
		return ownerUUID;
	}
	
	public void setOwnerUUID(UUID uuid) {
		ownerUUID = uuid;
	}
	
	public void setFae(boolean value) {
		fae = value;
	}
	
	public boolean getFae() {
		return fae;
	}
	
	/**
	 * Redstone toggles rather than forces the state. With a signal, on=true gives false and
	 * on=false gives true. Without a level, the on flag is returned unchanged.
	 */
	public boolean isRedstoneOn() {
		boolean currentlyOn = isOn();

        if (level != null && worldPosition != null) {
            if (level.hasNeighborSignal(worldPosition)) {
                currentlyOn = !currentlyOn;
            }
        }
        return currentlyOn;
	}
}
