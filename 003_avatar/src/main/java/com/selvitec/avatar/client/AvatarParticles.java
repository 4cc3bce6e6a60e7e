package com.selvitec.avatar.client;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

/**
 * What an avatar may spawn, queued in a fixed pool.
 *
 * <p>The {@value #POOL_SIZE} is how many may wait for Minecraft at once, fixed,
 * and a request for more is refused instead of growing.  The {@value #MAX_PER_TICK}
 * is how many are handed to {@code addParticle} in one tick; the rest wait for
 * the next.
 */
public final class AvatarParticles {
	/** How many spawns may be waiting for Minecraft at once, across all avatars. */
	public static final int POOL_SIZE = 64;

	/**
	 * How many queued particles are handed to Minecraft in one tick at most.
	 */
	public static final int MAX_PER_TICK = 16;

	/**
	 * The particle ids an avatar may name, and what each spawns.
	 */
	private static final Map<String, ParticleOptions> ALLOWED = Map.of(
			"minecraft:heart", ParticleTypes.HEART,
			"minecraft:flame", ParticleTypes.FLAME,
			"minecraft:smoke", ParticleTypes.SMOKE,
			"minecraft:end_rod", ParticleTypes.END_ROD,
			"minecraft:happy_villager", ParticleTypes.HAPPY_VILLAGER,
			"minecraft:crit", ParticleTypes.CRIT);

	/**
	 * One slot per particle that may wait.
	 */
	private static final ParticleOptions[] SLOT_TYPE = new ParticleOptions[POOL_SIZE];
	/**
	 * Coordinates sit at the same index as their SLOT_TYPE.
	 */
	private static final double[] SLOT_X = new double[POOL_SIZE];
	private static final double[] SLOT_Y = new double[POOL_SIZE];
	private static final double[] SLOT_Z = new double[POOL_SIZE];

	/**
	 * The queue is a ring starting at {@code head}.
	 */
	private static int head;
	/**
	 * Between 0 and POOL_SIZE. The occupied slots are head to head + pending - 1, wrapping at
	 * POOL_SIZE.
	 */
	private static int pending;

	/**
	 * Particles spawned in total, for the performance page.
	 */
	private static long spawned;

	private AvatarParticles() {
	}

	/**
	 * Queue one particle, to appear on Minecraft's next tick.
	 *
	 * @param particle an id that is on the allowed list
	 * @param x        where it appears
	 * @return whether it was queued, or refused because the pool has no room
	 * @throws IllegalArgumentException if the id is not on the allowed list
	 */
	public static boolean spawn(final String particle, final double x, final double y, final double z) {
		final ParticleOptions type = ALLOWED.get(particle);
		if (type == null) {
			// An unknown id throws, so a false return always means the pool was full.
			throw new IllegalArgumentException("the avatar cannot spawn " + particle + "; the list is " + ALLOWED.keySet());
		}
		if (pending >= POOL_SIZE) {
			return false;
		}
		// The next free slot after the ring's tail. For example, head 60 and pending 10 give slot
		// 6.
		final int slot = (head + pending) % POOL_SIZE;
		SLOT_TYPE[slot] = type;
		SLOT_X[slot] = x;
		SLOT_Y[slot] = y;
		SLOT_Z[slot] = z;
		pending++;
		return true;
	}

	/**
	 * Hand the queue to Minecraft, up to {@value #MAX_PER_TICK} of it.  What is
	 * left, or everything while there is no level, waits for the next tick.
	 */
	public static void tick() {
		// Read once per tick. While it is null, nothing is taken off the queue.
		final ClientLevel level = Minecraft.getInstance().level;
		int budget = MAX_PER_TICK;
		while (pending > 0 && budget > 0 && level != null) {
			final int slot = head;
			level.addParticle(SLOT_TYPE[slot], SLOT_X[slot], SLOT_Y[slot], SLOT_Z[slot], 0.0, 0.0, 0.0);
			// Unbind it, so the pool is not the thing holding it after it is spawned.
			SLOT_TYPE[slot] = null;
			// Wraps, so 63 is followed by 0.
			head = (head + 1) % POOL_SIZE;
			pending--;
			budget--;
			// Counts only particles handed to Minecraft; refused requests are never counted.
			spawned++;
		}
	}

	/**
	 * Particles queued and not yet handed over, for the performance page.
	 */
	public static int pending() {
		return pending;
	}

	/**
	 * Particles spawned since the game started.
	 */
	public static long spawned() {
		return spawned;
	}
}
