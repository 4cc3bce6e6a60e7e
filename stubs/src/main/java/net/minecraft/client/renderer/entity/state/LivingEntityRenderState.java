// Stand-in for Minecraft's LivingEntityRenderState: the pose and animation values a living entity's model is drawn with.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public boolean isUpsideDown;
    public boolean isFullyFrozen;
    public boolean isBaby;
    public boolean isInWater;
    public boolean hasRedOverlay;
    public float deathTime;
    public Pose pose = Pose.STANDING;
    /** Invisible to the viewing player (drawn translucent when seen by spectators). */
    public boolean isInvisibleToPlayer;
    public float ageScale = 1.0F;
    public boolean isPassenger;
}
