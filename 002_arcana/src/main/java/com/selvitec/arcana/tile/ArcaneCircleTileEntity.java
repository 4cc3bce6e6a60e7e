package com.selvitec.arcana.tile;

import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.util.UnorderedList;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A drawn arcane circle: who cast it (or that the fae did), whether it lies on spell cloth, and the
 * powdered catalysts put into it, which decide what spell it becomes. Every spell circle keeps
 * these too, carried over from the blank circle it was made from.
 */
public class ArcaneCircleTileEntity extends UpdatingTileEntity {
    public static final String CASTER_TAG = "selvitec_CASTER";
    public static final String FAY_TAG = "selvitec_FAY";
    public static final String CLOTH_TAG = "selvitec_CLOTH";
    public static final String CATALYSTS_TAG = "selvitec_CATALYSTS";

    /** Catalysts a blank circle takes before it turns into a spell. */
    public static final int MAX_CATALYSTS = 3;

    private UUID casterUUID;
    private boolean fay;
    private boolean cloth;
    private UnorderedList catalysts = new UnorderedList();

    /** Takes the block entity type that belongs to the block, so every circle can use this form. */
    public ArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        this(typeOf(state), pos, state);
    }

    public ArcaneCircleTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The registered block entity type made for this block; each circle block has its own. */
    private static BlockEntityType<?> typeOf(BlockState state) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.stream().filter(type -> type.isValid(state)).findFirst()
                .orElse(ModTileEntities.arcane_circle.get());
    }

    /** The caster while they are online in this circle's level; null otherwise, and for the fae. */
    public Player getCaster() {
        return level == null || casterUUID == null ? null : level.getPlayerByUUID(casterUUID);
    }

    public UUID getCasterUUID() {
        return casterUUID;
    }

    public void setCaster(Player player) {
        setCasterUUID(player.getUUID());
    }

    public void setCasterUUID(UUID casterUUID) {
        this.casterUUID = casterUUID;
        sendUpdates();
    }

    public boolean isFay() {
        return fay;
    }

    public void setFay(boolean fay) {
        this.fay = fay;
        sendUpdates();
    }

    public boolean hasCloth() {
        return cloth;
    }

    public void setCloth(boolean cloth) {
        this.cloth = cloth;
        sendUpdates();
    }

    public int getNumCatalysts() {
        return catalysts.size();
    }

    /** Puts a catalyst in, unless the circle already holds MAX_CATALYSTS; returns whether it did. */
    public boolean addCatalyst(PowderedCatalyst catalyst) {
        if (getNumCatalysts() >= MAX_CATALYSTS) {
            return false;
        }
        catalysts.add(catalyst.getCatalystName(), true);
        sendUpdates();
        return true;
    }

    public UnorderedList getCatalysts() {
        return catalysts;
    }

    public void setCatalysts(UnorderedList catalysts) {
        setCatalysts(catalysts, true);
    }

    /** {@code update} false leaves the clients and the save alone, as for a circle drawn as an item. */
    public void setCatalysts(UnorderedList catalysts, boolean update) {
        this.catalysts = catalysts == null ? new UnorderedList() : catalysts;
        if (update) {
            sendUpdates();
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        casterUUID = input.read(CASTER_TAG, UUIDUtil.CODEC).orElse(null);
        fay = input.getBooleanOr(FAY_TAG, false);
        cloth = input.getBooleanOr(CLOTH_TAG, false);
        catalysts = input.read(CATALYSTS_TAG, UnorderedList.CODEC).orElse(new UnorderedList());
        super.loadAdditional(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (casterUUID != null) {
            output.store(CASTER_TAG, UUIDUtil.CODEC, casterUUID);
        }
        output.putBoolean(FAY_TAG, fay);
        output.putBoolean(CLOTH_TAG, cloth);
        output.store(CATALYSTS_TAG, UnorderedList.CODEC, catalysts);
        super.saveAdditional(output);
    }
}
