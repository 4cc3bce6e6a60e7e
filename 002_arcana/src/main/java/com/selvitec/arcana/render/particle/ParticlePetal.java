/*
 * Defines a pink petal that flutters downward as a standard translucent single-quad particle. Its
 * lifetime and starting roll are randomized in the constructor. Each tick it swaps to a random
 * sprite from its set, moves with damping, slowly turns its roll, and gets a vertical drift tied
 * to that roll and the camera's view direction.
 */
package com.selvitec.arcana.render.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ParticlePetal extends SingleQuadParticle {

    private final SpriteSet petalSprite;
    protected ParticlePetal(ClientLevel world, double x, double y, double z, float scale, SpriteSet sprite) {
        super(world, x, y, z, sprite.get(RandomSource.create()));

        this.petalSprite = sprite;

        this.xd *= 0.1f;
        this.yd *= 0.1500000014901161;
        this.zd *= 0.1f;

        this.rCol = 1;
        // The colour is RGB (255, 182, 193) scaled to the 0 to 1 range.
        this.gCol = 182f / 255f;
        this.bCol = 193f / 255f;

        // With the factory's scale of 0.5, the quad ends up 0.375 of its default size.
        this.quadSize *= 0.75F;
        this.quadSize *= scale;
        float maxAge = 180;


        // 180 divided by a random value in [0.6, 0.9) gives 200 to 300 ticks; with scale 0.5 that
        // becomes 100 to 150.
        this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));
        this.lifetime = (int) (this.lifetime * scale);

        RandomSource random = RandomSource.create();
        // 0.0174533 is about pi/180, so this is a random whole degree converted to radians.
        this.roll = random.nextInt(360) * 0.0174533f;
        this.oRoll = this.roll;
        this.pickSprite(this.petalSprite);
    }

    private void pickSprite(SpriteSet spriteSet) {
        this.setSprite(spriteSet.get(random));
    }

    @Override
    public void tick() {

        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // A new random sprite is taken every tick, so the petal's texture changes each tick.
        this.pickSprite(this.petalSprite);
        // Adding 0 to 39 at random lets the petal be removed up to 39 ticks before lifetime, which
        // staggers the end of a batch of petals.
        if (this.age++ + random.nextInt(40) >= this.lifetime){
            this.remove();
        } else {

            this.move(this.xd , this.yd,  this.zd);
            // An unchanged y means move() made no vertical progress, for example when resting on a
            // block; horizontal speed then rises by 10%.
            if (this.y == this.yo) {
                this.xd *= 1.1;
                this.zd *= 1.1;
            }
            this.oRoll = this.roll;
            this.roll -= 0.0174533f;
            this.xd *= 0.96f;
            this.yd *= 0.96f;
            this.zd *= 0.96f;
            if (Math.abs(this.yd) < 0.1)
                this.yd -= 0.05;
            // When a camera entity exists, yd is replaced by -0.05 * sin(roll/2) * the view
            // vector's y. The earlier damping and downward push therefore only last while yd is at
            // least 0.4 or there is no camera.
            if (this.yd < 0.4){
                float factor = 0.05f;
                float rollAngle = this.roll;
                Entity cameraEntity = Minecraft.getInstance().getCameraEntity();
                if (cameraEntity != null){
                    Vec3 cameraViewDir = cameraEntity.getViewVector(0);
                    float lift = Mth.sin(rollAngle * 0.5f) * (float) cameraViewDir.y;
                    this.yd = -factor * lift;
                }
            }

            // Ground contact cuts horizontal speed by 30% per tick.
            if (this.onGround) {
                this.xd *= 0.7f;
                this.zd *= 0.7f;
            }
        }
    }

    @Override
    protected SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

}
