/*
 * Pairs a chunk position with a dimension identifier, compared by value so it can serve as a hash
 * key.
 */
package com.selvitec.arcana.util;

import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

public class ChunkDim {

    public ChunkPos pos;
    public Identifier dim;

    public ChunkDim(ChunkPos p, Identifier d) {
        pos = p;
        dim = d;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChunkDim && pos.equals(((ChunkDim)obj).pos) && dim.equals(((ChunkDim)obj).dim);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances share a hash.
        return Objects.hash(pos, dim);
    }
}
