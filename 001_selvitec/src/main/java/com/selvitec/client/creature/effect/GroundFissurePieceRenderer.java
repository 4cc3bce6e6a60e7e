/*
 * Draws a ground crack decal for a GroundFissurePieceEntity. Each frame, extractRenderState picks
 * a growth texture and walks the blocks around the entity. For every solid full block with free
 * space above, it adds a quad on the top face clipped to a 4x4 square around the entity. Where the
 * block beside and below the support is also full, it adds a one-block strip hanging down that
 * edge. Vertices are packed into the render state as x, y, z, u, v floats relative to the entity,
 * and submit sends them as translucent black geometry tinted by the texture.
 */
package com.selvitec.client.creature.effect;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.effect.GroundFissurePieceEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GroundFissurePieceRenderer extends EntityRenderer<GroundFissurePieceEntity, GroundFissurePieceRenderer.State> {
	/**
	 * Six growth stages, indices 0 to 5, filled in by the static block below.
	 */
	private static final Identifier[] TEXTURES = new Identifier[6];
	private static final float ALPHA = 0.65f;
	/**
	 * The order matches the corner layout in addBlockDecal, so side i spans corners i-1 and i; for
	 * example, WEST joins corner 3 (minX, maxZ) and corner 0 (minX, minZ).
	 */
	private static final Direction[] SIDES = new Direction[]{Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH};

	static {
		for (int i = 0; i < TEXTURES.length; ++i) {
			TEXTURES[i] = SelvitecMaxMod.id("textures/entity/creature/ground_crack_" + i + ".png");
		}
	}

	public GroundFissurePieceRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	public static class State extends EntityRenderState {
		public Identifier texture = TEXTURES[5];
		/**
		 * Room for 64 vertices at five floats each; addVertex doubles the array when it runs out.
		 */
		public float[] vertices = new float[320];
		public int vertexCount;
		/**
		 * Scratch corners reused for every block, so building the decal allocates no per-block
		 * arrays.
		 */
		final float[] cornerX = new float[4];
		final float[] cornerZ = new float[4];
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	/**
	 * Ticks 0 to 4 map to textures 0 to 4, since (int)(5 * g / 5) is g; tick 5 and later stay on
	 * the fully grown texture 5.
	 */
	static Identifier textureFor(int growTick) {
		int fullGrownTick = 5;
		if (growTick < fullGrownTick) {
			return TEXTURES[(int)(5.0 * (double)growTick / (double)fullGrownTick)];
		}
		return TEXTURES[5];
	}

	@Override
	public void extractRenderState(GroundFissurePieceEntity entity, State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.texture = GroundFissurePieceRenderer.textureFor(entity.getGrowTick());
		// The vertex array is kept between frames; resetting only the count overwrites it from the
		// start.
		state.vertexCount = 0;
		float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
		double cos = Mth.cos((float)Math.toRadians(yaw));
		double sin = Mth.sin((float)Math.toRadians(yaw));
		// A corner of the rotated square; its larger absolute coordinate is the reach of the scan.
		// At yaw 0 that is 1, at yaw 45 it is about 1.414 (corner x -1.414, z 0).
		double corner0x = -cos - sin;
		double corner0z = -cos + sin;
		double extent = Math.max(Math.max(corner0x, -corner0x), Math.max(corner0z, -corner0z));
		double x = entity.getX();
		double y = entity.getY();
		double z = entity.getZ();
		// The scan covers one level above and one below the entity's block as well as its own.
		BlockPos min = BlockPos.containing(x - extent, y - 1.0, z - extent);
		BlockPos max = BlockPos.containing(x + extent, y + 1.0, z + extent);
		Level level = entity.level();
		// UV rotation uses the current yaw, while the scan extent above uses the interpolated one.
		float rotation = entity.getYRot();
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			// pos is the space the decal lies in; the block below it is the surface it is drawn
			// on.
			this.addBlockDecal(state, level, level.getBlockState(pos.below()), pos, x, y, z, rotation);
		}
	}

	private void addBlockDecal(State state, Level level, BlockState block, BlockPos pos, double ex, double ey, double ez, float rotation) {
		VoxelShape shape;

		// Skipped when the surface is invisible, not a full collision cube, covered by a full
		// block at pos, or has an empty shape.
		if (block.getRenderShape() == RenderShape.INVISIBLE
				|| !block.isCollisionShapeFullBlock(level, pos)
				|| level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)
				|| (shape = block.getShape(level, pos)).isEmpty()) {
			return;
		}
		double minX = -2.0;
		double minZ = -2.0;
		double maxX = 2.0;
		double maxZ = 2.0;
		AABB box = shape.bounds();
		float blockMinX = (float)pos.getX() + (float)(box.minX - ex);
		float blockMaxX = (float)pos.getX() + (float)(box.maxX - ex);
		// A full block's box starts at minY 0, so this is the support's top face lifted by 1/640
		// so the decal does not z-fight with the block.
		float decalY = (float)pos.getY() + (float)(box.minY - ey) + 0.0015625f;
		float blockMinZ = (float)pos.getZ() + (float)(box.minZ - ez);
		float blockMaxZ = (float)pos.getZ() + (float)(box.maxZ - ez);
		// Clamps the quad to the 4x4 square from -2 to 2 around the entity, which is also the area
		// the UV mapping spans.
		float clampedMinX = (float)Math.max(blockMinX, minX);
		float clampedMaxX = (float)Math.min(blockMaxX, maxX);
		float clampedMinZ = (float)Math.max(blockMinZ, minZ);
		float clampedMaxZ = (float)Math.min(blockMaxZ, maxZ);
		float[] cornerX = state.cornerX;
		float[] cornerZ = state.cornerZ;
		cornerX[0] = clampedMinX;
		cornerX[1] = clampedMaxX;
		cornerX[2] = clampedMaxX;
		cornerX[3] = clampedMinX;
		cornerZ[0] = clampedMinZ;
		cornerZ[1] = clampedMinZ;
		cornerZ[2] = clampedMaxZ;
		cornerZ[3] = clampedMaxZ;
		// The top quad uses its own x and z as UV input.
		for (int i = 0; i < 4; ++i) {
			GroundFissurePieceRenderer.addVertex(state, cornerX[i], decalY, cornerZ[i], rotation);
		}
		for (int i = 0; i < 4; ++i) {
			Direction direction = SIDES[i];
			// The block beside the support, one level lower still; only a full block there gets a
			// hanging strip on that side.
			BlockPos neighbor = pos.relative(direction).below(2);
			if (!level.getBlockState(neighbor).isCollisionShapeFullBlock(level, neighbor)) continue;
			int prev = i == 0 ? 3 : i - 1;
			// Nudges the strip 1/640 outward along the side's direction so it does not z-fight
			// with the block face.
			float ox = (float)direction.getStepX() * 0.0015625f;
			float oz = (float)direction.getStepZ() * 0.0015625f;
			// Both the top and bottom of the strip reuse the UV of the top edge's corners, so the
			// crack pattern continues straight down the side.
			GroundFissurePieceRenderer.addVertex(state, cornerX[prev] + ox, decalY, cornerZ[prev] + oz, cornerX[prev], cornerZ[prev], rotation);
			GroundFissurePieceRenderer.addVertex(state, cornerX[i] + ox, decalY, cornerZ[i] + oz, cornerX[i], cornerZ[i], rotation);
			GroundFissurePieceRenderer.addVertex(state, cornerX[i] + ox, decalY - 1.0f, cornerZ[i] + oz, cornerX[i], cornerZ[i], rotation);
			GroundFissurePieceRenderer.addVertex(state, cornerX[prev] + ox, decalY - 1.0f, cornerZ[prev] + oz, cornerX[prev], cornerZ[prev], rotation);
		}
	}

	private static void addVertex(State state, float x, float y, float z, float rotation) {
		GroundFissurePieceRenderer.addVertex(state, x, y, z, x, z, rotation);
	}

	private static void addVertex(State state, float x, float y, float z, float uvX, float uvZ, float rotation) {
		// Rotates the texture by the entity's yaw plus 180 degrees. Dividing by 4 and adding 0.5
		// maps -2 to 2 onto 0 to 1; at rotation 180 the angle is -360, so x = 2 gives u = 1.
		float angle = (float)(-Math.toRadians(rotation + 180.0f));
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		float rx = uvX * cos - uvZ * sin;
		float rz = uvX * sin + uvZ * cos;
		int at = state.vertexCount * 5;
		// Grows by doubling whenever the next five floats would not fit.
		if (at + 5 > state.vertices.length) {
			state.vertices = Arrays.copyOf(state.vertices, state.vertices.length * 2);
		}
		state.vertices[at] = x;
		state.vertices[at + 1] = y;
		state.vertices[at + 2] = z;
		state.vertices[at + 3] = rx / 4.0f + 0.5f;
		state.vertices[at + 4] = rz / 4.0f + 0.5f;
		state.vertexCount++;
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		// Nothing is submitted when no block qualified.
		if (state.vertexCount > 0) {
			final int light = state.lightCoords;
			// addBlockDecal always adds vertices in fours, so each run of four consecutive
			// vertices forms one quad.
			collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(state.texture), (pose, buffer) -> {
				float[] v = state.vertices;
				int n = state.vertexCount;
				for (int i = 0; i < n; ++i) {
					int at = i * 5;
					GroundFissurePieceRenderer.vertex(buffer, pose, v[at], v[at + 1], v[at + 2], v[at + 3], v[at + 4], light);
				}
			});
		}
		super.submit(state, poseStack, collector, camera);
	}

	private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int light) {
		// Black at 0.65 alpha darkens the ground through the texture; the normal always points up.
		buffer.addVertex(pose, x, y, z).setColor(0.0f, 0.0f, 0.0f, ALPHA).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0.0f, 1.0f, 0.0f);
	}
}
