package com.selvitec.avatar.client;

import com.selvitec.avatar.avatar.Avatar;

/**
 * The client tick hook. {@link #tick()} runs once per client game tick: it advances the wheel
 * keys, the active rig and the particles, then runs the current avatar's {@code TICK} callbacks
 * when it has a script runtime with events.
 */
public final class AvatarEvents {

  /** The callback budget one {@code TICK} run gets. */
  public static final int CALLBACK_BUDGET = 100_000;

  private AvatarEvents() {}

  /**
   * Advances the wheel, the active rig, the particles and the current avatar's tick. Called once
   * per client game tick.
   */
  public static void tick() {
    AvatarWheelKeys.tick();
    AvatarRig rig = AvatarSelection.rig();
    if (rig != null) rig.tick();
    AvatarParticles.tick();
    Avatar avatar = AvatarSelection.current();
    // With no avatar, runtime or events, only the script step is skipped; the wheel, rig and
    // particles have already advanced.
    boolean hasTick =
        avatar != null
            && avatar.luaRuntime != null
            && avatar.luaRuntime.events != null;
    if (!hasTick) return;
    // A new budget of 100000 each tick, so unused budget never carries over.
    avatar.luaRuntime.run(avatar.luaRuntime.events.TICK, new Avatar.Instructions(CALLBACK_BUDGET));
  }
}
