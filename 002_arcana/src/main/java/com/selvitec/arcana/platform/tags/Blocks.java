/*
 * Holds two block tag keys, for wooden barrels and wooden chests; each constant is the same key
 * object as the matching Fabric conventional tag.
 */
package com.selvitec.arcana.platform.tags;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tag keys, backed by Fabric's {@link ConventionalBlockTags}.
 */
public final class Blocks {
    private Blocks() {
    }

    public static final TagKey<Block> BARRELS_WOODEN = ConventionalBlockTags.WOODEN_BARRELS;
    public static final TagKey<Block> CHESTS_WOODEN = ConventionalBlockTags.WOODEN_CHESTS;
}
