/*
 * A pooled particle with three motion modes, chosen by OrbParticleData. create reuses a pooled
 * instance from the same level or builds a new one, wipes its state and runs one setUp method.
 * tick then moves the particle according to its mode and removes it when done, and draw emits one
 * textured quad with an alpha that depends on the mode. recycle hands the instance to POOL at most
 * once, until resetBase marks it in use again.
 */
package com.selvitec.client.creature.particle;

import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.OrbParticleData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class OrbParticle extends Particle
    implements CreatureParticleRenderer.Drawn, CreatureParticleRenderer.Recyclable {

  /**
   * Shared by all levels. create refuses a polled instance from a different level and builds a
   * fresh one instead.
   */
  private static final ObjectPool<OrbParticle> POOL = new ObjectPool<>();

  private double targetX, targetY, targetZ;
  private double startX, startY, startZ;
  private double signX, signZ;

  private float red, green, blue;

  private int mode;

  private double duration;

  private float quadSize;

  private float rCol = 1.0f;
  private float gCol = 1.0f;
  private float bCol = 1.0f;
  private float alpha = 1.0f;

  private TextureAtlasSprite sprite;

  /**
   * Set by recycle and cleared by resetBase, so repeated recycle calls add the instance to POOL
   * only once.
   */
  private boolean inPool;

  private OrbParticle(ClientLevel level, double x, double y, double z) {
    super(level, x, y, z);
  }

  public static OrbParticle create(OrbParticleData data, ClientLevel level,
      double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
    OrbParticle particle = POOL.poll();
    if (particle != null && particle.level == level) {
      particle.resetBase(x, y, z);
    } else {
      particle = new OrbParticle(level, x, y, z);
      POOL.noteCreated();
    }
    // clearState runs after either branch, so no field from an earlier use carries into the new
    // setup.
    particle.clearState();

    // Modes 0 and 1 read their target from data. Any other mode value falls to mode 2, which uses
    // the spawn velocity and data's colour, scale and duration.
    if (data.getMode() == 0) {
      particle.setUpMode0(x, y, z, data.getTargetX(), data.getTargetZ());
    } else if (data.getMode() == 1) {
      particle.setUpMode1(x, y, z, data.getTargetX(), data.getTargetY(),
          data.getTargetZ(), data.getSpeed());
    } else {
      particle.setUpMode2(x, y, z, vx, vy, vz, data.getR(),
          data.getG(), data.getB(), data.getScale(), data.getDuration());
    }
    if (!particle.removed) {
      particle.sprite = sprites.get(particle.age, particle.lifetime);
    }
    return particle;
  }

  private void clearState() {
    targetX = 0;
    targetY = 0;
    targetZ = 0;
    startX = 0;
    startY = 0;
    startZ = 0;
    signX = 0;
    signZ = 0;
    red = 0;
    green = 0;
    blue = 0;
    mode = 0;
    duration = 0;
    quadSize = 0;
    rCol = 1.0f;
    gCol = 1.0f;
    bCol = 1.0f;
    alpha = 1.0f;
    sprite = null;
    xd = 0;
    yd = 0;
    zd = 0;
    lifetime = 0;
  }

  private void setUpMode0(double x, double y, double z, double targetX, double targetZ) {
    quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2.0f;
    this.targetX = targetX;
    this.targetZ = targetZ;
    quadSize = (4.5f + random.nextFloat() * 1.5f) * 0.1f;
    lifetime = 120;
    signX = Math.signum(targetX - x);
    signZ = Math.signum(targetZ - z);
    mode = 0;
    alpha = 0.0f;
    blue = 1.0f;
    green = 1.0f;
    red = 1.0f;
  }

  /**
   * Mode 1 takes size, colour, lifetime 120 and the direction signs from mode 0, then records the
   * start point and uses speed as the glide duration in ticks.
   */
  private void setUpMode1(double x, double y, double z,
      double targetX, double targetY, double targetZ, double speed) {
    setUpMode0(x, y, z, targetX, targetZ);
    this.targetY = targetY;
    startX = x;
    startY = y;
    startZ = z;
    duration = speed;
    mode = 1;
    alpha = 0.1f;
  }

  private void setUpMode2(double x, double y, double z,
      double vx, double vy, double vz,
      double r, double g, double b,
      double scale, int duration) {
    quadSize = (float) scale * 0.1f;
    lifetime = duration;
    this.duration = duration;
    xd = vx;
    yd = vy;
    zd = vz;
    // draw() copies red/green/blue into the vertex colour each frame
    red = (float) r;
    green = (float) g;
    blue = (float) b;
    mode = 2;
  }

  @Override
  public void recycle() {
    if (!inPool) {
      inPool = true;
      POOL.recycle(this);
    }
  }

  @Override
  public ClientLevel poolLevel() {
    return level;
  }

  public static int createdCount() {
    return POOL.createdCount();
  }

  public static void clearPool() {
    POOL.clear();
  }

  private void resetBase(double x, double y, double z) {
    inPool = false;
    setPos(x, y, z);
    xo = x;
    yo = y;
    zo = z;
    age = 0;
    removed = false;
    onGround = false;
  }

  public ParticleRenderType getGroup() {
    return ParticleRenderType.NO_RENDER;
  }

  private int getLightColor(float partialTicks) {
    // Because & binds tighter than |, this keeps only bits 16–23 of the base light value and sets
    // the low bits to 240.
    return 240 | super.getLightCoords(partialTicks) & 0xFF0000;
  }

  @Override
  public void tick() {
    alpha = 0.1f;
    xo = x;
    yo = y;
    zo = z;
    if (mode == 0) {
      double vx = targetX - x;
      double vz = targetZ - z;
      double r = Math.sqrt(vx * vx + vz * vz);
      // The particle is removed once it is more than 2 away horizontally, once the sign of its
      // offset on either axis differs from the sign recorded at setup (meaning it has passed the
      // target), or once age exceeds lifetime.
      if (r > 2.0 || Math.signum(vx) != signX || Math.signum(vz) != signZ
          || age > lifetime) {
        remove();
        return;
      }
      // Alpha peaks at 1 when r is 0.5 and falls linearly to 0 at r=2 and at r≈0.1. For example,
      // r=1.25 gives 1-0.75/1.5=0.5.
      alpha = r > 0.5 ? (float) linearTransform(r, 0.5, 2.0, 1.0f, 0.0f)
          : (float) linearTransform(r, 0.10000000149011612, 0.5, 0.0f, 1.0f);
      // Here lift = sin(-π/4·r)+1, which is 0 at r=2 and near 1 close to the target. Dividing by
      // r scales (vx,vz) to length lift·0.25+0.05; at r=1 that is about 0.123. lift is also used
      // as the upward velocity.
      double lift = Math.sin(-0.7853981633974483 * r) + 1.0;
      double magMultipler = (lift * 0.25 + 0.05) / r;
      vx *= magMultipler;
      vz *= magMultipler;
      xd = vx;
      yd = lift;
      zd = vz;
      // move goes through the base class's movement, while mode 1 writes x, y and z directly and
      // skips it.
      move(xd, yd, zd);
    } else if (mode == 1) {
      alpha = age / (float) duration;
      // Each axis follows a logistic curve centred on duration/2. The fraction of the way to the
      // target is about 0.018 at age 0, 0.5 halfway and 0.982 at age=duration, so the particle
      // starts and ends just short of the exact endpoints.
      x = startX + (targetX - startX) / (1.0 + Math.exp(-8.0 / duration
          * (age - duration / 2.0)));
      y = startY + (targetY - startY) / (1.0 + Math.exp(-8.0 / duration
          * (age - duration / 2.0)));
      z = startZ + (targetZ - startZ) / (1.0 + Math.exp(-8.0 / duration
          * (age - duration / 2.0)));
      if (age >= duration) {
        remove();
      }
    } else if (mode == 2) {
      // The base tick advances age and moves the particle using the xd, yd and zd values set
      // during setup.
      super.tick();
      if (age >= lifetime) {
        remove();
      }
    }
    // Mode 2 already advances age in super.tick().
    if (mode != 2) {
      ++this.age;
    }
  }

  /**
   * Clamps x into [min1, max1] and maps it linearly, so min1 gives max2 and max1 gives min2. For
   * example, (0.3, 0.1, 0.5, 0, 1) gives 0.2/0.4 = 0.5.
   */
  private static double linearTransform(double x, double min1, double max1, double max2, double min2) {
    x = x < min1 ? min1 : x > max1 ? max1 : x;
    return (min2 - max2) * (x - min1) / (max1 - min1) + max2;
  }

  @Override
  public void draw(VertexConsumer buffer, PoseStack.Pose pose, Camera camera, float partialTick) {
    if (mode == 2) {
      // Mode 2 fades from 1 toward 0 over its duration, held above 0 by the 0.001 floor. Mode 1
      // uses age/duration instead, and mode 0 keeps the alpha set in tick.
      alpha = Math.max(1.0f - (age + partialTick) / (float) duration, 0.001f);
    } else if (mode == 1) {
      // With duration 20, age 10 and partialTick 0.5, mode 1 draws at alpha 0.525 and mode 2 at
      // 0.475.
      alpha = (age + partialTick) / (float) duration;
    }
    rCol = red;
    gCol = green;
    bCol = blue;
    Vec3 cam = camera.position();
    // The position is interpolated between the previous and current tick and made relative to the
    // camera before it is passed to quad along with the camera rotation.
    float bx = (float) (Mth.lerp(partialTick, xo, x) - cam.x());
    float by = (float) (Mth.lerp(partialTick, yo, y) - cam.y());
    float bz = (float) (Mth.lerp(partialTick, zo, z) - cam.z());
    CreatureParticleRenderer.quad(buffer, pose, camera.rotation(),
        bx, by, bz, quadSize,
        sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
        rCol, gCol, bCol, alpha, getLightColor(partialTick));
  }

  @Override
  public boolean shouldCull() {
    return true;
  }

  @Override
  public ClientLevel drawnLevel() {
    return level;
  }
}
