/*
 * Pairs a block position with a dimension identifier and provides a codec that stores them as the
 * fields pos and dim, rebuilding the object through the constructor.
 */
package com.selvitec.arcana.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public class BlockDim {

    public BlockPos pos;
    public Identifier dim;

    public BlockDim(BlockPos p, Identifier d) {
        this.pos = p;
        this.dim = d;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public Identifier getDim() {
        return this.dim;
    }

    /**
     * The field order in group must match the constructor's parameter order, since apply passes
     * the decoded values by position.
     */
    public static final Codec<BlockDim> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    BlockPos.CODEC.fieldOf("pos").forGetter(BlockDim::getPos),
                    Identifier.CODEC.fieldOf("dim").forGetter(BlockDim::getDim)
            ).apply(instance, BlockDim::new));
}
