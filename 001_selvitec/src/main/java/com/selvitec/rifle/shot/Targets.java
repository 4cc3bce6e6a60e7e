package com.selvitec.rifle.shot;

import com.selvitec.rifle.RifleDamage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Who a shot affects - and who it cannot touch.
 */
public final class Targets {
  private Targets() {
  }

  /**
   * Whether a shot affects the entity: living players that are not exempt, and living entities
   * other than armour stands that carry no exempt player.
   */
  public static boolean affects(final Entity entity) {
    // Players are decided here alone, so a player carrying an exempt player is still affected.
    if (entity instanceof final Player player) return !Targets.exempt(player) && player.isAlive();

    // An entity carrying an exempt player is spared with them.
    for (final Entity rider : entity.getIndirectPassengers()) {
      if (rider instanceof final Player passenger && Targets.exempt(passenger)) return false;
    }

    // Armour stands are living entities, so they are excluded by name.
    return entity.isAlive() && !(entity instanceof ArmorStand);
  }

  /**
   * Whether a player sits out the shot. Creative and spectator players cannot be touched.
   */
  public static boolean exempt(final Player player) {
    return player.isCreative() || player.isSpectator();
  }

  /**
   * Living entities that {@link #affects} accepts within {@code radius} of {@code centre}.
   */
  public static List<LivingEntity> within(
    final ServerLevel level,
    final Vec3 centre,
    final double radius
  ) {
    // The box is a cube; the distance check below trims it to a sphere measured to each entity's
    // position.
    final AABB box = AABB.ofSize(centre, radius * 2.0, radius * 2.0, radius * 2.0);
    final double r2 = radius * radius;
    final List<LivingEntity> out = new ArrayList<>();
    for (final LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box,
      Targets::affects
    )) {
      if (entity.position().distanceToSqr(centre) <= r2) out.add(entity);
    }
    return out;
  }

  /**
   * Damages the victim; a shooter hitting themselves is not credited as the attacker.
   */
  public static void hit(
    final ServerLevel level, final Entity victim, final ServerPlayer shooter, final float amount
  ) {
    // Compared by identity; a self-hit passes no attacker.
    RifleDamage.hit(level, victim, victim == shooter ? null : shooter, amount);
  }

  /**
   * Whether a block stops motion: solid, except cobweb and bamboo sapling.
   */
  public static boolean blocksMotion(final BlockState state) {
    return state.isSolid() && !state.is(Blocks.COBWEB) && !state.is(Blocks.BAMBOO_SAPLING);
  }
}
