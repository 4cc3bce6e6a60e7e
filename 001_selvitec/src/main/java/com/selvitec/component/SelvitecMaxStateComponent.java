package com.selvitec.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Selvitec's stack data component, persisted and synchronized to clients.
 *
 * <p>{@code predator_vision_radius} must lie within {@code [0.0, 256.0]}; {@code NaN} and infinities are
 * rejected. Decoding an out-of-range value fails instead of producing an invalid instance.</p>
 *
 * @param isMaxOverdrive        whether the MAX form is engaged on this stack
 * @param predatorVisionRadius  predator-vision radius, within [0, 256]
 * @param sovereignSignatureHash 64-bit signature hash
 */
public record SelvitecMaxStateComponent(boolean isMaxOverdrive, float predatorVisionRadius, long sovereignSignatureHash) {
	/** The maximum accepted predator-vision radius, inclusive. */
	public static final float MAX_PREDATOR_VISION_RADIUS = 256.0F;

	/** Default state: not overdriven, zero radius, zero signature. */
	public static final SelvitecMaxStateComponent DEFAULT = new SelvitecMaxStateComponent(false, 0.0F, 0L);

	/**
	 * NaN fails both comparisons and the infinities fall outside the bounds, so all three are
	 * rejected without a separate finiteness check.
	 */
	public static boolean isValidRadius(float radius) {
		return radius >= 0.0F && radius <= MAX_PREDATOR_VISION_RADIUS;
	}

	/**
	 * Rejects an out-of-range radius and canonicalizes signed zero so {@code -0.0F} and {@code +0.0F} give
	 * equal records.
	 *
	 * @throws IllegalArgumentException if the radius is non-finite or outside {@code [0, 256]}
	 */
	public SelvitecMaxStateComponent {
		// This runs for every instance, DEFAULT and both codecs included; the codecs check first
		// so bad input surfaces as a decode error instead of this exception.
		if (!isValidRadius(predatorVisionRadius)) {
			throw new IllegalArgumentException(
					"predatorVisionRadius must be finite and within 0..256.0, got " + predatorVisionRadius);
		}

		predatorVisionRadius = predatorVisionRadius + 0.0F; // collapses -0.0F onto +0.0F
	}

	// Reports an out-of-range radius as an error result instead of constructing the throwing record.
	private static final Codec<Float> RADIUS = Codec.FLOAT.validate((Float radius) -> isValidRadius(radius)
			? DataResult.success(radius)
			: DataResult.error(() -> "predator_vision_radius must be finite and within 0..256.0, got " + radius));

	/**
	 * Absent fields fall back to false, 0 and 0. Saved data is keyed by these names, so renaming
	 * one makes stored values read as the default.
	 */
	public static final Codec<SelvitecMaxStateComponent> CODEC = RecordCodecBuilder
			.create((RecordCodecBuilder.Instance<SelvitecMaxStateComponent> instance) -> instance
			.group(
					Codec.BOOL.optionalFieldOf("max_overdrive", false)
							.forGetter(SelvitecMaxStateComponent::isMaxOverdrive),
					RADIUS.optionalFieldOf("predator_vision_radius", 0.0F)
							.forGetter(SelvitecMaxStateComponent::predatorVisionRadius),
					Codec.LONG.optionalFieldOf("sovereign_signature_hash", 0L)
							.forGetter(SelvitecMaxStateComponent::sovereignSignatureHash))
			.apply(instance, SelvitecMaxStateComponent::new));

	// The factory re-validates the radius, so an invalid wire value raises DecoderException.
	public static final StreamCodec<ByteBuf, SelvitecMaxStateComponent> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL,
			SelvitecMaxStateComponent::isMaxOverdrive,
			ByteBufCodecs.FLOAT,
			SelvitecMaxStateComponent::predatorVisionRadius,
			ByteBufCodecs.LONG,
			SelvitecMaxStateComponent::sovereignSignatureHash,
			SelvitecMaxStateComponent::received);

	/**
	 * Arguments arrive in the composite's wire order, boolean then float then long, which both
	 * ends must share.
	 */
	private static SelvitecMaxStateComponent received(boolean isMaxOverdrive, float predatorVisionRadius,
			long sovereignSignatureHash) {
		// Checked here so a bad wire value fails as a DecoderException, a decoding error, before
		// the constructor would throw IllegalArgumentException.
		if (!isValidRadius(predatorVisionRadius)) {
			throw new DecoderException(
					"selvitec:max_state carries an invalid predator_vision_radius: " + predatorVisionRadius);
		}

		return new SelvitecMaxStateComponent(isMaxOverdrive, predatorVisionRadius, sovereignSignatureHash);
	}
}
