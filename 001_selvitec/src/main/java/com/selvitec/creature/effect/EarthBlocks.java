/*
 * Decides which blocks earth shaping may act on and what a broken block becomes when it is raised
 * into a pillar. A block is shapeable when it is in the mod's earth_shapeable block tag, so the
 * set comes from data. raisedBlock first turns a slab into its full block by name. It then passes
 * the result through one ordered chain of substitutions, and a block that matches no rule comes
 * back unchanged.
 */
package com.selvitec.creature.effect;

import com.selvitec.SelvitecMaxMod;

import java.util.Optional;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block tag of shapeable earth blocks and the mapping of broken blocks to raised ones.
 */
public final class EarthBlocks {

  private EarthBlocks() {
  }

  public static final TagKey<Block> SHAPEABLE =
      TagKey.create(Registries.BLOCK, SelvitecMaxMod.id("earth_shapeable"));


  public static boolean isShapeable(BlockState state) {
    return state.is(SHAPEABLE);
  }

  /**
   * Maps a broken block to the block raised into a pillar. Slabs become the full block; dirt-like
   * surfaces become dirt, ores become their host rock, sands become sandstone.
   */
  public static BlockState raisedBlock(Level level, BlockState broken) {
    if (broken.getBlock() instanceof SlabBlock) {
      // orElseThrow throws if the block has no registry key.
      ResourceKey<Block> brokenId = broken.getBlock().builtInRegistryHolder().unwrapKey().orElseThrow();
      if (brokenId != null) {
        String baseName = brokenId.identifier().toString();
        if (baseName.endsWith("_slab")) {
          // Strips the suffix from the full id string, so minecraft:stone_brick_slab becomes
          // minecraft:stone_brick. The brick rule then appends s to give minecraft:stone_bricks.
          baseName = baseName.substring(0, baseName.lastIndexOf('_'));
          if (baseName.endsWith("brick")) {
            baseName += "s";
          }
          Registry<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
          Identifier id = Identifier.tryParse(baseName);
          // If the derived name is not a valid id or names no registered block, the slab is kept
          // as it is.
          Optional<Block> block = id == null ? Optional.empty() : blocks.getOptional(id);
          if (block.isPresent()) {
            broken = block.get().defaultBlockState();
          }
        }
      }
    }
    // Runs after slab conversion, so a slab's full block can still be substituted. Only the first
    // matching branch applies.
    if (broken.getBlock() == Blocks.GRASS_BLOCK
        || broken.getBlock() == Blocks.MYCELIUM
        || broken.getBlock() == Blocks.PODZOL
        || broken.getBlock() == Blocks.DIRT_PATH) {
      broken = Blocks.DIRT.defaultBlockState();
    } else if (broken.is(ConventionalBlockTags.ORES_IN_GROUND_DEEPSLATE)) {
      broken = Blocks.DEEPSLATE.defaultBlockState();
    } else if (broken.is(BlockTags.NYLIUM)) {
      broken = Blocks.NETHERRACK.defaultBlockState();
    } else if (broken.is(ConventionalBlockTags.ORES_IN_GROUND_NETHERRACK)) {
      broken = Blocks.NETHERRACK.defaultBlockState();
    } else if (broken.is(ConventionalBlockTags.ORES_IN_GROUND_STONE)) {
      broken = Blocks.STONE.defaultBlockState();
    } else if (broken.is(ConventionalBlockTags.RED_SANDS)) {
      broken = Blocks.RED_SANDSTONE.defaultBlockState();
    } else if (broken.is(ConventionalBlockTags.COLORLESS_SANDS)) {
      broken = Blocks.SANDSTONE.defaultBlockState();
    } else if (broken.getBlock() == Blocks.SOUL_SAND) {
      broken = Blocks.SOUL_SOIL.defaultBlockState();
    }
    return broken;
  }
}
