/*
 * Raked sand is a falling sand block with a six-valued shape that draws straight or cornered rake
 * lines joining adjacent raked sand. Placement first picks a straight shape from the player's
 * facing. onPlace then runs Layout on the server, which checks the four horizontal neighbours,
 * writes a shape and bends linked neighbours toward it. Rotation and mirroring remap the shapes,
 * and a tick drops unsupported blocks as ordinary sand.
 */
package com.selvitec.creature.structure.monastery.sand;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RakedSand extends SandBlock {
	/**
	 * Each corner value names the two sides its line leaves through, as listed in
	 * Layout.updateConnections.
	 */
	public static final EnumProperty<RakedSand.Pattern> SHAPE = EnumProperty.create("shape",
			RakedSand.Pattern.class);

	public RakedSand(ColorRGBA color, BlockBehaviour.Properties settings) {
		super(color, settings);

		this.registerDefaultState(this.stateDefinition.any().setValue(SHAPE, Pattern.NORTH_SOUTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(SHAPE);
	}

	@Override
	protected void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
		// Falls only when the space below is free and the block is not under the world's minimum
		// height. The falling entity carries plain sand's default state, so either variant lands
		// as ordinary sand.
		if (isFree(world.getBlockState(pos.below())) && pos.getY() >= world.getMinY()) {
			FallingBlockEntity fallingBlockEntity = FallingBlockEntity.fall(world, pos,
					Blocks.SAND.defaultBlockState());
			falling(fallingBlockEntity);
		}
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Facing east or west gives EAST_WEST and any other facing gives NORTH_SOUTH; Layout may
		// change this once onPlace runs.
		return this.shapeFor(context.getHorizontalDirection());
	}

	public BlockState shapeFor(Direction direction) {
		boolean eastWest = direction == Direction.EAST || direction == Direction.WEST;
		return this.defaultBlockState().setValue(SHAPE, eastWest ? Pattern.EAST_WEST : Pattern.NORTH_SOUTH);
	}

	@Override
	protected void onPlace(BlockState state, Level world, BlockPos pos, BlockState oldState, boolean notify) {
		// oldState is the same block when only the shape changed, as with Layout's own setBlock
		// calls. So layout runs only when raked sand replaces another block, and it does not
		// restart itself.
		if (!oldState.is(state.getBlock())) {
			this.updateState(state, world, pos, notify);
		}

		// Every placement, shape changes included, schedules the support check in tick.
		world.scheduleTick(pos, this, this.getDelayAfterPlace());
	}

	/**
	 * Always forces the layout, so the state is written and neighbours are visited even if the
	 * shape is unchanged.
	 */
	public void updateState(BlockState state, Level world, BlockPos pos, boolean notify) {	
		this.updateDir(world, pos, state, true);
	}

	private void updateDir(Level level, BlockPos pos, BlockState state, boolean changing) {
		// Layout reads and writes the world, so it runs server-side only.
		if (level.isClientSide()) {
			return;
		}
		
		Pattern shape = state.getValue(SHAPE);
		Layout patternBuilder = new Layout(level, pos, state);
		patternBuilder.place(level.hasNeighborSignal(pos), changing, shape);
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rotation) {
		Pattern shape = state.getValue(SHAPE);

		// Half turns swap opposite corners and leave straight lines as they are. Quarter turns
		// move each corner one step and swap the two straight shapes, e.g. clockwise SOUTH_EAST
		// becomes SOUTH_WEST.
		return switch (rotation) {
			case CLOCKWISE_180 -> state.setValue(SHAPE,
					turn(shape, Pattern.NORTH_WEST, Pattern.NORTH_EAST, Pattern.SOUTH_EAST, Pattern.SOUTH_WEST));
			case COUNTERCLOCKWISE_90 -> state.setValue(SHAPE,
					quarter(shape, Pattern.NORTH_EAST, Pattern.SOUTH_EAST, Pattern.SOUTH_WEST, Pattern.NORTH_WEST));
			case CLOCKWISE_90 -> state.setValue(SHAPE,
					quarter(shape, Pattern.SOUTH_WEST, Pattern.NORTH_WEST, Pattern.NORTH_EAST, Pattern.SOUTH_EAST));
			default -> state;
		};
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirror) {
		Pattern shape = state.getValue(SHAPE);

		// LEFT_RIGHT swaps north and south in corners and FRONT_BACK swaps east and west. Straight
		// lines read the same after either flip and go to the inherited mirror.
		if (mirror == Mirror.LEFT_RIGHT) {
			return switch (shape) {
			case NORTH_EAST -> state.setValue(SHAPE, Pattern.SOUTH_EAST);
			case NORTH_WEST -> state.setValue(SHAPE, Pattern.SOUTH_WEST);
			case SOUTH_EAST -> state.setValue(SHAPE, Pattern.NORTH_EAST);
			case SOUTH_WEST -> state.setValue(SHAPE, Pattern.NORTH_WEST);
			default -> super.mirror(state, mirror);
			};
		} else if (mirror == Mirror.FRONT_BACK) {
			return switch (shape) {
			case NORTH_EAST -> state.setValue(SHAPE, Pattern.NORTH_WEST);
			case NORTH_WEST -> state.setValue(SHAPE, Pattern.NORTH_EAST);
			case SOUTH_EAST -> state.setValue(SHAPE, Pattern.SOUTH_WEST);
			case SOUTH_WEST -> state.setValue(SHAPE, Pattern.SOUTH_EAST);
			default -> super.mirror(state, mirror);
			};
		} else {
			return super.mirror(state, mirror);
		}
	}

	private static RakedSand.Pattern turn(Pattern shape, Pattern southEastTo, Pattern southWestTo, Pattern northWestTo, Pattern northEastTo) {
		return switch (shape) {
		case SOUTH_EAST -> southEastTo;
		case SOUTH_WEST -> southWestTo;
		case NORTH_WEST -> northWestTo;
		case NORTH_EAST -> northEastTo;
		default -> shape;
		};
	}

	/**
	 * Unlike turn, every value is mapped here: a quarter turn swaps NORTH_SOUTH and EAST_WEST.
	 */
	private static RakedSand.Pattern quarter(Pattern shape, Pattern southEastTo, Pattern southWestTo, Pattern northWestTo, Pattern northEastTo) {
		return switch (shape) {
		case SOUTH_WEST -> southWestTo;
		case NORTH_WEST -> northWestTo;
		case NORTH_EAST -> northEastTo;
		case SOUTH_EAST -> southEastTo;
		case NORTH_SOUTH -> Pattern.EAST_WEST;
		case EAST_WEST -> Pattern.NORTH_SOUTH;
		};
	}

	public static enum Pattern implements StringRepresentable {
		NORTH_SOUTH("north_south"), EAST_WEST("east_west"), SOUTH_EAST("south_east"),
		SOUTH_WEST("south_west"), NORTH_WEST("north_west"), NORTH_EAST("north_east");

		private final String name;

		private Pattern(String name) {
			this.name = name;
		}

		public String getSerializedName() {
			return this.name;
		}
	}

	/**
	 * Working view of one position: its state and the neighbour positions its shape links to. A
	 * fresh Layout is made for each position examined, and only place and connectTo write to the
	 * world.
	 */
	private static final class Layout {

		private final Level level;
		private final BlockPos pos;
		private final RakedSand block;
		private BlockState state;
		private final List<BlockPos> connections = new ArrayList<>();

		Layout(Level world, BlockPos blockPos, BlockState blockState) {
			this.level = world;
			this.pos = blockPos;
			this.state = blockState;
			this.block = (RakedSand) blockState.getBlock();

			this.updateConnections(blockState.getValue(SHAPE));
		}

		private void updateConnections(Pattern type) {
			this.connections.clear();
			switch (type) {
			case NORTH_SOUTH -> {
				this.connections.add(this.pos.north());
				this.connections.add(this.pos.south());
			}
			case EAST_WEST -> {
				this.connections.add(this.pos.west());
				this.connections.add(this.pos.east());
			}
			case SOUTH_EAST -> {
				this.connections.add(this.pos.east());
				this.connections.add(this.pos.south());
			}
			case SOUTH_WEST -> {
				this.connections.add(this.pos.west());
				this.connections.add(this.pos.south());
			}
			case NORTH_WEST -> {
				this.connections.add(this.pos.west());
				this.connections.add(this.pos.north());
			}
			case NORTH_EAST -> {
				this.connections.add(this.pos.east());
				this.connections.add(this.pos.north());
			}
			}
		}

		/**
		 * Keeps a link only if raked sand is there and links back. Removing an entry shifts later
		 * ones down, so i steps back to recheck that index.
		 */
		private void removeSoftConnections() {
			for (int i = 0; i < this.connections.size(); i++) {
				Layout patternBuilder = this.raked(this.connections.get(i));
				if (patternBuilder != null && patternBuilder.connectsTo(this)) {
					this.connections.set(i, patternBuilder.pos);
				} else {
					this.connections.remove(i--);
				}
			}
		}

		private Layout raked(BlockPos pos) {
			BlockState blockState = this.level.getBlockState(pos);
			return blockState.getBlock() instanceof RakedSand ? new Layout(this.level, pos, blockState) : null;
		}

		private boolean connectsTo(Layout builder) {
			return this.hasConnection(builder.pos);
		}

		/**
		 * Matches X and Z only, so height is ignored.
		 */
		private boolean hasConnection(BlockPos pos) {
			for (BlockPos blockPos : this.connections) {
				if (blockPos.getX() == pos.getX() && blockPos.getZ() == pos.getZ()) {
					return true;
				}
			}

			return false;
		}

		/**
		 * The neighbour drops links that are not returned before deciding whether it joins this
		 * block.
		 */
		private boolean hasNeighbour(BlockPos pos) {
			Layout patternBuilder = this.raked(pos);
			if (patternBuilder == null) {
				return false;
			} else {
				patternBuilder.removeSoftConnections();
				return patternBuilder.canConnectTo(this);
			}
		}

		private boolean canConnectTo(Layout builder) {
			// Called on the neighbour with the centre as builder. It accepts if it already links
			// to the centre or lacks exactly two confirmed links, and only when its shape differs
			// from the centre's, so equal shape values never join.
			return (this.connectsTo(builder) || this.connections.size() != 2)
					&& builder.state.getValue(SHAPE) != this.state.getValue(SHAPE);
		}

		void place(boolean isBlockPowered, boolean forceUpdate, RakedSand.Pattern currentShape) {
			BlockPos north = this.pos.north();
			BlockPos south = this.pos.south();
			BlockPos west = this.pos.west();
			BlockPos east = this.pos.east();
			boolean n = this.hasNeighbour(north);
			boolean s = this.hasNeighbour(south);
			boolean w = this.hasNeighbour(west);
			boolean e = this.hasNeighbour(east);
			RakedSand.Pattern type = null;
			boolean northOrSouth = n || s;
			boolean westOrEast = w || e;
			if (northOrSouth && !westOrEast) {
				type = Pattern.NORTH_SOUTH;
			}

			if (westOrEast && !northOrSouth) {
				type = Pattern.EAST_WEST;
			}
			boolean southEast = s && e;
			boolean southWest = s && w;
			boolean northWest = n && w;
			boolean northEast = n && e;

			if (southEast && !n && !w) {
				type = Pattern.SOUTH_EAST;
			}

			if (southWest && !n && !e) {
				type = Pattern.SOUTH_WEST;
			}

			if (northWest && !s && !e) {
				type = Pattern.NORTH_WEST;
			}

			if (northEast && !s && !w) {
				type = Pattern.NORTH_EAST;
			}

			// Reached with three or four sides set, or with none. With both axes the current shape
			// is kept unless a corner pair applies, and then the last matching if wins: north,
			// south and east gives NORTH_EAST when powered (SOUTH_EAST then NORTH_EAST) but
			// SOUTH_EAST when not.
			if (type == null) {
				if (northOrSouth && westOrEast) {
					type = currentShape;
				} else if (northOrSouth) {
					type = Pattern.NORTH_SOUTH;
				} else if (westOrEast) {
					type = Pattern.EAST_WEST;
				}

				if (isBlockPowered) {
					if (southEast) {
						type = Pattern.SOUTH_EAST;
					}

					if (southWest) {
						type = Pattern.SOUTH_WEST;
					}

					if (northEast) {
						type = Pattern.NORTH_EAST;
					}

					if (northWest) {
						type = Pattern.NORTH_WEST;
					}
				} else {
					if (northWest) {
						type = Pattern.NORTH_WEST;
					}

					if (northEast) {
						type = Pattern.NORTH_EAST;
					}

					if (southWest) {
						type = Pattern.SOUTH_WEST;
					}

					if (southEast) {
						type = Pattern.SOUTH_EAST;
					}
				}
			}

			// No joinable neighbour leaves the shape as it was.
			if (type == null) {
				type = currentShape;
			}

			this.updateConnections(type);
			this.state = this.state.setValue(SHAPE, type);
			// States are shared instances, so != is an identity check, and flag 3 updates
			// neighbours and clients. Only the positions the new shape links to are then bent
			// toward this block.
			if (forceUpdate || this.level.getBlockState(this.pos) != this.state) {
				this.level.setBlock(this.pos, this.state, 3);

				for (BlockPos connection : this.connections) {
					Layout patternBuilder = this.raked(connection);
					if (patternBuilder != null) {
						patternBuilder.removeSoftConnections();
						if (patternBuilder.canConnectTo(this)) {
							patternBuilder.connectTo(this);
						}
					}
				}
			}
		}

		/**
		 * Adds the link to the neighbour's surviving ones and reshapes from those alone, without
		 * passing the change further. Any north or south link gives NORTH_SOUTH, any west or east
		 * link overrides that to EAST_WEST, and an exact perpendicular pair gives its corner:
		 * surviving north plus new east gives NORTH_EAST.
		 */
		private void connectTo(Layout builder) {
			this.connections.add(builder.pos);
			BlockPos north = this.pos.north();
			BlockPos south = this.pos.south();
			BlockPos west = this.pos.west();
			BlockPos east = this.pos.east();
			boolean n = this.hasConnection(north);
			boolean s = this.hasConnection(south);
			boolean w = this.hasConnection(west);
			boolean e = this.hasConnection(east);
			RakedSand.Pattern type = null;

			if (n || s) {
				type = Pattern.NORTH_SOUTH;
			}

			if (w || e) {
				type = Pattern.EAST_WEST;
			}

			if (s && e && !w && !n) {
				type = Pattern.SOUTH_EAST;
			}

			if (s && w && !n && !e) {
				type = Pattern.SOUTH_WEST;
			}

			if (n && w && !s && !e) {
				type = Pattern.NORTH_WEST;
			}

			if (n && e && !s && !w) {
				type = Pattern.NORTH_EAST;
			}

			if (type == null) {
				type = Pattern.NORTH_SOUTH;
			}

			this.state = this.state.setValue(SHAPE, type);
			this.level.setBlock(this.pos, this.state, 3);
		}
	}
}
