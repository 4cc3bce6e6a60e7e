/*
 * Each server tick, gives every online player a footing state that switches off gravity in
 * mid-air. The STAND state starts while the player aims the bolt rifle at a mark, and lasts while
 * the player's newest spell is young. DRIFT follows a lost STAND until the player lands or stops
 * being free to move. The states sit in one static map keyed by UUID, and update() turns them into
 * gravity modifiers.
 */
package com.selvitec.rifle;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.rifle.shot.RifleSpell;
import com.selvitec.rifle.shot.RifleSpells;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class RifleFooting {
	public static final Identifier STAND = SelvitecMaxMod.id("rifle_footing_stand");
	public static final Identifier DRIFT = SelvitecMaxMod.id("rifle_footing_drift");

	/**
	 * Compared against the newest spell's age: an age of 77 keeps STAND alive, and 78 lets it fall
	 * to DRIFT.
	 */
	public static final int STAND_UNTIL = 78;

	/**
	 * -1.0 with ADD_MULTIPLIED_TOTAL multiplies the final gravity by (1 - 1) = 0. Both modifiers
	 * zero gravity, and their separate ids let each state be toggled without touching the other.
	 */
	private static final AttributeModifier STAND_MODIFIER = new AttributeModifier(STAND, -1.0,
			AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	private static final AttributeModifier DRIFT_MODIFIER = new AttributeModifier(DRIFT, -1.0,
			AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

	/**
	 * Shared across all players. An entry exists only while a state is active, and tick() or
	 * clear() removes stale entries.
	 */
	private static final Map<UUID, State> STATES = new HashMap<>();

	private enum State {
		STAND,
		DRIFT
	}

	private RifleFooting() {
	}

	public static void tick(MinecraftServer server) {
		Set<UUID> online = new HashSet<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			online.add(player.getUUID());
			update(player);
		}
		// Drops entries for players who are no longer on the list, so a reconnecting player starts
		// with no state.
		STATES.keySet().retainAll(online);
	}

	public static void update(ServerPlayer player) {
		State state = next(player, STATES.get(player.getUUID()));
		if (state == null) {
			STATES.remove(player.getUUID());
		} else {
			STATES.put(player.getUUID(), state);
			// Fall distance is reset on every tick spent in a state, so hovering and drifting add
			// nothing to fall damage on landing.
			player.resetFallDistance();
		}

		AttributeInstance gravity = player.getAttribute(Attributes.GRAVITY);
		if (gravity != null) {
			set(gravity, STAND_MODIFIER, state == State.STAND);
			set(gravity, DRIFT_MODIFIER, state == State.DRIFT);
		}
	}

	public static void clear() {
		STATES.clear();
	}

	private static State next(ServerPlayer player, State was) {
		// Landing, or any condition that free() rejects, ends every state at once.
		if (!free(player) || player.onGround()) {
			return null;
		}
		// Only aiming can enter STAND. The spell-age check merely extends a STAND that already
		// exists.
		if (aiming(player) || (was == State.STAND && afterShot(player))) {
			return State.STAND;
		}
		// DRIFT never starts from nothing: it continues STAND or DRIFT, and a player with no state
		// stays without one.
		return was == null ? null : State.DRIFT;
	}

	private static boolean aiming(ServerPlayer player) {
		return player.isUsingItem()
				&& player.getUseItem().getItem() instanceof BoltRifleItem
				&& RifleAim.mark(player) != null;
	}

	private static boolean afterShot(ServerPlayer player) {
		RifleSpell spell = RifleSpells.newest(player.getUUID());
		return spell != null && spell.age() < STAND_UNTIL;
	}

	private static boolean free(ServerPlayer player) {
		return player.isAlive()
				&& !player.isSpectator()
				&& !player.isPassenger()
				&& !player.isSleeping()
				&& !player.getAbilities().flying
				&& !player.isFallFlying()
				&& !player.isInWater()
				&& !player.isInLava()
				&& !player.onClimbable();
	}

	private static void set(AttributeInstance attribute, AttributeModifier modifier, boolean on) {
		// Only adds or removes when the current attribute disagrees, so repeated ticks never stack
		// the modifier.
		boolean has = attribute.hasModifier(modifier.id());
		if (on && !has) {
			attribute.addTransientModifier(modifier);
		} else if (!on && has) {
			attribute.removeModifier(modifier.id());
		}
	}
}
