/*
 * Runs one cast of a spell that launches a GravitiaDriver flight in the caster's facing direction.
 * Construction takes the horizontal direction from the caster's yaw, clears the static ready set,
 * and moves the level's clock to tick 18000 of the day when it is outside 13000-22999. Clients
 * report readiness through markReady. From tick ARMED onward, each tick checks whether every
 * player in the level is ready. Launch happens at most once, either when all are ready or when
 * CONFIRM_BY is reached regardless. READY is static and concurrent, so every instance shares it.
 */
package com.selvitec.star.gravitia;

import com.selvitec.network.SpellFxPayload;
import com.selvitec.spell.ActiveSpell;
import com.selvitec.star.StarSkill;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;

public final class GravitiaSpell extends ActiveSpell {

	public static final int DURATION = 802;
	static final int ARMED = 62;
	/**
	 * From this tick on, the launch no longer waits for ready reports.
	 */
	static final int CONFIRM_BY = 288;
	static final int LAUNCH = 596;
	private static final Set<UUID> READY = ConcurrentHashMap.newKeySet();

	private final double dirX;
	private final double dirZ;
	private boolean launched;

	public GravitiaSpell(ServerPlayer caster, long seed) {
		super(StarSkill.GRAVITIA, caster, caster.position(), caster.position(), seed, false);
		double radians = Math.toRadians(caster.getYRot());
		// Turns yaw into a unit vector on the ground plane: yaw 0 gives (0, 1), along +Z, and yaw
		// 90 gives (-1, 0).
		this.dirX = -Math.sin(radians);
		this.dirZ = Math.cos(radians);
		// Clearing the set here stops readiness from an earlier cast from counting toward this
		// one.
		READY.clear();
		// Outside of night time, jump the clock forward to the next midnight.
		Optional<Holder<WorldClock>> clock = level.dimensionType().defaultClock();
		if (!clock.isEmpty()) {
			Holder<WorldClock> holder = clock.get();
			ServerClockManager manager = level.getServer().clockManager();
			long total = manager.getInstance(holder).totalTicks();
			long day = Math.floorMod(total, 24000L);
			if (day < 13000L || day >= 23000L) {
				// Adds ticks forward to tick 18000 of the day. With total 30000 (day 6000), the
				// result is 42000. With total 47500 (day 23500), it skips to the next day: 66000.
				manager.setTotalTicks(holder, total - day + (day >= 23000L ? 24000L : 0L) + 18000L);
			}
		}
	}

	@Override
	public void announce() {
		// Players in the caster's level receive one payload. Players in other levels receive a
		// variant built from it with withFlags(32).
		SpellFxPayload here = fxPayload().withFlags(24);
		SpellFxPayload remote = here.withFlags(32);
		for (ServerPlayer other : level.getServer().getPlayerList().getPlayers()) {
			ServerPlayNetworking.send(other, other.level() == level ? here : remote);
		}
	}

	public static void markReady(ServerPlayer player) {
		READY.add(player.getUUID());
	}

	@Override
	protected void onTick(int t) {
		if (launched || t < ARMED) {
			return;
		}
		// Until CONFIRM_BY, wait for every player in the level to report ready.
		if (t < CONFIRM_BY) {
			for (ServerPlayer player : level.players()) {
				if (!READY.contains(player.getUUID())) {
					return;
				}
			}
		}
		// The flag is set before launching, so the early return stops any second launch.
		launched = true;
		// The remaining time shrinks with the launch tick: t=288 passes 318, and t=62 passes 544.
		GravitiaDriver.launch(level, this, dirX, dirZ, LAUNCH - t + 10);
	}
}
