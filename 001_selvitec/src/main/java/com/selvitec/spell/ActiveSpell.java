package com.selvitec.spell;

import com.selvitec.magic.Skill;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.SpellFxPayload;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side state of a running spell. Clients animate it from its {@link SpellFxPayload}.
 */
public abstract class ActiveSpell {
  public final Skill skill;

  public final ServerLevel level;

  public final UUID casterId;

  public final Vec3 origin;

  public final Vec3 target;

  public final long seed;

  public final boolean empowered;

  protected ServerPlayer caster;

  /**
   * How many ticks the spell has run
   */
  protected int age;

  private boolean cancelled;

  protected ActiveSpell(
    final Skill skill,
    final ServerPlayer caster,
    final Vec3 origin,
    final Vec3 target,
    final long seed,
    final boolean empowered
  ) {
    this.skill = skill;
    this.level = caster.level();
    this.casterId = caster.getUUID();
    this.caster = caster;
    this.origin = origin;
    this.target = target;
    this.seed = seed;
    this.empowered = empowered;
  }

  /**
   * Stops the spell on its next tick.
   */
  public final void cancel() {
    this.cancelled = true;
  }

  /**
   * Advances the spell for one tick
   *
   * @return {@code true} once done
   */
  final boolean tick() {
    // A cancelled spell ends before onTick runs again.
    if (this.cancelled) return true;
    // Null while the caster is offline or in another level, so onTick must allow for a missing
    // caster.
    this.caster = this.level.getServer().getPlayerList().getPlayer(this.casterId);
    if (this.caster != null && this.caster.level() != this.level) this.caster = null;
    this.onTick(this.age);
    this.age++;
    return this.finished();
  }

  protected boolean finished() {
    // Ticks 0 to duration all run, which makes duration + 1 of them.
    return this.age > this.skill.duration();
  }

  /**
   * Per-tick effect of the spell, given the spell's age.
   */
  protected abstract void onTick(int tick);

  /**
   * Entity ids the spell acts on. Sent in the {@link SpellFxPayload} so clients can animate.
   */
  protected int[] fxTargets() {
    // An empty array means no entity targets.
    return new int[0];
  }

  /**
   * Sends the spell's visual packet to the players around its target.
   */
  public void announce() {
    SpellUtil.broadcast(this.level, this.target, this.fxPayload());
  }

  /**
   * Collapses the spell's state to its visual packet.
   */
  public SpellFxPayload fxPayload() {
    // With no caster the id is -1 and the yaw 0. Flag bit 1 marks an empowered spell, and bit 4
    // marks an empowered spell in a level where SpellUtil.griefing holds.
    return new SpellFxPayload(
      SkillSet.indexOf(this.skill),
      this.caster == null ? -1 : this.caster.getId(),
      this.origin.x,
      this.origin.y,
      this.origin.z,
      this.target.x,
      this.target.y,
      this.target.z,
      this.caster == null ? 0.0f : this.caster.getYRot(),
      this.seed,
      this.fxTargets(),
      (this.empowered ? 1 : 0) | (this.empowered && SpellUtil.griefing(this.level) ? 4 : 0)
    );
  }

  /**
   * Called when the spell ends.
   */
  protected void onEnd() {
  }

  /**
   * Ticks the spell has run
   */
  public int age() {
    return this.age;
  }

  /**
   * Where the caster is now while present and alive, otherwise the origin.
   */
  protected Vec3 casterPos() {
    return this.caster != null && this.caster.isAlive() ? this.caster.position() : this.origin;
  }

  /**
   * Ease-out-cubic of {@code k}, clamped to {@code 0..1}.
   */
  protected static double easeOutCubic(double k) {
    // Input is clamped first, so out-of-range values give 0 or 1; 0.5 gives 0.875.
    k = Math.max(0.0, Math.min(1.0, k));
    return 1.0 - Math.pow(1.0 - k, 3.0);
  }
}
