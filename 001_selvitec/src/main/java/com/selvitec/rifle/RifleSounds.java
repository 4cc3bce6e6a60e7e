/*
 * Registers the rifle's sound events in the built-in sound registry, with ids in the mod's
 * namespace. Each field is registered by its initializer when the class first loads, in
 * declaration order. init() does nothing itself, but calling it forces that loading at a chosen
 * point. tier() maps a charge tier number to one of the four tier sounds.
 */
package com.selvitec.rifle;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class RifleSounds {
	public static final SoundEvent CHARGE = add("rifle_charge");
	public static final SoundEvent TIER_1 = add("rifle_tier_1");
	public static final SoundEvent TIER_2 = add("rifle_tier_2");
	public static final SoundEvent TIER_3 = add("rifle_tier_3");
	public static final SoundEvent TIER_4 = add("rifle_tier_4");
	public static final SoundEvent FULL = add("rifle_full");
	public static final SoundEvent FULL_LOOP = add("rifle_full_loop");
	public static final SoundEvent FIZZLE = add("rifle_fizzle");
	public static final SoundEvent SHOT = add("rifle_shot");
	public static final SoundEvent TRIGGER = add("rifle_trigger");
	public static final SoundEvent FLYBY = add("rifle_flyby");
	public static final SoundEvent STAMP = add("rifle_stamp");
	public static final SoundEvent BOOM = add("rifle_boom");
	public static final SoundEvent SHOCK = add("rifle_shock");
	public static final SoundEvent GLASS = add("rifle_glass");
	public static final SoundEvent BOLT_CYCLE = add("rifle_bolt_cycle");
	public static final SoundEvent MENU_OPEN = add("rifle_menu_open");
	public static final SoundEvent MENU_CLOSE = add("rifle_menu_close");
	public static final SoundEvent MENU_HOVER = add("rifle_menu_hover");
	public static final SoundEvent MENU_TICK = add("rifle_menu_tick");
	public static final SoundEvent MENU_INFINITE = add("rifle_menu_infinite");
	public static final SoundEvent MENU_SWITCH_ON = add("rifle_menu_switch_on");
	public static final SoundEvent MENU_SWITCH_OFF = add("rifle_menu_switch_off");
	public static final SoundEvent MENU_BREAK = add("rifle_menu_break");
	public static final SoundEvent MENU_DENY = add("rifle_menu_deny");

	private RifleSounds() {
	}

	/**
	 * Registers an event with a variable range, so how far the sound carries depends on the volume
	 * it is played at rather than on a fixed distance.
	 */
	private static SoundEvent add(String name) {
		Identifier id = SelvitecMaxMod.id(name);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	public static SoundEvent tier(int tier) {
		// Tiers 1 to 3 map directly. Every other value, including 0, negative numbers and 5 or
		// more, falls through to TIER_4.
		return switch (tier) {
			case 1 -> TIER_1;
			case 2 -> TIER_2;
			case 3 -> TIER_3;
			default -> TIER_4;
		};
	}

	/**
	 * Intentionally empty: referencing the class is what runs every add() call above.
	 */
	public static void init() {
	}
}
