package com.selvitec.door;

import com.selvitec.registry.SelvitecSounds;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/// The sound presets a door can use. A preset names an opening sound, a closing
/// sound, and optionally a separate "fully closed" sound; any of them may be null.
public enum DoorSound {
	/**
	 * The id strings are what CODEC writes, so renaming one breaks saved values. Ids must be
	 * unique because byId returns the first match.
	 */
	SILENT("silent", null, null, null, true),
	// Vanilla: no closing sound, the close sound once shut.
	WOODEN_DOOR("wooden_door", SoundEvents.WOODEN_DOOR_OPEN, null, SoundEvents.WOODEN_DOOR_CLOSE, true),
	IRON_DOOR("iron_door", SoundEvents.IRON_DOOR_OPEN, null, SoundEvents.IRON_DOOR_CLOSE, true),
	WOODEN_TRAPDOOR("wooden_trapdoor", SoundEvents.WOODEN_TRAPDOOR_OPEN, null, SoundEvents.WOODEN_TRAPDOOR_CLOSE, true),
	IRON_TRAPDOOR("iron_trapdoor", SoundEvents.IRON_TRAPDOOR_OPEN, null, SoundEvents.IRON_TRAPDOOR_CLOSE, true),
	// Opening and closing sounds, no separate closed sound.
	GLASS("glass", SelvitecSounds.DOOR_GLASS_SLIDE, SelvitecSounds.DOOR_GLASS_SLIDE, null, true),
	CELL_BARS("cell_bars", SelvitecSounds.DOOR_CELL_BARS, SelvitecSounds.DOOR_CELL_BARS, null, true),
	PNEUMATIC("pneumatic", SelvitecSounds.DOOR_PNEUMATIC_OPEN, SelvitecSounds.DOOR_PNEUMATIC_CLOSE, null, true),
	PAPER_SCREEN("paper_screen", SelvitecSounds.DOOR_PAPER_SCREEN, SelvitecSounds.DOOR_PAPER_SCREEN, null, true),
	// Separate opening, closing and closed sounds.
	GREAT_DOOR("great_door", SelvitecSounds.DOOR_GREAT_OPENING, SelvitecSounds.DOOR_GREAT_CLOSING, SelvitecSounds.DOOR_GREAT_CLOSED, true),
	FENCE_GATE("fence_gate", SoundEvents.FENCE_GATE_OPEN, null, SoundEvents.FENCE_GATE_CLOSE, true),
	WEATHERED_GATE("weathered_gate", SelvitecSounds.DOOR_WEATHERED_GATE_OPEN, SelvitecSounds.DOOR_WEATHERED_GATE_CLOSE, SelvitecSounds.DOOR_WEATHERED_GATE_CLOSED, true),
	// Not selectable.
	BULKHEAD("bulkhead", SelvitecSounds.DOOR_BULKHEAD_OPEN, SelvitecSounds.DOOR_BULKHEAD_CLOSE, null, false);

	private final String id;
	private final SoundEvent opening;
	private final SoundEvent closing;
	private final SoundEvent closed;
	private final boolean selectable;

	/**
	 * Any of the three sounds may be null, so callers must check before playing one.
	 */
	DoorSound(String id, SoundEvent opening, SoundEvent closing, SoundEvent closed,
		boolean selectable
	) {
		this.id = id;
		this.opening = opening;
		this.closing = closing;
		this.closed = closed;
		this.selectable = selectable;
	}

	public String id() {
		return id;
	}

	public SoundEvent opening() {
		return opening;
	}

	public SoundEvent closing() {
		return closing;
	}

	/// The sound for the instant the door is shut, or null for none.
	public SoundEvent closed() {
		return closed;
	}

	/// Whether this preset is offered for selection.
	public boolean selectable() {
		return selectable;
	}

	/**
	 * Encodes by id, not ordinal. An unknown id becomes a decode error rather than a null preset.
	 */
	public static final Codec<DoorSound> CODEC = Codec.STRING.comapFlatMap(id -> {
		DoorSound sound = byId(id);
		return sound == null ? DataResult.error(() -> "unknown door sound " + id) : DataResult.success(sound);
	}, DoorSound::id);

	/**
	 * Returns null for an unknown id, including a null one, since equals on null is false.
	 */
	public static DoorSound byId(String id) {
		for (DoorSound sound : values())
			if (sound.id.equals(id))
				return sound;
		return null;
	}
}
