/*
 * Builds a deterministic layout of axis-aligned boxes from a seed and the vertical range
 * minY..maxY, and stores nothing else. The ground is split into 40-block columns, and each column
 * gets hashed floor and top heights. Layers of 36 blocks stack below the floor and above the top,
 * and each layer may hold one large box. Small fragment boxes on a finer 14x12x14 grid fill the
 * space between, but a fragment is dropped when it would touch the ground band or a large box.
 * boxAt and isSolid answer point queries, forEachVoxel walks a box's blocks, and nearestTop looks
 * for a standable box top near a point.
 */
package com.selvitec.star.gravitia;

public final class GravitiaSpaceBox {
	public final int seed;
	public final int minY;
	public final int maxY;

	public GravitiaSpaceBox(int seed, int minY, int maxY) {
		this.seed = seed;
		this.minY = minY;
		this.maxY = maxY;
	}

	static final int CELL = 40;
	static final int FRAGMENT_X = 14;
	static final int FRAGMENT_Y = 12;
	static final int FRAGMENT_Z = 14;
	static final int LAYER = 36;
	private static final int GOLDEN = 0x9E3779B9;

	/**
	 * Folds the 64-bit world seed into 32 bits by xoring its halves, then mixes in the scrambled
	 * dimension id hash, so each dimension gets its own layout from the same world seed.
	 */
	public static int seedFor(long worldSeed, String dimensionId) {
		return scramble((int) (worldSeed ^ (worldSeed >>> 32)) ^ scramble(dimensionId.hashCode()));
	}

	/**
	 * Two rounds of xor-shift and multiply. All arithmetic wraps in 32 bits, so the result depends
	 * only on the input.
	 */
	public static int scramble(int value) {
		value = (value ^ (value >>> 16)) * 0x7FEB352D;
		value = (value ^ (value >>> 15)) * 0x846CA68B;
		return value ^ (value >>> 16);
	}

	/**
	 * Each coordinate gets its own multiplier before mixing. The salt keeps uses apart: 1 for box
	 * presence, 2 for fragments (which pass fragment coordinates here), and 3 for floor and top
	 * heights.
	 */
	private int cellHash(int cellX, int layer, int cellZ, int salt) {
		return scramble(
				seed + cellX * 0x8DA6B343 + layer * 0xD8163841 + cellZ * 0xCB1AB31F + salt * 0x2545F491);
	}

	/**
	 * For minY=-64 and maxY=320, the span is 384, centerY is 160, range is 20 and the jitter
	 * amplitude is 6. The floor therefore lands between 134 and 146. If maxY is below minY, the
	 * span clamps to 0 and range falls back to 4.
	 */
	private int cellFloor(int cellX, int cellZ) {
		int span = Math.max(this.maxY - this.minY, 0);
		int centerY = this.minY + span * 585 / 1000;
		int range = Math.max(4, span * 53 / 1000);
		int jitter = Integer.remainderUnsigned(cellHash(cellX, 0, cellZ, 3), 2 * (range * 3 / 10) + 1) - range * 3 / 10;
		return centerY - range + jitter;
	}

	/**
	 * Same formula as cellFloor, but the jitter comes from a rehash of the same cell hash. Floor
	 * and top therefore vary independently; with the numbers above, the top lies between 174 and
	 * 186.
	 */
	public int cellTop(int cellX, int cellZ) {
		int span = Math.max(this.maxY - this.minY, 0);
		int centerY = this.minY + span * 585 / 1000;
		int range = Math.max(4, span * 53 / 1000);
		int jitter = Integer.remainderUnsigned(scramble(cellHash(cellX, 0, cellZ, 3) + GOLDEN), 2 * (range * 3 / 10) + 1)
				- range * 3 / 10;
		return centerY + range + jitter;
	}

	/**
	 * floorDiv sends negative coordinates to the right cell, for example x=-1 to cell -1 rather
	 * than 0.
	 */
	public int groundY(int worldX, int worldZ) {
		return cellFloor(Math.floorDiv(worldX, CELL), Math.floorDiv(worldZ, CELL));
	}

	/**
	 * The probe height is below the floor, so the result is always negative, and it reaches down
	 * to at least the world bottom.
	 */
	public int lowestLayer(int cellX, int cellZ) {
		int underneath = cellFloor(cellX, cellZ);
		return layerIndexOf(cellX, cellZ, Math.min(this.minY, underneath - 1));
	}

	/**
	 * The probe height is at or above the top, so the result is never negative.
	 */
	public int highestLayer(int cellX, int cellZ) {
		return layerIndexOf(cellX, cellZ, Math.max(this.maxY, cellTop(cellX, cellZ)));
	}

	// Negative layers stack downward from the floor, non-negative ones upward from the top;
	// the gap between floor and top has no layer.
	private int layerIndexOf(int cellX, int cellZ, int y) {
		int floor = cellFloor(cellX, cellZ);
		if (y < floor) {
			// With floor 140, y=139 and y=104 both give layer -1, while y=103 gives -2.
			return -1 - Math.floorDiv(floor - 1 - y, LAYER);
		}
		int top = cellTop(cellX, cellZ);
		// Integer.MIN_VALUE marks heights inside the band between floor and top; callers such as
		// boxAt must check for it.
		return y >= top ? Math.floorDiv(y - top, LAYER) : Integer.MIN_VALUE;
	}

	/**
	 * Returns the lowest y of the layer, so layer -1 starts 36 blocks below the floor and layer 0
	 * starts at the top.
	 */
	private int layerBaseY(int cellX, int cellZ, int layer) {
		return layer < 0 ? cellFloor(cellX, cellZ) + layer * LAYER : cellTop(cellX, cellZ) + layer * LAYER;
	}

	public Box cellBox(int cellX, int layer, int cellZ) {
		// Layers -1 and 0 border the ground band and always get a box. Other layers keep one only
		// when the presence roll is below 55, about 55% of the time.
		boolean floor = layer == -1 || layer == 0;
		int presence = cellHash(cellX, layer, cellZ, 1);
		if (!floor && Integer.remainderUnsigned(presence, 100) >= 55) {
			return null;
		}

		// Each parameter hash is derived from the one before it, so one presence hash fixes the
		// whole box.
		int kind = scramble(presence + GOLDEN);
		int hashX = scramble(kind + GOLDEN);
		int hashZ = scramble(hashX + GOLDEN);
		int hashY = scramble(hashZ + GOLDEN);
		int hashOffsetX = scramble(hashY + GOLDEN);
		int hashOffsetZ = scramble(hashOffsetX + GOLDEN);
		int hashHeight = scramble(hashOffsetZ + GOLDEN);
		int hashMaterial = scramble(hashHeight + GOLDEN);
		int hashGround = scramble(hashMaterial + GOLDEN);

		int width;
		int depth;
		int height;
		int kindRoll = Integer.remainderUnsigned(kind, 100);
		// Rolls 0-9 give pillars 8-14 wide and 22-30 high. Rolls 10-24 give slabs 16-34 wide and
		// 2-4 high. All other rolls give boxes 10-32 wide and 6-30 high.
		if (kindRoll < 10) {
			width = 8 + Integer.remainderUnsigned(hashX, 7);
			depth = 8 + Integer.remainderUnsigned(hashZ, 7);
			height = 22 + Integer.remainderUnsigned(hashY, 9);
		} else if (kindRoll < 25) {
			width = 16 + Integer.remainderUnsigned(hashX, 19);
			depth = 16 + Integer.remainderUnsigned(hashZ, 19);
			height = 2 + Integer.remainderUnsigned(hashY, 3);
		} else {
			width = 10 + Integer.remainderUnsigned(hashX, 23);
			depth = 10 + Integer.remainderUnsigned(hashZ, 23);
			height = 6 + Integer.remainderUnsigned(hashY, 25);
		}

		// Keeps a 3-block margin inside the 40-block cell. The widest box is 34 = CELL-6, so the
		// remainder bound is never below 1. For a width of 34, minX is cellX*40+3 and the box ends
		// 3 blocks short of the next cell.
		int minX = cellX * CELL + 3 + Integer.remainderUnsigned(hashOffsetX, (CELL - 6) - width + 1);
		int minZ = cellZ * CELL + 3 + Integer.remainderUnsigned(hashOffsetZ, (CELL - 6) - depth + 1);
		int base = layerBaseY(cellX, cellZ, layer);
		// Heights stay at most 30 = LAYER-6, so the bound here is also at least 1.
		int minY = base + 3 + Integer.remainderUnsigned(hashHeight, (LAYER - 6) - height + 1);

		// In 60% of cases a floor-layer box is snapped to touch the band. For layer -1, minY
		// becomes floor-height, so the box ends exactly at the floor; for layer 0 it starts at the
		// top.
		if (floor && Integer.remainderUnsigned(hashGround, 100) < 60) {
			minY = layer < 0 ? base + LAYER - height : base;
		}

		// Returns null if clipping to the world range leaves nothing.
		return clipToWorld(minX, minY, minZ, minX + width, minY + height, minZ + depth, materialOf(hashMaterial));
	}

	public Box fragmentAt(int fragX, int fragY, int fragZ) {
		int hash = cellHash(fragX, fragY, fragZ, 2);
		// Only rolls below 22 produce a fragment. Sizes are 2-7 per axis with a 2-block margin
		// inside the fragment cell.
		if (Integer.remainderUnsigned(hash, 100) >= 22) {
			return null;
		}

		int hashX = scramble(hash + GOLDEN);
		int hashY = scramble(hashX + GOLDEN);
		int hashZ = scramble(hashY + GOLDEN);
		int hashOffX = scramble(hashZ + GOLDEN);
		int hashOffY = scramble(hashOffX + GOLDEN);
		int hashOffZ = scramble(hashOffY + GOLDEN);
		int hashMaterial = scramble(hashOffZ + GOLDEN);

		int sizeX = 2 + Integer.remainderUnsigned(hashX, 6);
		int sizeY = 2 + Integer.remainderUnsigned(hashY, 6);
		int sizeZ = 2 + Integer.remainderUnsigned(hashZ, 6);
		int minX = fragX * FRAGMENT_X + 2 + Integer.remainderUnsigned(hashOffX, (FRAGMENT_X - 4) - sizeX + 1);
		int minY = fragY * FRAGMENT_Y + 2 + Integer.remainderUnsigned(hashOffY, (FRAGMENT_Y - 4) - sizeY + 1);
		int minZ = fragZ * FRAGMENT_Z + 2 + Integer.remainderUnsigned(hashOffZ, (FRAGMENT_Z - 4) - sizeZ + 1);
		int maxX = minX + sizeX;
		int maxY = minY + sizeY;
		int maxZ = minZ + sizeZ;

		// A fragment is dropped if it would touch the ground band or any large box.
		for (int cellX = Math.floorDiv(minX - 1, CELL); cellX <= Math.floorDiv(maxX, CELL); cellX++) {
			for (int cellZ = Math.floorDiv(minZ - 1, CELL); cellZ <= Math.floorDiv(maxZ, CELL); cellZ++) {
				// The grown fragment overlaps the band [floor, top).
				if (maxY + 1 > cellFloor(cellX, cellZ) && minY - 1 < cellTop(cellX, cellZ)) {
					return null;
				}
				// Covers every layer that the grown fragment's heights can reach in this column.
				int from = layerIndexOf(cellX, cellZ, minY - 1);
				int to = layerIndexOf(cellX, cellZ, maxY);
				for (int layer = from; layer <= to; layer++) {
					Box area = cellBox(cellX, layer, cellZ);
					if (area != null && area.intersects(minX - 1, minY - 1, minZ - 1, maxX + 1, maxY + 1, maxZ + 1)) {
						return null;
					}
				}
			}
		}
		return clipToWorld(minX, minY, minZ, maxX, maxY, maxZ, materialOf(hashMaterial));
	}

	/**
	 * The world's maxY is an inclusive block, so the exclusive ceiling is maxY+1. Returns null
	 * when the box lies fully outside the range.
	 */
	private Box clipToWorld(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int material) {
		int floorY = Math.max(minY, this.minY);
		int ceilingY = Math.min(maxY, this.maxY + 1);
		return floorY >= ceilingY ? null : new Box(minX, floorY, minZ, maxX, ceilingY, maxZ, material);
	}

	/**
	 * The large box wins over a fragment. The fragment grid does not line up with cells, so its
	 * cell is found from the point separately.
	 */
	public Box boxAt(int x, int y, int z) {
		if (y < this.minY || y > this.maxY) {
			return null;
		}
		int cellX = Math.floorDiv(x, CELL);
		int cellZ = Math.floorDiv(z, CELL);
		int layer = layerIndexOf(cellX, cellZ, y);
		if (layer != Integer.MIN_VALUE) {
			Box area = cellBox(cellX, layer, cellZ);
			if (area != null && area.contains(x, y, z)) {
				return area;
			}
		}
		Box debris = fragmentAt(Math.floorDiv(x, FRAGMENT_X), Math.floorDiv(y, FRAGMENT_Y), Math.floorDiv(z, FRAGMENT_Z));
		return debris != null && debris.contains(x, y, z) ? debris : null;
	}

	public boolean isSolid(int x, int y, int z) {
		return boxAt(x, y, z) != null;
	}

	/**
	 * Clips x and z to the half-open region but not y, and visits blocks in y, z, x order. A null
	 * area does nothing.
	 */
	public static void forEachVoxel(Box area, int regionMinX, int regionMinZ, int regionMaxX, int regionMaxZ, VoxelSink sink) {
		if (area == null) {
			return;
		}
		int minX = Math.max(area.minX, regionMinX);
		int maxX = Math.min(area.maxX, regionMaxX);
		int minZ = Math.max(area.minZ, regionMinZ);
		int maxZ = Math.min(area.maxZ, regionMaxZ);
		for (int y = area.minY; y < area.maxY; y++) {
			for (int z = minZ; z < maxZ; z++) {
				for (int x = minX; x < maxX; x++) {
					sink.put(x, y, z, area);
				}
			}
		}
	}

	/**
	 * Scans every layer of every column within 48 blocks of the reference in x and z. Each
	 * candidate is a point on a box top, held away from the box edges. The box's maxY is the first
	 * block above it, and that block and the two above must not be solid. Vertical distance is
	 * weighted by 1.5. Returns {x, y, z} of the closest candidate, or null if none qualifies.
	 */
	public int[] nearestTop(double refX, double refY, double refZ) {
		int[] best = null;
		double bestDistance = Double.MAX_VALUE;
		int curX = (int) Math.floor(refX);
		int curZ = (int) Math.floor(refZ);
		int radius = CELL + 8;
		for (int cellX = Math.floorDiv(curX - radius, CELL); cellX <= Math.floorDiv(curX + radius, CELL); cellX++) {
			for (int cellZ = Math.floorDiv(curZ - radius, CELL); cellZ <= Math.floorDiv(curZ + radius, CELL); cellZ++) {
				for (int layer = lowestLayer(cellX, cellZ); layer <= highestLayer(cellX, cellZ); layer++) {
					Box area = cellBox(cellX, layer, cellZ);
					if (area == null) {
						continue;
					}
					int x = clampToInterior(curX, area.minX, area.maxX);
					int z = clampToInterior(curZ, area.minZ, area.maxZ);
					int top = area.maxY;
					// Tops within two blocks of the world's maxY are skipped.
					if (top > this.maxY - 2 || isSolid(x, top, z) || isSolid(x, top + 1, z) || isSolid(x, top + 2, z)) {
						continue;
					}
					double dx = x + 0.5 - refX;
					double dy = (top - refY) * 1.5;
					double dz = z + 0.5 - refZ;
					double distance = dx * dx + dy * dy + dz * dz;
					if (distance < bestDistance) {
						bestDistance = distance;
						best = new int[] { x, top, z };
					}
				}
			}
		}
		return best;
	}

	/**
	 * Rolls 0-84 give 0, rolls 85-96 give 1 and rolls 97-99 give 2.
	 */
	public static int materialOf(int hash) {
		int roll = Integer.remainderUnsigned(hash, 100);
		if (roll < 85) {
			return 0;
		}
		return roll < 97 ? 1 : 2;
	}

	/**
	 * Boxes are half-open, so max-1 is the last block. For boxes wider than 2 the result stays one
	 * block from each edge: min=10, max=20 gives 11..18, and a value of 5 becomes 11.
	 */
	public static int clampToInterior(int value, int min, int max) {
		int from = max - min > 2 ? min + 1 : min;
		int to = max - min > 2 ? max - 2 : max - 1;
		return Math.max(from, Math.min(to, value));
	}

	/**
	 * Half-open on every axis: min is inclusive and max is exclusive. material is a code returned
	 * by materialOf.
	 */
	public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int material) {

		public boolean contains(int x, int y, int z) {
			return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY && z >= this.minZ
					&& z < this.maxZ;
		}

		/**
		 * Comparisons are strict, so boxes that only share a face do not intersect. This is why
		 * fragmentAt grows the fragment by one block before testing.
		 */
		public boolean intersects(int otherMinX, int otherMinY, int otherMinZ, int otherMaxX, int otherMaxY,
				int otherMaxZ) {
			return otherMinX < this.maxX && otherMaxX > this.minX && otherMinY < this.maxY && otherMaxY > this.minY
					&& otherMinZ < this.maxZ && otherMaxZ > this.minZ;
		}
	}

	@FunctionalInterface
	public interface VoxelSink {

		void put(int x, int y, int z, Box area);
	}
}
