package com.selvitec.star;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Pure {@link BlockState} mappings used by the Tesseract: the registered (non-fluid, non-falling) form of
 * a state, and the shapes a state can be turned into.
 */
public final class TesseractStates {
    private TesseractStates() {}

    /**
     * The registered state of {@code state}: a fluid block without a waterlogged property becomes a magma
     * block if it is lava, packed ice otherwise; waterlogging is stripped. Falling blocks are replaced:
     * <ul>
     *   <li>sand → sandstone, red sand → red sandstone</li>
     *   <li>gravel → andesite</li>
     *   <li>concrete powder → the matching concrete, or tuff if there is none</li>
     *   <li>pointed dripstone → dripstone block</li>
     *   <li>an anvil → iron block; every other falling block → tuff</li>
     * </ul>
     * The dragon egg is kept as it is.
     */
    public static BlockState registry(BlockState state) {
        // Fluids are resolved first so the falling-block checks below see the stripped or replaced
        // block. A waterlogged pointed dripstone, for example, loses its water and then still
        // becomes a dripstone block.
        BlockState s = state;
        if (!s.getFluidState().isEmpty()) {
            // Waterloggable blocks lose their water; other fluid blocks become magma (lava) or packed ice
            s = s.hasProperty(BlockStateProperties.WATERLOGGED)
                    ? s.setValue(BlockStateProperties.WATERLOGGED, false)
                    : (s.getFluidState().is(FluidTags.LAVA)
                            ? Blocks.MAGMA_BLOCK.defaultBlockState()
                            : Blocks.PACKED_ICE.defaultBlockState());
        }
        Block block = s.getBlock();
        // Every replacement below is a default state, so the properties of the input state are
        // dropped.
        if (block == Blocks.SAND) {
            return Blocks.SANDSTONE.defaultBlockState();
        }
        if (block == Blocks.RED_SAND) {
            return Blocks.RED_SANDSTONE.defaultBlockState();
        }
        if (block == Blocks.GRAVEL) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        if (block == Blocks.POINTED_DRIPSTONE) {
            return Blocks.DRIPSTONE_BLOCK.defaultBlockState();
        }
        if (block instanceof ConcretePowderBlock) {
            // Example: minecraft:red_concrete_powder maps to minecraft:red_concrete. The namespace
            // is kept, so the powder maps only to a concrete in its own namespace.
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            Identifier concrete = Identifier.fromNamespaceAndPath(id.getNamespace(),
                    id.getPath().replace("_concrete_powder", "_concrete"));
            return BuiltInRegistries.BLOCK.containsKey(concrete)
                    ? BuiltInRegistries.BLOCK.getValue(concrete).defaultBlockState()
                    : Blocks.TUFF.defaultBlockState();
        }
        // Anvils and concrete powders are falling blocks too, so these checks must stay above the
        // generic tuff fallback.
        if (s.is(BlockTags.ANVIL)) {
            return Blocks.IRON_BLOCK.defaultBlockState();
        }
        // The dragon egg is also a falling block, hence its explicit exclusion.
        if (block instanceof FallingBlock && block != Blocks.DRAGON_EGG) {
            return Blocks.TUFF.defaultBlockState();
        }
        return s;
    }

    /** The state turned upside down: mirrored left-right, with half and slab type swapped. */
    public static BlockState flipVertical(BlockState state) {
        // Mirroring alone keeps a top half on top; the HALF and SLAB_TYPE swaps below give the
        // vertical flip.
        BlockState s = state.mirror(Mirror.LEFT_RIGHT);
        if (s.hasProperty(BlockStateProperties.HALF)) {
            s = s.setValue(BlockStateProperties.HALF,
                    s.getValue(BlockStateProperties.HALF) == Half.TOP ? Half.BOTTOM : Half.TOP);
        }
        if (s.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            SlabType type = s.getValue(BlockStateProperties.SLAB_TYPE);
            // A double slab keeps its type.
            if (type == SlabType.TOP) {
                s = s.setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
            } else if (type == SlabType.BOTTOM) {
                s = s.setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP);
            }
        }
        // Vertical facings are reversed
        if (s.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = s.getValue(BlockStateProperties.FACING);
            // Only UP and DOWN change here; horizontal facings keep the result of the mirror
            // above.
            if (facing.getAxis() == Direction.Axis.Y) {
                s = s.setValue(BlockStateProperties.FACING, facing.getOpposite());
            }
        }
        return s;
    }

    /** The state on its side: Y and Z axes swapped, and up/down facings swapped with north/south. */
    public static BlockState onSide(BlockState state) {
        BlockState s = state;
        // Axis X is left unchanged, matching EAST and WEST being fixed below.
        if (s.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis axis = s.getValue(BlockStateProperties.AXIS);
            if (axis == Direction.Axis.Y) {
                s = s.setValue(BlockStateProperties.AXIS, Direction.Axis.Z);
            } else if (axis == Direction.Axis.Z) {
                s = s.setValue(BlockStateProperties.AXIS, Direction.Axis.Y);
            }
        }
        if (s.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = s.getValue(BlockStateProperties.FACING);
            // A quarter turn about the X axis: UP→NORTH→DOWN→SOUTH→UP. Four applications restore
            // the facing.
            s = switch (facing) {
                case UP -> s.setValue(BlockStateProperties.FACING, Direction.NORTH);
                case NORTH -> s.setValue(BlockStateProperties.FACING, Direction.DOWN);
                case SOUTH -> s.setValue(BlockStateProperties.FACING, Direction.UP);
                case DOWN -> s.setValue(BlockStateProperties.FACING, Direction.SOUTH);
                default -> s;
            };
        }
        return s;
    }

    /**
     * The shape {@code kind} of {@code state}: 1 rotated clockwise, 2 flipped vertically, 3 on its side;
     * any other value leaves the state unchanged.
     */
    public static BlockState shaped(BlockState state, int kind) {
        return switch (kind) {
            // Only the clockwise quarter turn; applying kind 1 four times returns to the starting
            // rotation.
            case 1 -> state.rotate(Rotation.CLOCKWISE_90);
            case 2 -> flipVertical(state);
            case 3 -> onSide(state);
            default -> state;
        };
    }
}
