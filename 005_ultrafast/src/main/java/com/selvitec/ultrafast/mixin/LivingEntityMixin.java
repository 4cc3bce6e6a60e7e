package com.selvitec.ultrafast.mixin;

import com.selvitec.ultrafast.engine.BulletDamage;
import com.selvitec.ultrafast.item.FlashShieldItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The flash shield's defense, riding vanilla's {@code applyItemBlocking}: with the
 *  shield in the main hand, a bullet coming from in front of the holder is absorbed up
 *  to the shield's remaining durability, and the shield loses that much durability. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @Shadow public abstract ItemStack getMainHandItem();

    /**
     * Returning a value here replaces vanilla's blocking for this hit, and the value is the amount
     * blocked.
     */
    @Inject(method = "applyItemBlocking", at = @At("HEAD"), cancellable = true)
    private void selvitec$flashShieldStopsBullets(ServerLevel level, DamageSource source,
            float amount, CallbackInfoReturnable<Float> cir) {
        ItemStack stack = getMainHandItem();
        // Other items, non-bullet damage, and hits of zero or less go to vanilla blocking
        // unchanged.
        if (!(stack.getItem() instanceof FlashShieldItem)
                || !source.is(BulletDamage.BULLETS)
                || amount <= 0f)
            return;
        // The shield's remaining durability is the pool: what is left soaks the hit,
        // the rest goes through to the holder.
        int left = stack.getMaxDamage() - stack.getDamageValue();
        // A shield with no durability left blocks nothing.
        if (left <= 0) return;
        // Facing check: a bullet is blocked only when its source lies in front of the
        // holder's look direction (compared in the horizontal plane).
        Vec3 bulletAt = source.getSourcePosition();
        // A source with no position cannot be placed in front or behind, so it is not blocked.
        if (bulletAt == null) return;
        // This points from the bullet's source toward the holder. Dropping y after normalizing
        // shortens the vector but does not change the sign of the dot product.
        Vec3 toSource = bulletAt.vectorTo(self().position()).normalize();
        toSource = new Vec3(toSource.x, 0, toSource.z);
        double facingDot = toSource.dot(self().getViewVector(1.0f));
        // A dot of 0 or more means the source is behind or exactly to the side, so it is not
        // blocked.
        if (facingDot >= 0.0D) return;
        // For example, a 12 hit against 5 durability left blocks 5, lets 7 through, and the shield
        // loses 5. The int cast drops fractions, so blocking 3.7 costs 3 durability.
        float blocked = Math.min(amount, left);
        stack.hurtAndBreak((int) blocked, (LivingEntity) (Object) this, InteractionHand.MAIN_HAND);
        cir.setReturnValue(blocked);
    }

    private Entity self() {
        return (Entity) (Object) this;
    }
}
