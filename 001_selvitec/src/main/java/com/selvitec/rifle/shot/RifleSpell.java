package com.selvitec.rifle.shot;

import com.selvitec.rifle.RifleTuning;

import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * <p>
 * - Bolt rifle shot running server-side. Clients animate it from its
 * {@linkplain #payload custom packet}.
 */
public abstract class RifleSpell {
  public final ServerLevel level;

  public final UUID casterId;

  public final Vec3 origin;

  public final Vec3 target;

  public final long seed;

  /**
   * Calibration of this shot
   */
  public final RifleTuning tuning;

  /**
   * Last tick of the shot - the {@linkplain #finished default} ending check.
   */
  protected final int duration;

  protected ServerPlayer caster;

  /**
   * Whole ticks this spell has been running
   */
  protected int age;

  /**
   * Timeline position, measured in ticks. Each world tick advances it by {@link #step}; a step
   * below one plays the timeline at a slower pace.
   */
  private double clock;

  protected RifleSpell(
    final int duration, final ServerPlayer caster, final Vec3 origin, final Vec3 target,
    final long seed, final RifleTuning tuning
  ) {
    this.duration = duration;
    this.tuning = tuning;
    // The level is fixed when the spell is made; a caster who later changes dimension is dropped
    // by tick().
    this.level = caster.level();
    this.casterId = caster.getUUID();
    this.caster = caster;
    this.origin = origin;
    this.target = target;
    this.seed = seed;
  }

  /**
   * Advances one world-tick, running every timeline tick the clock has reached.
   *
   * @return {@code true} once the timeline is complete.
   */
  final boolean tick() {
    // Looked up again every world tick: null while the caster is offline or in another level, so
    // subclasses must allow for a missing caster.
    this.caster = this.level.getServer().getPlayerList().getPlayer(this.casterId);
    if (this.caster != null && this.caster.level() != this.level) this.caster = null;

    // Runs every timeline tick up to the clock; with a fractional step that is less than once per
    // world tick.
    final int upTo = (int) Math.floor(this.clock + 1.0e-6);
    // The 1.0e-6 lets a clock that sums to just under a whole tick still run it. With a step of
    // 0.25 the clock reads 0, 0.25, 0.5, 0.75 and then 1.0, so timeline tick 0 runs on the first
    // world tick and tick 1 runs on the fifth.
    while (this.age <= upTo && !this.finished()) {
      this.onTick(this.age);
      this.age++;
    }

    // This hook runs exactly once per world tick.
    this.afterTick();

    // Advanced after the timeline ticks, so timeline tick 0 always runs on the first world tick
    // whatever the step.
    this.clock += this.step();
    return this.finished();
  }

  /**
   * How much timeline one world-tick adds - {@code 1.0} normally.
   */
  protected double step() {
    return 1.0;
  }

  /**
   * Timeline position in ticks, advanced by {@link #step} per world-tick.
   */
  public double clock() {
    return this.clock;
  }

  /**
   * Runs once per world-tick, after the timeline ticks and before the clock advances.
   */
  protected void afterTick() {
  }

  /**
   * Whether the shot has run past its duration.
   */
  protected boolean finished() {
    // Timeline ticks 0 to duration all run, which makes duration + 1 of them.
    return this.age > this.duration;
  }

  /**
   * Per timeline tick, before the ending check
   *
   * @param elapsed which tick of the shot this is
   */
  protected abstract void onTick(int elapsed);

  /**
   * Payload packet for animating the clients in range.
   */
  public abstract CustomPacketPayload payload();

  /**
   * Maximum distance at which the clients can animate the effects.
   */
  public double broadcastRange() {
    return Broadcast.MIN_RANGE;
  }

  /**
   * Called when the spell ends, fails or is cleared.
   */
  protected void onEnd() {
  }

  /**
   * Ticks this spell has been running.
   */
  public int age() {
    return this.age;
  }
}
