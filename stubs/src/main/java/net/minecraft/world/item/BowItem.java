// Stand-in for Minecraft's BowItem: drawn while used, shoots an arrow on release with power by draw time.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public static final int MAX_DRAW_DURATION = 20;
    public static final int DEFAULT_RANGE = 15;

    public BowItem(Properties properties) {
        super(properties);
    }

    /** 0 to 1 from the ticks drawn: 20 ticks give full power. */
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }

    @Override
    public int getDefaultProjectileRange() {
        return DEFAULT_RANGE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Drawing starts even with no arrows; Minecraft's bow fails then unless the player has
        // infinite materials.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        ItemStack ammo = getHeldProjectile(player, getSupportedHeldProjectiles());
        if (ammo.isEmpty()) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (getAllSupportedProjectiles().test(player.getInventory().getItem(i))) {
                    ammo = player.getInventory().getItem(i);
                    break;
                }
            }
        }
        // A creative player with no arrows shoots nothing here; Minecraft's bow supplies an arrow.
        if (ammo.isEmpty()) {
            return false;
        }
        float power = getPowerForTime(getUseDuration(stack, entity) - remainingUseTicks);
        if (power < 0.1F) {
            return false;
        }
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            shoot(server, player, player.getUsedItemHand(), stack, java.util.List.of(ammo.copyWithCount(1)), power * 3.0F, 1.0F, power == 1.0F, null);
        }
        if (!player.getAbilities().instabuild) {
            ammo.shrink(1);
        }
        // Pitch is fixed here; Minecraft's varies at random and rises with power.
        level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }
}
