/*
 * Casts the chalice: it picks the caster's nearest own arcane circle, has it build its network of
 * circles, and treats that network as a polygon in the XZ plane. The hull size and the count of
 * circles inside the hull are factored over Utils.primes, and each prime's exponent sets the level
 * of one configured effect. Mana scales with those exponents and the network's footprint, and
 * every living entity inside the hull receives the effects. All geometry helpers ignore Y.
 */
package com.selvitec.arcana.item.spells.mystic;

import com.google.common.base.Predicate;
import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.mystic.ChaliceOfDawnArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ChaliceOfDawnSpellScroll extends SpellScroll {
  public ChaliceOfDawnSpellScroll() {
    super("chalice_of_dawn");
  }

  @Override public int getInitialManaCost() {
    return MTConfig.HEAVENS_CUP_MANA_COST;
  }
  /**
   * This runs only on the server and only for a player who matches the scroll's caster; consume is
   * passed through so the scroll is spent only after a paid chalice.
   */
  @Override public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving, boolean consume) {
    if (worldIn.isClientSide() || !(entityLiving instanceof Player user)) {
      return;
    }
    ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
    if (matchCaster(user, scrollArcana)) {
      doSpell(user, scrollArcana, stack, consume);
    }
  }

  /**
   * Picks the start circle, then does the real work in the network build callback; effects, mana
   * drain and scroll use all happen there, not in the value returned here.
   */
  public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack, boolean consume) {
    if (scrollArcana == null) {return false;}
    IArcana arcana = Utils.getPlayerArcana(user);
    if (arcana == null) {return false;}
    double startDistance = MTConfig.HEAVENS_CUP_START_DISTANCE;
    // This is the squared-distance ceiling (2 * startDistance)^2; with a start distance of 8, a
    // circle must be under 256, about 16 blocks away horizontally.
    double minD = startDistance*startDistance*4;
    ChaliceOfDawnArcaneCircleTileEntity start = null;
    Vec3 v = user.position();
    for (BlockPos p : Utils.findTilesInRange(user, (int)startDistance, (tile -> tile instanceof ChaliceOfDawnArcaneCircleTileEntity))) {
      BlockEntity te = user.level().getBlockEntity(p);
      if (!(te instanceof ChaliceOfDawnArcaneCircleTileEntity mte)) {
        continue;
      }
      // Circles with no caster, or with another player as caster, are skipped.
      if (mte.getCasterUUID() == null || !(mte.getCasterUUID().equals(user.getUUID()))) {
        continue;
      }
      double curr = distanceTo(p, v, startDistance*startDistance*4);
      if (curr < minD) {
        minD = curr;
        start = mte;
      }
    }
    if (start == null) {
      return false;
    }
    // Networks of two or fewer circles do nothing, since they cannot enclose an area.
    start.buildNetwork(user.getUUID(), (network -> {
      if (network.size() > 2) {
        List<BlockPos> hull = ChaliceOfDawnSpellScroll.convexHull(network);
        // Circles off the hull count as internal: a network of 9 with a hull of 4 gives 5.
        int internal = network.size() - hull.size();
        BlockPos minZ = null;
        BlockPos minX = null;
        BlockPos maxX = null;
        BlockPos maxZ = null;
        for (BlockPos pos : network) {
          if (minX == null || minX.getX() > pos.getX()) {
            minX = pos;
          }
          if (maxX == null || maxX.getX() < pos.getX()) {
            maxX = pos;
          }
          if (minZ == null || minZ.getZ() > pos.getZ()) {
            minZ = pos;
          }
          if (maxZ == null || maxZ.getZ() < pos.getZ()) {
            maxZ = pos;
          }
        }
        double maxXValue = maxX.getX();
        // The box spans the whole world height over the network's XZ extent; the hull test then
        // trims it to the polygon.
        AABB aabb = new AABB(Vec3.atCenterOf(new BlockPos(minX.getX(), user.level().getMinY(), minZ.getZ())),
                Vec3.atCenterOf(new BlockPos(maxX.getX(), user.level().getMaxY(), maxZ.getZ())));
        List<LivingEntity> affected = user.level().getEntitiesOfClass(LivingEntity.class, aabb, new Predicate<LivingEntity>(){
          @Override
          public boolean apply(@Nullable LivingEntity input) {
            return input != null && isInside(hull, input.position(), maxXValue);
          }
        });
        int duration = MTConfig.HEAVENS_CUP_DURATION;
        int internalSize = internal;
        int external = hull.size();
        List<String> effects = (List<String>) MTConfig.HEAVENS_CUP_EFFECTS;
        // Each configured effect pairs with the prime at the same index, so Utils.primes needs at
        // least as many entries as the effect list.
        int[] counts = new int[effects.size()];
        for (int e = 0;e<effects.size();e++) {
          counts[e] = 0;
          // This counts how often the prime divides the internal count: with prime 2 and internal
          // 12, counts[e] becomes 2 and internal drops to 3. The guard internal > 0 stops an
          // endless loop on zero, which every prime divides.
          while (internal % Utils.primes[e] == 0 && internal > 0) {
            counts[e]++;
            internal /= Utils.primes[e];
          }
        }
        for (int e = 0;e<effects.size();e++) {
          // The hull size is factored the same way and its exponents are added to the same counts.
          while (external % Utils.primes[e] == 0 && external > 0) {
            counts[e]++;
            external /= Utils.primes[e];
          }
        }
        int manacost = 0;
        for (int j = 0; j < counts.length; j++) {
          // The base cost is the sum of count times prime; counts 2 and 1 on primes 2 and 3 give
          // 7.
          manacost += counts[j]*Utils.primes[j];
        }
        // Circles in a single row along one axis enclose no area, so nothing happens and no mana
        // is taken.
        if (maxZ.getZ() == minZ.getZ() || maxX.getX() == minX.getX()) {
          return;
        }
        // This scales by the rounded-up root of the footprint area, truncated to int by the
        // compound assignment; a 4 by 6 footprint gives ceil(sqrt(24)) = 5, so 7 becomes 35.
        manacost *= Math.ceil(Math.sqrt((maxZ.getZ()-minZ.getZ())*(maxX.getX() - minX.getX())));
        manacost *= MTConfig.HEAVENS_CUP_MANA_COST;
        // The chalice proceeds only if the drain returns exactly the requested amount; otherwise
        // nothing is applied.
        if (PlayerManaManager.drainMana(user, manacost, false, false) != manacost) {
          user.sendOverlayMessage(Component.literal(ChatFormatting.RED + "Not enough mana to activate chalice. External size: " + hull.size()
                  + ". Internal size: " + internalSize + ". Mana needed: " + manacost + "."));
          return;
        }
        for (LivingEntity target : affected) {
          for (int j = 0; j < counts.length; j++) {
            if (counts[j] > 0) {
              // The amplifier is the count minus one, so a count of 1 gives the first level.
              target.addEffect(new MobEffectInstance(getRegisteredMobEffect(effects.get(j)), duration, counts[j]-1));
            }
          }
        }
        // When every count is positive the result is a Greater Chalice, and when none is positive
        // it is an imbalanced Lesser Chalice with no trigger. Any mix gives a plain Lesser
        // Chalice.
        boolean allzero = true;
        boolean allnotzero = true;
        for (int j = 0; j < counts.length; j++) {
          if (counts[j] > 0) {
            allzero = false;
          }
          if (counts[j] <= 0) {
            allnotzero = false;
          }
        }
        if (allnotzero && counts.length > 0) {
          ModTriggers.GREATER_CHALICE.get().trigger((ServerPlayer) user);
          user.sendOverlayMessage(Component.literal(ChatFormatting.AQUA + "Greater Chalice found. External size: " + hull.size()
                  + ". Internal size: " + internalSize));
        } else if (allzero && counts.length > 0) {
          user.sendOverlayMessage(Component.literal(ChatFormatting.RED + "Lesser Chalice found, but internal count is imbalanced. External size: " + hull.size()
                  + ". Internal size: " + internalSize));
        } else if (counts.length > 0) {
          ModTriggers.LESSER_CHALICE.get().trigger((ServerPlayer) user);
          user.sendOverlayMessage(Component.literal(ChatFormatting.GREEN + "Lesser Chalice found. External size: " + hull.size()
                  + ". Internal size: " + internalSize));
        }
        deleteScroll(true, user, consume, itemstack);
      }
    }));
    return false;
  }
  /**
   * Shrinks the stack by one only when the spell ran and consume is set, and only for non-creative
   * players unless MTConfig.CREATIVE_MODE_SPELLS is set.
   */
  public void deleteScroll(boolean doSpell, Player user, boolean consume,
                                     ItemStack itemstack) {
    if (doSpell && (!user.isCreative() || MTConfig.CREATIVE_MODE_SPELLS)) {
      if (consume) {
        itemstack.shrink(1);
      }
    }
  }

  /**
   * True when q, snapped to its block, lies within the XZ bounding rectangle of p and r, with the
   * edges included.
   */
  public static boolean onSegment(BlockPos p, Vec3 q, BlockPos r)
  {
    BlockPos bpq = Utils.toBlockPos(q);
    return bpq.getX() <= Math.max(p.getX(), r.getX()) && bpq.getX() >= Math.min(p.getX(), r.getX()) &&
            bpq.getZ() <= Math.max(p.getZ(), r.getZ()) && bpq.getZ() >= Math.min(p.getZ(), r.getZ());
  }

  /**
   * Ray-casting test: it counts the hull edges crossed by a ray from p towards +X, and an odd
   * count means inside.
   */
  static boolean isInside(List<BlockPos> polygon, Vec3 p, double maxX)
  {
    // Exactly two corners are tested as a segment whose second end is shifted one block in +X and
    // +Z.
    if (polygon.size() < 2) {
      return false;
    }
    if (polygon.size() == 2) {
      return ChaliceOfDawnSpellScroll.onSegment(polygon.get(0), p, polygon.get(1).offset(1,0,1));
    }
    // The ray ends 5,000,000 blocks past the largest hull X, at p's own Z, so it clears every
    // edge.
    Vec3 extreme = new Vec3(maxX + 5000000, 0, p.z);
    int count = 0;
    int i = 0;
    int next = 0;
    do
    {
      next = (i + 1) % polygon.size();
      if (doIntersect(EffectUtil.fromBlockPos(polygon.get(i)), EffectUtil.fromBlockPos(polygon.get(next)), p, extreme))
      {
        // If p is collinear with a crossed edge, the answer is whether p lies on that edge, so
        // boundary points count as inside.
        if (ChaliceOfDawnSpellScroll.orientation(EffectUtil.fromBlockPos(polygon.get(i)), p, EffectUtil.fromBlockPos(polygon.get(next))) == 0) {
          return ChaliceOfDawnSpellScroll.onSegment(polygon.get(i), p, polygon.get(next));
        }
        count++;
      }
      i = next;
    } while (i != 0);
    return (count % 2 == 1);
  }

  /**
   * Returns the squared horizontal distance to the block's centre, with Y flattened. A null
   * argument returns d, and since doSpell passes its starting ceiling, its strict comparison never
   * picks that circle.
   */
  public static double distanceTo(BlockPos from, Vec3 to, double d) {
    if (from == null || to == null) {
      return d;
    }
    BlockPos a = new BlockPos(from.getX(), 0, from.getZ());
    return a.distToCenterSqr(to.x,0, to.z);
  }

  // Graham scan over the XZ plane
  public static List<BlockPos> convexHull(HashSet<BlockPos> ps) {
    // Builds the convex hull in XZ and needs at least one point. Positions sharing X and Z are
    // merged first, so stacked circles count once.
    List<BlockPos> ret = new ArrayList<>();
    ArrayList<Vec3> pts = new ArrayList<>();
    Vec3 minV = null;
    HashSet<BlockPos> points = new HashSet<>();
    boolean found = false;
    for (BlockPos p : ps) {
      found = false;
      for (BlockPos z : points) {
        if (z.getZ() == p.getZ() && z.getX() == p.getX()) {
          found = true;
        }
      }
      if (!found) {
        points.add(p);
      }
    }
    for (BlockPos p : points) {
      pts.add(EffectUtil.fromBlockPos(p));
    }
    // Sorts by lowest Z, breaking ties by highest X, so the first element becomes the pivot.
    pts.sort((first, second) -> {
      if (first.z == second.z) {
        if (first.x > second.x) {
          return -1;
        }
        return (first.x < second.x) ? 1 : 0;
      }
      if (first.z < second.z) {
        return -1;
      }
      return (first.z > second.z) ? 1 : 0;
    });
    Vec3 initial = pts.get(0);
    pts.remove(initial);

    if (initial != null)
      pts.sort((first, second) -> {
        double cross = (first.x - initial.x) * (second.z - initial.z) - (second.x - initial.x) * (first.z - initial.z);
        if (cross > 0) {
          return 1;
        } else if (cross < 0) {
          return -1;
        } else {
          double adist = (first.x - initial.x) * (first.x - initial.x) + (first.z - initial.z) * (first.z - initial.z);
          double bdist = (second.x - initial.x) * (second.x - initial.x) + (second.z - initial.z) * (second.z - initial.z);
          if (adist < bdist) {
            return 1;
          } else if (adist > bdist) {
            return -1;
          } else {
            return 0;
          }
        }
      });

    // Removes points collinear with the pivot and the previous point, so only the farthest point
    // on each ray survives; three circles in a line leave a two-point hull.
    for (int m = 1;m<pts.size();m++) {
      Vec3 cur = pts.get(m);
      Vec3 prev = pts.get(m-1);
      double cross = (cur.x - initial.x) * (prev.z - initial.z) - (prev.x - initial.x) * (cur.z - initial.z);
      double cotanA = -(cur.x - initial.x)/(cur.z - initial.z);
      double cotanB = -(prev.x - initial.x)/(prev.z - initial.z);
      if (cross == 0)  {
        pts.remove(m);
        m--;
      }
    }
    Stack<Vec3> stack = new Stack<>();
    stack.push(initial);

    for (Vec3 pt : pts) {
      // Pops the top of the stack until the turn is strict; ccw's tolerance also drops
      // near-collinear points.
      while (stack.size() > 1 && ccw(nextToTop(stack), stack.peek(), pt) <= 0) {
        stack.pop();
      }
      stack.push(pt);
    }
    // Popping reverses the order, so the pivot comes last.
    while (!stack.empty()) {
      Vec3 tmp = stack.pop();
      ret.add(Utils.toBlockPos(tmp.x, tmp.y, tmp.z));
    }
    return ret;
  }

  public static Vec3 nextToTop(Stack<Vec3> s) {
    Vec3 tmp = s.pop();
    Vec3 ret = s.peek();
    s.push(tmp);
    return ret;
  }

  /**
   * Returns the sign of the doubled triangle area in XZ; values within 1e-7 of zero return 0.
   */
  public static int ccw(Vec3 a, Vec3 b, Vec3 c) {
    double area2 = (-b.x + a.x) * (c.z - a.z) - (b.z-a.z)*(-c.x + a.x);
    double epsilon = 0.0000001;
    if (area2 < epsilon && area2 > 0) {
      return 0;
    } else if(area2 > -epsilon && area2 < 0) {
      return 0;
    } else if(area2 < 0) {
      return -1;
    } else if (area2 > 0) {
      return 1;
    } else {
      return 0;
    }
  }

  public static boolean doIntersect(Vec3 p1, Vec3 q1, Vec3 p2, Vec3 q2)
  {
    // Find the four orientations needed for general and
    // special cases
    int o1 = ChaliceOfDawnSpellScroll.orientation(p1, q1, p2);
    int o2 = ChaliceOfDawnSpellScroll.orientation(p1, q1, q2);
    int o3 = ChaliceOfDawnSpellScroll.orientation(p2, q2, p1);
    int o4 = ChaliceOfDawnSpellScroll.orientation(p2, q2, q1);

    // General case
    if (o1 != o2 && o3 != o4)
      return true;

    // Special Cases
    BlockPos p1Pos = Utils.toBlockPos(p1);
    BlockPos q1Pos = Utils.toBlockPos(q1);
    BlockPos p2Pos = Utils.toBlockPos(p2);
    BlockPos q2Pos = Utils.toBlockPos(q2);
    // p1, q1 and p2 are collinear and p2 lies on segment p1q1
    if (o1 == 0 && ChaliceOfDawnSpellScroll.onSegment(p1Pos, p2, q1Pos)) {
      return true;
    }

    // p1, q1 and q2 are collinear and q2 lies on segment p1q1
    if (o2 == 0 && ChaliceOfDawnSpellScroll.onSegment(p1Pos, q2, q1Pos)) {
      return true;
    }

    // p2, q2 and p1 are collinear and p1 lies on segment p2q2
    if (o3 == 0 && ChaliceOfDawnSpellScroll.onSegment(p2Pos, p1, q2Pos)) {
      return true;
    }

    // p2, q2 and q1 are collinear and q1 lies on segment p2q2
    return o4 == 0 && ChaliceOfDawnSpellScroll.onSegment(p2Pos, q1, q2Pos);
  }
  /**
   * Returns 0 only for exact collinearity; callers just compare results with each other or with 0,
   * so which turn gets 1 does not matter.
   */
  public static int orientation(Vec3 p, Vec3 q, Vec3 r)
  {
    double val = (q.z - p.z) * (-r.x + q.x) - (-q.x + p.x) * (r.z - q.z);
    if (val == 0) { return 0; } // collinear
    return (val > 0) ? 1 : 2;
  }

  /**
   * An id with no registered effect throws rather than being skipped.
   */
  private static Holder<MobEffect> getRegisteredMobEffect(String id) {
    Identifier location = Identifier.parse(id);
    return BuiltInRegistries.MOB_EFFECT.get(location).orElseThrow();
  }
}
