package com.selvitec.arcana.entity.butterfly;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stored data for a PLACE butterfly: where the block goes, the state to place, and the stack it
 * came from, dropped back if the place is taken.
 */
public class SerializableBlockPlace {
    public BlockPos loc;
    public BlockState state;
    public ItemStack stack;

    /** The field names are part of saved entity data. */
    public static final Codec<SerializableBlockPlace> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                            BlockPos.CODEC.fieldOf("loc").forGetter(p -> p.loc),
                            BlockState.CODEC.fieldOf("state").forGetter(p -> p.state),
                            ItemStack.OPTIONAL_CODEC.fieldOf("stack").forGetter(p -> p.stack))
                    .apply(instance, SerializableBlockPlace::new));

    public SerializableBlockPlace() {
    }

    private SerializableBlockPlace(BlockPos loc, BlockState state, ItemStack stack) {
        this.loc = loc;
        this.state = state;
        this.stack = stack;
    }
}
