package com.selvitec.spell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lifts a caster away from a strike to a refuge in the sky and holds them there.
 */
public final class Evacuation {
  /**
   * How high above the surrounding ground the refuge is sought.
   */
  public static final double ALTITUDE = 48.0;

  /**
   * Tag on held players, whose gravity the mod has turned off. It lets them be set right again on
   * their next join if they left while held.
   */
  public static final String WEIGHTLESS_TAG = "selvitec.weightless";

  /**
   * Spacing of the points sampled around the refuge for high ground.
   */
  private static final int AROUND = 8;

  /**
   * Rotations (degrees) of the direction home, tried in order.
   */
  private static final double[] TURNS = {0.0, 20.0, -20.0, 40.0, -40.0, 60.0, -60.0};

  /**
   * Fall speed, in blocks per tick, that the Slow Falling length is sized by.
   */
  private static final double SLOW_FALL = 0.45;

  /**
   * Extra ticks of Slow Falling beyond the expected fall.
   */
  private static final int SLOW_FALL_LEAD = 100;

  /**
   * Ticks after a hold begins during which landing does not end it.
   */
  private static final int SETTLE = 20;

  /**
   * Holds live only in memory; the tag on the player is what survives a restart or a rejoin.
   */
  private static final Map<UUID, Hold> HELD = new HashMap<>();

  private Evacuation() {
  }

  /**
   * Lifts {@code caster} to a refuge {@code refuge} blocks from {@code target} when within
   * {@code zone} of it, facing the target, and holds them for {@code ticks}.
   *
   * @return the position lifted to, or {@code null}.
   */
  public static Vec3 lift(
    final ServerPlayer caster,
    final Vec3 target,
    final double zone,
    final double refuge,
    final int ticks
  ) {
    // Horizontal distance only. A zone of 0 or less disables the lift, and a caster exactly at the
    // zone edge is not lifted.
    if (zone <= 0.0 || Math.hypot(caster.getX() - target.x, caster.getZ() - target.z) >= zone) {
      return null;
    }
    final Vec3 to = Evacuation.destination(caster, target, refuge);
    if (to == null) return null;
    final ServerLevel level = caster.level();
    final double dx = target.x - to.x;
    final double dz = target.z - to.z;
    // Measured from the caster's eyes at the refuge.
    final double dy = target.y - (to.y + caster.getEyeHeight());
    // Face the target.
    final float yaw = (float) (Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
    // Minecraft pitch is positive when looking down, so a target below the eyes gives a positive
    // pitch.
    final float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);
    // Dismount and stop gliding before the teleport.
    if (caster.isPassenger()) caster.stopRiding();
    if (caster.isFallFlying()) caster.stopFallFlying();
    // An empty relative set means every coordinate and angle is absolute.
    caster.teleportTo(level, to.x, to.y, to.z, Set.of(), yaw, pitch, false);
    // The jump to the refuge must not count towards fall damage.
    caster.resetFallDistance();
    // Players who may fly are put into flight.
    if (caster.getAbilities().mayfly) {
      caster.getAbilities().flying = true;
      caster.onUpdateAbilities();
    }
    Evacuation.hold(caster, ticks);
    return to;
  }

  /**
   * Releases held players once their hold runs out, they die or they land after settling.
   */
  public static void tick(final MinecraftServer server) {
    if (Evacuation.HELD.isEmpty()) return;
    // Holds are timed in server ticks, which run slower while the world is slowed.
    final int now = server.getTickCount();
    final Iterator<Map.Entry<UUID, Hold>> it = Evacuation.HELD.entrySet().iterator();
    while (it.hasNext()) {
      final Map.Entry<UUID, Hold> entry = it.next();
      final Hold hold = entry.getValue();
      final ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());

      // Offline players are dropped unreleased; their tag sets them right on join.
      if (
        player == null ||
          now >= hold.until() ||
          !player.isAlive() ||
          (player.onGround() && now - hold.since() > Evacuation.SETTLE)
      ) {
        // An offline player keeps the weightless tag; onJoin clears it.
        if (player != null) Evacuation.release(player);
        it.remove();
      }
    }
  }

  /**
   * Drops every hold
   */
  public static void clear() {
    Evacuation.HELD.clear();
  }

  public static boolean holding(final ServerPlayer player) {
    return Evacuation.HELD.containsKey(player.getUUID());
  }

  public static void onJoin(final ServerPlayer player) {
    if (!player.entityTags().contains(Evacuation.WEIGHTLESS_TAG)) return;
    Evacuation.release(player);
  }

  /**
   * The first refuge found along the direction home, turned by each of {@link #TURNS}.
   */
  private static Vec3 destination(
    final ServerPlayer caster,
    final Vec3 target,
    final double distance
  ) {
    final Vec3 home = Evacuation.homeward(caster, target);
    for (final double turn : Evacuation.TURNS) {
      // Turns alternate sides and widen, up to 60 degrees either way.
      final double a = Math.toRadians(turn);
      final double hx = home.x * Math.cos(a) - home.z * Math.sin(a);
      final double hz = home.x * Math.sin(a) + home.z * Math.cos(a);
      // The rotated direction stays a unit vector, so the refuge lies exactly distance blocks from
      // the target.
      final double x = target.x + hx * distance;
      final double z = target.z + hz * distance;
      final Vec3 spot = Evacuation.sky(caster, x, z);
      if (spot != null) return spot;
    }
    return null;
  }

  /**
   * The horizontal direction from the target to the caster
   */
  private static Vec3 homeward(final ServerPlayer caster, final Vec3 target) {
    final Vec3 flat = new Vec3(caster.getX() - target.x, 0.0, caster.getZ() - target.z);
    // Standing on the target: use the way the caster faces.
    if (flat.lengthSqr() >= 1.0) return flat.normalize();
    final double yaw = Math.toRadians(caster.getYRot());
    return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
  }

  /**
   * The refuge above ({@code x, z}), or {@code null} over missing ground, lava or without free
   * space.
   */
  private static Vec3 sky(final ServerPlayer caster, final double x, final double z) {
    final ServerLevel level = caster.level();
    final int bx = Mth.floor(x);
    final int bz = Mth.floor(z);
    final int ground = Evacuation.land(level, bx, bz);
    // A column with no motion-blocking block reads as the lowest height and is rejected.
    if (ground <= level.getMinY()) return null;
    // The block just below the ground height is the top ground block.
    if (level.getFluidState(new BlockPos(bx, ground - 1, bz)).is(FluidTags.LAVA)) return null;
    // Highest ground of the column and the points sampled around it.
    int high = ground;
    // Nine samples spaced 8 blocks apart form a 3 by 3 grid spanning 16 blocks each way. The
    // refuge is placed relative to the highest of them.
    for (int dx = -Evacuation.AROUND; dx <= Evacuation.AROUND; dx += Evacuation.AROUND) {
      for (int dz = -Evacuation.AROUND; dz <= Evacuation.AROUND; dz += Evacuation.AROUND) {
        high = Math.max(high, Evacuation.land(level, bx + dx, bz + dz));
      }
    }
    final EntityDimensions size = caster.getType().getDimensions();
    // Start no higher than the top where the caster still fits.
    final double ceiling = level.getMinY() + level.dimensionType().logicalHeight() - size.height();
    // When the ground plus ALTITUDE is above the ceiling, only the ceiling itself is tried;
    // otherwise the search climbs one block at a time.
    for (double y = Math.min(high + Evacuation.ALTITUDE, ceiling); y <= ceiling; y += 1.0) {
      final AABB box = size.makeBoundingBox(x, y, z);
      // First free and dry spot going up.
      if (!level.noCollision(caster, box) || level.containsAnyLiquid(box)) continue;
      return new Vec3(x, y, z);
    }
    return null;
  }

  /**
   * Height just above the top motion-blocking block.
   */
  private static int land(final ServerLevel level, final int x, final int z) {
    final LevelChunk chunk = level.getChunk(
      SectionPos.blockToSectionCoord(x),
      SectionPos.blockToSectionCoord(z)
    );
    // x & 15 gives the column within the chunk for negative coordinates too, so -1 maps to 15.
    return chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
  }

  /**
   * Keeps the player weightless for {@code ticks}.
   */
  private static void hold(final ServerPlayer caster, final int ticks) {
    // The tag goes with the player's saved data, so onJoin can give gravity back after a
    // disconnect.
    caster.setNoGravity(true);
    caster.addTag(Evacuation.WEIGHTLESS_TAG);
    final int now = caster.level().getServer().getTickCount();
    // Repeated lifts of the same player share one hold.
    Evacuation.HELD.merge(
      caster.getUUID(),
      new Hold(now, now + ticks),
      // A new hold restarts the settle time and keeps the later end.
      (old, fresh) -> new Hold(fresh.since(), Math.max(old.until(), fresh.until()))
    );
    Evacuation.slowFall(caster, ticks);
  }

  /**
   * Gives {@code player} their gravity back.
   */
  private static void release(final ServerPlayer player) {
    // Gravity is given back only to players who still carry the tag, so gravity turned off by
    // anything else is left alone.
    if (player.removeTag(Evacuation.WEIGHTLESS_TAG)) player.setNoGravity(false);
    player.resetFallDistance();
    // Still airborne: cover the rest of the fall from here.
    if (!player.onGround()) Evacuation.slowFall(player, 0);
  }

  /**
   * Slow Falling for {@code after} ticks plus the drop to the ground.
   */
  private static void slowFall(final ServerPlayer player, final int after) {
    // Invulnerable players need no protection from the fall.
    if (player.getAbilities().invulnerable) return;
    final double drop = player.getY() -
      Evacuation.land(player.level(), Mth.floor(player.getX()), Mth.floor(player.getZ()));
    final int ticks =
      after + (int) Math.ceil(Math.max(0.0, drop) / Evacuation.SLOW_FALL) + Evacuation.SLOW_FALL_LEAD;
    // Ambient, with no particles and with an icon. For example, after = 200 and a 45-block drop
    // give 200 + 100 + 100 = 400 ticks.
    player.addEffect(
      new MobEffectInstance(MobEffects.SLOW_FALLING, ticks, 0, true, false, true)
    );
  }

  private record Hold(int since, int until) {
  }
}
