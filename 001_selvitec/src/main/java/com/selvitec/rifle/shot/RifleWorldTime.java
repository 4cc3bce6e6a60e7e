package com.selvitec.rifle.shot;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.rifle.RifleConfig;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerTickRateManager;

/**
 * World's time, slowing. {@link ServerTickRateManager} has just one global tick rate, so bullet
 * time slows the whole world and only one shooter may own it at a time.
 *
 * <p>
 * The rate is only put back while it is still the bullet time's. Requests fail while anything else
 * is already driving it (sprinting/freezing, a changed rate or someone else's slow).
 */
public final class RifleWorldTime {
  /**
   * Six seconds of wall-clock time.
   */
  private static final long LIMIT_NANOS = 6_000_000_000L;

  private static UUID owner;

  /**
   * Rate before this shot touched it.
   */
  private static float rate = 20.0f;

  private static boolean slowed;

  /**
   * When the shot began slowing - for putting back a slowdown that runs too long.
   */
  private static long since;

  private RifleWorldTime() {
  }

  public static boolean claim(final MinecraftServer server, final UUID shooter) {
    return RifleWorldTime.claim(server, shooter, server.getPlayerCount());
  }

  /**
   * Whether this shooter may own the bullet time.
   *
   * @param players players online - the slowdown is only allowed for a lone player
   */
  public static boolean claim(
    final MinecraftServer server, final UUID shooter, final int players
  ) {
    final ServerTickRateManager tick = server.tickRateManager();
    // Only the lone online player may claim it, and only while nothing else owns it, the server is
    // neither sprinting nor frozen, and the rate is the normal 20 within 1.0e-3.
    if (
      !RifleConfig.worldSlowdown ||
        RifleWorldTime.owner != null ||
        players != 1 ||
        tick.isSprinting() ||
        tick.isFrozen() ||
        Math.abs(tick.tickrate() - 20.0f) > 1.0e-3f
    ) return false;
    RifleWorldTime.owner = shooter;
    // Claiming does not slow the world; start() does that later.
    RifleWorldTime.slowed = false;
    return true;
  }

  /**
   * Slows the world for the shooter.
   */
  public static void start(final MinecraftServer server, final UUID shooter) {
    if (!shooter.equals(RifleWorldTime.owner) || RifleWorldTime.slowed) return;
    final ServerTickRateManager tick = server.tickRateManager();
    // Saved so end() can put back the rate that was in force before the slowdown.
    RifleWorldTime.rate = tick.tickrate();
    tick.setTickRate(ShotMath.WORLD_SLOW_RATE);
    RifleWorldTime.slowed = true;
    // The limit is wall-clock, not ticks: at 5 ticks per second, six seconds is about 30 server
    // ticks.
    RifleWorldTime.since = System.nanoTime();
  }

  /**
   * Restores tick rate when the owner's shot ends.
   */
  public static void end(final MinecraftServer server, final UUID shooter) {
    if (!shooter.equals(RifleWorldTime.owner)) return;
    final ServerTickRateManager tick = server.tickRateManager();
    // The saved rate goes back only while the rate is still the slow rate; a rate changed by
    // anything else is left alone.
    if (
      RifleWorldTime.slowed &&
        Math.abs(tick.tickrate() - ShotMath.WORLD_SLOW_RATE) < 1.0e-3f
    ) tick.setTickRate(RifleWorldTime.rate);
    RifleWorldTime.owner = null;
    RifleWorldTime.slowed = false;
  }

  /**
   * Called every tick - puts the speed back if the world has been slowed too long.
   */
  public static void tick(final MinecraftServer server) {
    if (RifleWorldTime.owner == null || !RifleWorldTime.slowed) return;
    // Comparing a nanoTime difference rather than two readings stays right if the counter wraps.
    if (System.nanoTime() - RifleWorldTime.since <= RifleWorldTime.LIMIT_NANOS) return;
    SelvitecMaxMod.LOGGER.warn("Bullet time ran too long and the world's speed was put back");
    RifleWorldTime.end(server, RifleWorldTime.owner);
  }

  /**
   * Drops all bullet time.
   */
  public static void reset() {
    // The tick rate is not touched; only ownership is forgotten.
    RifleWorldTime.owner = null;
    RifleWorldTime.slowed = false;
  }
}
