package com.selvitec.creature.frozen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/**
 * The posture an entity had at the moment it froze.
 *
 * @param yaw entity yaw
 * @param pitch entity pitch
 * @param headYaw head yaw
 * @param bodyYaw body yaw
 * @param swing swing animation progress
 * @param walkSpeed walk animation speed
 * @param walkPos walk animation position
 */
public record FrozenPose(
    float yaw, float pitch, float headYaw, float bodyYaw,
    float swing, float walkSpeed, float walkPos) {

    /**
     * These field names are the saved format; renaming one stops existing saves from loading.
     */
    public static final Codec<FrozenPose> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.FLOAT.fieldOf("yaw").forGetter(FrozenPose::yaw),
        Codec.FLOAT.fieldOf("pitch").forGetter(FrozenPose::pitch),
        Codec.FLOAT.fieldOf("head_yaw").forGetter(FrozenPose::headYaw),
        Codec.FLOAT.fieldOf("body_yaw").forGetter(FrozenPose::bodyYaw),
        Codec.FLOAT.fieldOf("swing").forGetter(FrozenPose::swing),
        Codec.FLOAT.fieldOf("walk_speed").forGetter(FrozenPose::walkSpeed),
        Codec.FLOAT.fieldOf("walk_pos").forGetter(FrozenPose::walkPos)
    ).apply(i, FrozenPose::new));

    /**
     * Write and read order must match: seven floats, 28 bytes. Java evaluates constructor
     * arguments left to right, so the reads line up with the writes.
     */
    public static final StreamCodec<ByteBuf, FrozenPose> STREAM_CODEC = StreamCodec.of((b, p) -> {
        b.writeFloat(p.yaw); b.writeFloat(p.pitch); b.writeFloat(p.headYaw); b.writeFloat(p.bodyYaw);
        b.writeFloat(p.swing); b.writeFloat(p.walkSpeed); b.writeFloat(p.walkPos);
    }, payload -> new FrozenPose(payload.readFloat(), payload.readFloat(), payload.readFloat(),
        payload.readFloat(), payload.readFloat(), payload.readFloat(), payload.readFloat()));
}
