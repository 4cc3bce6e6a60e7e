/*
 * Registers two data component types for recipe-side data when the class is loaded. One holds an
 * AnvilCraftingRecipe and one holds BrokenBlade data, and both are persisted and synchronized over
 * the network. Calling init() loads the class, which runs the static registration, so init() has
 * to run before code looks these components up. BrokenBlade pairs a stack with an optional model
 * and texture and supplies one codec for saved data and one for the network.
 */
package com.selvitec.blade.state;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.event.AnvilCraftingRecipe;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Recipe-side data components.
 */
public final class RecipeComponents {

	/** Component carrying an {@link AnvilCraftingRecipe}. */
	public static final DataComponentType<AnvilCraftingRecipe> REQUIRED_BLADE = Registry.register(
			BuiltInRegistries.DATA_COMPONENT_TYPE, SelvitecMaxMod.id("required_blade"),
			DataComponentType.<AnvilCraftingRecipe>builder().persistent(AnvilCraftingRecipe.CODEC)
					.networkSynchronized(AnvilCraftingRecipe.STREAM_CODEC).build());

	/** Component carrying {@link BrokenBlade} data. */
	public static final DataComponentType<BrokenBlade> BROKEN_BLADE = Registry.register(
			BuiltInRegistries.DATA_COMPONENT_TYPE, SelvitecMaxMod.id("broken_blade"),
			DataComponentType.<BrokenBlade>builder().persistent(BrokenBlade.CODEC)
					.networkSynchronized(BrokenBlade.STREAM_CODEC).build());

	/**
	 * Not instantiable; the class only exposes static components.
	 */
	private RecipeComponents() {
	}

	/** Loads this class so its static components get registered. */
	public static void init() {
	}

	/**
	 * A blade stack with optional model and texture identifiers.
	 */
	public record BrokenBlade(
			ItemStack blade,
			Optional<Identifier> model,
			Optional<Identifier> texture) {

		/**
		 * "blade" is a required field. "model" and "texture" are optional, and an absent field
		 * decodes to an empty Optional.
		 */
		public static final Codec<BrokenBlade> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(
						ItemStack.CODEC.fieldOf("blade").forGetter(BrokenBlade::blade),
						Identifier.CODEC.optionalFieldOf("model").forGetter(BrokenBlade::model),
						Identifier.CODEC.optionalFieldOf("texture").forGetter(BrokenBlade::texture))
				.apply(instance, BrokenBlade::new));

		/**
		 * The decoder reads the blade, then the model, then the texture, exactly as the encoder
		 * writes them. Changing either side alone misaligns every later field.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, BrokenBlade> STREAM_CODEC = StreamCodec.of(
				(buf, b) -> {
					ItemStack.STREAM_CODEC.encode(buf, b.blade());
					// The optional codec writes a presence flag before the value, so an empty
					// model still takes up space in the buffer.
					ByteBufCodecs.optional(Identifier.STREAM_CODEC).encode(buf, b.model());
					ByteBufCodecs.optional(Identifier.STREAM_CODEC).encode(buf, b.texture());
				},
				buf -> new BrokenBlade(
						ItemStack.STREAM_CODEC.decode(buf),
						ByteBufCodecs.optional(Identifier.STREAM_CODEC).decode(buf),
						ByteBufCodecs.optional(Identifier.STREAM_CODEC).decode(buf)));

	}

}
