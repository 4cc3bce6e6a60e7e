/*
 * A non-breeding animal that carries an integer venom amount and saves it with the entity. When a
 * player interacts with it, it turns into a venom item holding that amount. While it rides a
 * living entity on the server, it periodically damages a weakened mount and plays an eating sound.
 */
package com.selvitec.arcana.entity.venom;

import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.venom.VenomItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class VenomEntity extends Animal {
    /**
     * Venom amount that mobInteract copies into the dropped item; it is saved under VENOM_TRACKER
     * and reads back as 0 when that key is absent.
     */
    public int venom = 0;
    public String VENOM_TRACKER = "selvitec_VENOM_TRACKER";

    public static final String entityName = "venom_entity";

    public VenomEntity(Level worldIn)
    {
        super(ModEntities.VENOM.get(), worldIn);
        // Marks the entity as persistent so it is not despawned like an ordinary mob; the
        // EntityType constructor below does not do this.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10);
    }

    public VenomEntity(EntityType entityType, Level world) {
        super(entityType, world);
    }

    @Override
    public void readAdditionalSaveData(ValueInput nbt)
    {
        super.readAdditionalSaveData(nbt);
        this.venom = nbt.getIntOr(VENOM_TRACKER, 0);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput nbt)
    {
        super.addAdditionalSaveData(nbt);
        nbt.putInt(this.VENOM_TRACKER, this.venom);
    }

    public boolean isFood(ItemStack itemStack) {
        return false;
    }

    public boolean canControlVehicle() {
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs only on the server and only while mounted on a LivingEntity; other vehicles, such
        // as boats, are skipped.
        if (!this.level().isClientSide() && this.getVehicle() instanceof LivingEntity) {
            LivingEntity riding = (LivingEntity) this.getVehicle();
            // Feeds only on a mount below 5 health (4.5 qualifies, 5 does not) and only when the
            // shared server tick counter is a multiple of 20, dealing 2 damage attributed to this
            // entity.
            if (riding.getHealth() < 5 && ServerHandler.tickCounter%20 == 0) {
                riding.hurt(damageSources().mobAttack(this), 2);
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.GENERIC_EAT,
                        SoundSource.HOSTILE, this.getSoundVolume(), this.getVoicePitch());
            }
        }
    }

    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob ageable) {
        return null;
    }

    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the server spawns the item at the entity's position and removes the entity; the
        // client still returns SUCCESS, so the interaction counts as handled on both sides.
        if (!this.level().isClientSide()) {
            ItemStack stack = new ItemStack(ModItems.venom.get(), 1);
            VenomItem.setVenom(stack, venom);
            this.level().addFreshEntity(new ItemEntity(this.level(), this.getX(), this.getY(), this.getZ(), stack));
            this.discard();
        }
        return InteractionResult.SUCCESS;
    }
}
