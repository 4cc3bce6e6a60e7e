/*
 * Holds the options for a terrain particle that carries a block state along with a yaw, scale,
 * drag and duration. It extends ShapedParticleData and fixes the parent's rotation to Euler angles
 * with only yaw set, passing constant 1.0 values and two fixed flags. terrainCodec stores the
 * fields by name and handles the block state through BlockState.CODEC. terrainStreamCodec sends
 * four floats followed by the block state's id in Block.BLOCK_STATE_REGISTRY. Neither codec
 * carries components, so decoded instances always get an empty component array.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainParticleData extends ShapedParticleData {

    private final BlockState state;

    public TerrainParticleData(ParticleType<? extends TerrainParticleData> type, double yaw, double scale, double drag, double duration, BlockState blockState) {
        // Passes an empty component array rather than null.
        this(type, yaw, scale, drag, duration, blockState, new ParticleComponent[0]);
    }

    public TerrainParticleData(ParticleType<? extends TerrainParticleData> type, double yaw, double scale, double drag, double duration, BlockState blockState,
                               ParticleComponent[] components) {
        // The yaw is narrowed to float, and pitch and roll are always zero.
        super(type, new ParticleRotation.EulerAngles((float) yaw, 0.0f, 0.0f),
                scale, 1.0, 1.0, 1.0, 1.0, drag, duration, false, true, components);
        this.state = blockState;
    }

    public BlockState getState() {
        return state;
    }

    /**
     * Reads the yaw back out of the rotation, falling back to 0.0 if the rotation is not
     * EulerAngles.
     */
    public double getAngle() {
        return getRotation() instanceof ParticleRotation.EulerAngles euler ? euler.yaw : 0.0;
    }

    public static MapCodec<TerrainParticleData> terrainCodec(ParticleType<TerrainParticleData> particleTypeIn){
        // The field order differs from the constructor's, so the lambda moves angle into the yaw
        // position. Components are neither stored nor restored.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("scale").forGetter(ShapedParticleData::getScale),
                Codec.DOUBLE.fieldOf("drag").forGetter(ShapedParticleData::getAirDrag),
                Codec.DOUBLE.fieldOf("duration").forGetter(ShapedParticleData::getDuration),
                Codec.DOUBLE.fieldOf("angle").forGetter(TerrainParticleData::getAngle),
                BlockState.CODEC.fieldOf("state").forGetter(TerrainParticleData::getState)
        ).apply(instance, (scale, drag, duration, angle, state) -> new TerrainParticleData(particleTypeIn, angle, scale, drag, duration, state)));
    }


    public static StreamCodec<RegistryFriendlyByteBuf, TerrainParticleData> terrainStreamCodec(ParticleType<TerrainParticleData> particleTypeIn){
        // Encodes a block state as its numeric id in Block.BLOCK_STATE_REGISTRY, so both ends must
        // share the same id mapping.
        StreamCodec<ByteBuf, BlockState> registryCodec = ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY);
        return StreamCodec.of((buffer, terrainParticleData) -> {
            // The doubles are narrowed to float on the wire, so precision is lost. For example, a
            // drag of 0.1 comes back as about 0.10000000149. The write order is drag, scale,
            // angle, duration, then the state.
            buffer.writeFloat((float) terrainParticleData.getAirDrag());
            buffer.writeFloat((float) terrainParticleData.getScale());
            buffer.writeFloat((float) terrainParticleData.getAngle());
            buffer.writeFloat((float) terrainParticleData.getDuration());
            registryCodec.encode(buffer, terrainParticleData.state);

        }, buffer -> {
            // The reads follow the exact write order. Reordering either side would misassign the
            // floats without any error.
            double drag = buffer.readFloat();
            double scale = buffer.readFloat();
            double angle = buffer.readFloat();
            double duration = buffer.readFloat();
            BlockState state = registryCodec.decode(buffer);
            return new TerrainParticleData(particleTypeIn, angle, scale, drag, duration, state);
        });
    }
}
