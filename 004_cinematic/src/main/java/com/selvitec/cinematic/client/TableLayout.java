/*
 * Describes where items sit on a crafting-table top: a clamped offset, rotation, footprint, height
 * and item scale, always resized so the rotated grid stays inside the block's top face. Grid cells
 * map to world points through center and point, and cellAt maps a world hit back to a cell by the
 * inverse rotation. cellPose and renderItem apply the same rotation to the pose stack for drawing.
 * value and with expose the seven fields by index, with width, depth and item scale as
 * percentages. blend interpolates toward another layout for smooth transitions.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.table.TableGrid;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

record TableLayout(double x, double z, double rotation, double width, double depth,
    double height, double itemScale) {
  static final TableLayout VANILLA = new TableLayout(0, 0, 0, 1, 1, 0, 1);

  /**
   * Every built layout passes through here, including results of with and blend, so out-of-range
   * or non-finite input is clamped or replaced by its default.
   */
  TableLayout {
    rotation = finite(rotation, 0, -180, 180);
    width = finite(width, 1, .5, 1.7);
    depth = finite(depth, 1, .5, 1.7);
    height = finite(height, 0, -2, 2);
    itemScale = finite(itemScale, 1, .5, 1.5);

    /* Fit the rotated footprint inside the support block's top face. */
    var cos = Math.abs(Math.cos(Math.toRadians(rotation)));
    var sin = Math.abs(Math.sin(Math.toRadians(rotation)));
    var half = .28125;
    var halfX = half * (cos * width + sin * depth);
    var halfZ = half * (sin * width + cos * depth);
    var scale = Math.min(1, .48 / Math.max(halfX, halfZ));
    width *= scale;
    depth *= scale;
    halfX *= scale;
    halfZ *= scale;
    // The offset limits are in sixteenths of a block, leaving a .49 half-block margin; in the
    // example above only ±.16 remains.
    var maxX = Math.max(0, (.49 - halfX) * 16);
    var maxZ = Math.max(0, (.49 - halfZ) * 16);
    x = finite(x, 0, -maxX, maxX);
    z = finite(z, 0, -maxZ, maxZ);
  }

  private static double finite(double value, double fallback, double min, double max) {
    return Mth.clamp(Double.isFinite(value) ? value : fallback, min, max);
  }

  /**
   * x, z and height are stored in sixteenths of a block, hence the division by 16.
   */
  Vec3 center(BlockPos pos) {
    return new Vec3(pos.getX() + .5 + x / 16, surfaceY(pos), pos.getZ() + .5 + z / 16);
  }

  double surfaceY(BlockPos pos) {
    return pos.getY() + 1 + height / 16;
  }

  /**
   * localX and localZ run from 0 to 1 across the grid; .5 is the center. The offset is scaled by
   * the footprint and then rotated about Y.
   */
  Vec3 point(BlockPos pos, double localX, double localZ) {
    var a = Math.toRadians(rotation);
    var cos = Math.cos(a);
    var sin = Math.sin(a);
    var dx = (localX - .5) * width;
    var dz = (localZ - .5) * depth;
    return center(pos).add(dx * cos + dz * sin, 0, -dx * sin + dz * cos);
  }

  Vec3 cell(BlockPos pos, int index) {
    return point(pos, TableGrid.cellX(index), TableGrid.cellZ(index));
  }

  /**
   * This applies the inverse of the rotation used in point, so cellAt(cell(i)) lands back on cell
   * i.
   */
  int cellAt(BlockPos pos, Vec3 world) {
    var local = world.subtract(center(pos));
    var a = Math.toRadians(rotation);
    var cos = Math.cos(a);
    var sin = Math.sin(a);
    return TableGrid.cellAt(.5 + (local.x * cos - local.z * sin) / width,
        .5 + (local.x * sin + local.z * cos) / depth);
  }

  void cellPose(PoseStack pose, BlockPos pos, int index, Vec3 camera) {
    var world = cell(pos, index).subtract(camera);
    // The small lift keeps the cell quad just above the table surface.
    pose.translate(world.x, world.y + .002, world.z);
    pose.rotate(Axis.YP.rotationDegrees((float) rotation));
    pose.scale((float) width, 1, (float) depth);
  }

  void renderItem(PoseStack pose, MultiBufferSource buffers, Vec3 camera, ItemStack stack,
      Vec3 base, Direction facing, long seed, float scale, float tilt, int light,
      float opacity, boolean one) {
    // An unrotated layout draws directly without touching the pose stack.
    if (rotation == 0) {
      if (one) {
        ItemPlacer.renderOne(pose, buffers, camera, stack, base, facing, seed,
            scale * (float) itemScale, tilt, light);
      } else {
        ItemPlacer.render(pose, buffers, camera, stack, base, facing, seed,
            scale * (float) itemScale, tilt, light, opacity);
      }
    } else {
      /* Rotate around the item itself, not the slot center. */
      pose.pushPose();
      // Translating to the item, rotating, and translating back turns the item about its own base.
      var relative = base.subtract(camera);
      pose.translate(relative.x, relative.y, relative.z);
      pose.rotate(Axis.YP.rotationDegrees((float) rotation));
      pose.translate(-relative.x, -relative.y, -relative.z);
      if (one) {
        ItemPlacer.renderOne(pose, buffers, camera, stack, base, facing, seed,
            scale * (float) itemScale, tilt, light);
      } else {
        ItemPlacer.render(pose, buffers, camera, stack, base, facing, seed,
            scale * (float) itemScale, tilt, light, opacity);
      }
      pose.popPose();
    }
  }

  AABB bounds(ItemStack stack, Vec3 base) {
    var unscaled = ItemPlacer.restingBounds(stack, base);
    // The larger horizontal half-extent becomes a radius; 1.42 covers the diagonal of a square at
    // any rotation, and a scale below 1 never shrinks the box.
    var radius = Math.max(base.x - unscaled.minX, base.z - unscaled.minZ)
        * Math.max(1, itemScale) * 1.42;
    return new AABB(base.x - radius, base.y, base.z - radius, base.x + radius,
        base.y + (unscaled.maxY - base.y) * itemScale, base.z + radius);
  }

  double value(int field) {
    return switch (field) {
      case 0 -> x;
      case 1 -> z;
      case 2 -> rotation;
      // Width, depth and item scale are reported as percentages; with divides them back by 100.
      case 3 -> width * 100;
      case 4 -> depth * 100;
      case 5 -> height;
      case 6 -> itemScale * 100;
      default -> throw new IllegalArgumentException("Layout field " + field);
    };
  }

  TableLayout with(int field, double value) {
    return new TableLayout(field == 0 ? value : x, field == 1 ? value : z,
        field == 2 ? value : rotation, field == 3 ? value / 100 : width,
        field == 4 ? value / 100 : depth, field == 5 ? value : height,
        field == 6 ? value / 100 : itemScale);
  }

  /**
   * Each field is interpolated linearly, and the constructor then reclamps and refits the result.
   */
  TableLayout blend(TableLayout target, double t) {
    return new TableLayout(Mth.lerp(t, x, target.x), Mth.lerp(t, z, target.z),
        Mth.lerp(t, rotation, target.rotation), Mth.lerp(t, width, target.width),
        Mth.lerp(t, depth, target.depth), Mth.lerp(t, height, target.height),
        Mth.lerp(t, itemScale, target.itemScale));
  }
}
