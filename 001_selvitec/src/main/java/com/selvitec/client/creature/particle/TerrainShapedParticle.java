package com.selvitec.client.creature.particle;

import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ParticleRotation;
import com.selvitec.creature.particle.TerrainParticleData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Camera-facing particle textured with a random quarter-sized region of a block's particle sprite,
 * tinted like vanilla terrain particles. Instances are pooled; draw them through
 * {@link TerrainParticleRenderer#TERRAIN_SHEET}.
 */
public class TerrainShapedParticle extends ShapedParticle {
    private static final ObjectPool<TerrainShapedParticle> TERRAIN_POOL = new ObjectPool<>();
    private static final ParticleRotation FACE_CAMERA = new ParticleRotation.FaceCamera(0f);

    private float uOffset;
    private float vOffset;

    protected TerrainShapedParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY,
            double motionZ, double scale, double drag, double duration, boolean canCollide, BlockState state,
            BlockPos pos, ParticleComponent[] components) {
        super(level, x, y, z, motionX, motionY, motionZ, FACE_CAMERA, scale, 1, 1, 1, 1, drag, duration, false,
                canCollide, components);
        paint(state, level, pos);
    }

    private void paint(BlockState state, ClientLevel level, BlockPos pos) {
        setSprite(Minecraft.getInstance().getModelManager()
                .getBlockStateModelSet().getParticleMaterial(state).sprite());
        // The tint scales a 0.6 grey per channel. For example, tint 0x7FB238 gives about 0.30,
        // 0.42 and 0.13.
        red = 0.6f;
        green = 0.6f;
        blue = 0.6f;
        BlockTintSource terrainTint = Minecraft.getInstance().getBlockColors().getTintSource(state, 0);

        if (terrainTint != null) {
            int tintArgb = terrainTint.colorAsTerrainParticle(state, level, pos);
            red *= (tintArgb >> 16 & 0xFF) / 255.0f;
            green *= (tintArgb >> 8 & 0xFF) / 255.0f;
            blue *= (tintArgb & 0xFF) / 255.0f;
        }
        // The previous colour starts equal to the new one, so a recycled particle keeps none of
        // its old colour.
        prevRed = red;
        prevGreen = green;
        prevBlue = blue;
        quadSize /= 2.0f;
        // Offsets lie in [0, 3), so the quarter-wide region from offset/4 to (offset+1)/4 stays
        // inside the sprite. For example, 2.5 gives 0.625 to 0.875.
        uOffset = random.nextFloat() * 3;
        vOffset = random.nextFloat() * 3;
    }

    /**
     * Creates a particle from {@code data}, recycling a pooled one from the same level when one is
     * available, then applies the colour from {@code data}. Returns null for air and moving pistons.
     */
    public static TerrainShapedParticle create(TerrainParticleData data, ClientLevel level, double posX, double posY,
            double posZ, double motionX, double motionY, double motionZ) {
        BlockState blockState = data.getState();
        if (blockState.isAir() || blockState.is(Blocks.MOVING_PISTON)) {
            return null;
        }

        // A pooled particle is reused only if it belongs to this level. Otherwise a new one is
        // built and the polled one is not kept.
        TerrainShapedParticle particle = TERRAIN_POOL.poll();
        if (particle != null && particle.drawnLevel() == level) {
            // The block containing the spawn position is used to look up the tint.
            particle.resetTerrain(posX, posY, posZ, motionX, motionY, motionZ, data.getScale(), data.getAirDrag(),
                    data.getDuration(), data.getCanCollide(), blockState, BlockPos.containing(posX, posY, posZ),
                    data.getComponents());
        } else {
            particle = new TerrainShapedParticle(level, posX, posY, posZ, motionX, motionY, motionZ, data.getScale(),
                    data.getAirDrag(), data.getDuration(), data.getCanCollide(), blockState,
                    BlockPos.containing(posX, posY, posZ),
                    data.getComponents());
            // Only freshly built particles are counted, not reused ones.
            TERRAIN_POOL.noteCreated();
        }
        // Applied after paint, so the colour from data is set last.
        particle.setColor((float) data.getRed(), (float) data.getGreen(), (float) data.getBlue());
        return particle;
    }

    /** Re-arms this particle in place, repainting it from {@code state}. */
    private void resetTerrain(double posX, double posY, double posZ, double motionX, double motionY, double motionZ,
            double scale, double drag, double duration, boolean canCollide, BlockState state, BlockPos pos,
            ParticleComponent[] components) {
        resetBase(posX, posY, posZ);
        setUp(motionX, motionY, motionZ, FACE_CAMERA, scale, 1, 1, 1, 1, drag, duration, false, canCollide,
                components);
        // A reused particle keeps its own level, which create has already matched.
        paint(state, drawnLevel(), pos);
    }

    /** Park this particle for the next spawn instead of letting it be collected. */
    @Override
    protected void returnToPool() {
        TERRAIN_POOL.recycle(this);
    }

    /** Fresh terrain particles ever created — recycled ones are not counted. */
    public static int terrainCreatedCount() {
        return TERRAIN_POOL.createdCount();
    }

    /** Drops every parked terrain particle. */
    public static void clearTerrainPool() {
        TERRAIN_POOL.clear();
    }

    @Override
    protected float getU0() {
        // U0 takes the upper bound and U1 the lower, so the region is sampled with U running right
        // to left.
        return sprite.getU((uOffset + 1) / 4);
    }

    @Override
    protected float getU1() {
        return sprite.getU(uOffset / 4);
    }

    @Override
    protected float getV0() {
        return sprite.getV(vOffset / 4);
    }

    @Override
    protected float getV1() {
        return sprite.getV((vOffset + 1) / 4);
    }
}
