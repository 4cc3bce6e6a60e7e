/*
 * Matches a crafting grid holding one door ingredient plus a run of identical block items, and
 * produces the configured result with the frame block's default state attached. `frame` does all
 * the matching: `matches` treats a non-null frame as a match, and `assemble` recomputes it and
 * stores it under `SelvitecDoors.DOOR_FRAME`. The map and stream codecs carry only the door
 * ingredient and the result template.
 */
package com.selvitec.door;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/// Mounts a door into a frame: exactly one door plus at least five block items
/// of one kind. The frame block's default state is stored on the result.
public class FramedDoorRecipe extends CustomRecipe {

	public static final int FRAME_BLOCKS = 5;

	public static final MapCodec<FramedDoorRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		Ingredient.CODEC.fieldOf("door").forGetter(FramedDoorRecipe::door),
		ItemStackTemplate.CODEC.fieldOf("result").forGetter(FramedDoorRecipe::result)
	).apply(i, FramedDoorRecipe::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, FramedDoorRecipe> STREAM_CODEC =
		StreamCodec.composite(
			Ingredient.CONTENTS_STREAM_CODEC, FramedDoorRecipe::door,
			ItemStackTemplate.STREAM_CODEC, FramedDoorRecipe::result,
			FramedDoorRecipe::new);
	public static final RecipeSerializer<FramedDoorRecipe> SERIALIZER =
		new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	private final Ingredient door;
	private final ItemStackTemplate result;

	public FramedDoorRecipe(Ingredient door, ItemStackTemplate result) {
		this.door = door;
		this.result = result;
	}

	public Ingredient door() {
		return this.door;
	}

	public ItemStackTemplate result() {
		return this.result;
	}

	/// The frame state for this grid, or null when it does not match.
	public BlockState frame(CraftingInput input) {
		boolean doorSeen = false;
		ItemStack frame = ItemStack.EMPTY;
		int frames = 0;
		for (int i = 0; i < input.size(); i++) {
			ItemStack stack = input.getItem(i);
			if (stack.isEmpty())
				continue;
			// The door test runs first, so a stack accepted by the door ingredient counts as the
			// door even when it is a block item; a second such stack rejects the grid.
			if (this.door.test(stack)) {
				if (doorSeen)
					return null;
				doorSeen = true;
			} else if (stack.getItem() instanceof BlockItem && (frame.isEmpty() || ItemStack.isSameItemSameComponents(frame, stack))) {
				frame = stack;
				// Counts occupied slots, not item counts, so five stone in a single slot counts as
				// one frame.
				frames++;
			} else {
				return null;
			}
		}
		// One door with five stone gives stone's default state; one door with four stone returns
		// null.
		if (!doorSeen || frames < FRAME_BLOCKS)
			return null;
		// The cast holds because five or more frame slots mean `frame` is a non-empty block item.
		// Only the default state is kept; the stack's components are not used.
		return ((BlockItem) frame.getItem()).getBlock().defaultBlockState();
	}

	@Override
	public boolean matches(CraftingInput input, net.minecraft.world.level.Level level) {
		return frame(input) != null;
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		BlockState frame = frame(input);
		if (frame == null)
			return ItemStack.EMPTY;
		// Each call builds a fresh stack from the template and then stamps the frame state onto
		// it.
		ItemStack out = this.result.create();
		out.set(SelvitecDoors.DOOR_FRAME, frame);
		return out;
	}

	public RecipeSerializer<FramedDoorRecipe> getSerializer() {
		return SERIALIZER;
	}
}
