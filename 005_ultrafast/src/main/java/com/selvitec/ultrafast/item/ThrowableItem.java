package com.selvitec.ultrafast.item;

import com.selvitec.ultrafast.UltraFast;
import com.selvitec.ultrafast.entity.DazzleEntity;
import com.selvitec.ultrafast.entity.GrenadeEntity;
import com.selvitec.ultrafast.entity.HazeEntity;
import com.selvitec.ultrafast.entity.ThrowableEntity;
import com.selvitec.ultrafast.entity.UltraFastEntities;
import com.selvitec.ultrafast.throwable.DazzleThrowableData;
import com.selvitec.ultrafast.throwable.ExplodeThrowableData;
import com.selvitec.ultrafast.throwable.HazeThrowableData;
import com.selvitec.ultrafast.throwable.ThrowableCooldowns;
import com.selvitec.ultrafast.throwable.ThrowableData;
import com.selvitec.ultrafast.throwable.ThrowableIndex;
import com.selvitec.ultrafast.throwable.ThrowableIndexLoader;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.level.Level;

/**
 * One scalable throwable item.
 *
 * <p>This single class serves every throwable item; what differs per item is the data it binds. A throwable item
 * resolves its {@link ThrowableIndex}/{@link com.selvitec.ultrafast.throwable.ThrowableData} from
 * {@link ThrowableIndexLoader} by its throwable id.
 * <p><b>Cooldown</b> runs per category through {@link ThrowableCooldowns}, read from
 * {@link ThrowableData#getCooldownCategory} (see {@link #categoryOf(ThrowableIndex)}); the item also carries a
 * {@code DataComponents.USE_COOLDOWN} component with its cooldown group.
 *
 * <p><b>Remote detonation:</b> after the throw, the thrower's main hand gets a {@link DetonatorItem}
 * linked to the grenade, and the grenades left go back to the inventory.
 */
public class ThrowableItem extends Item {

    // effectively unlimited hold time
    private static final int MAX_USE_TICKS = 72000;

    private final Identifier throwableId;

    public ThrowableItem(final Properties properties, final Identifier throwableId,
                         final Identifier cooldownGroup, final float seconds) {
        // This USE_COOLDOWN component is separate from the category cooldown checked in use.
        super(properties.component(DataComponents.USE_COOLDOWN,
                new UseCooldown(seconds, Optional.of(cooldownGroup))));
        this.throwableId = throwableId;
    }

    public Identifier getThrowableId() {
        return throwableId;
    }

    /** The bound config entry, or null once the datapack backing it is gone. */
    public ThrowableIndex index() {
        // Looked up on every call, so a datapack reload is picked up without re-registering the
        // item.
        return ThrowableIndexLoader.get(throwableId).orElse(null);
    }

    @Override
    public int getDefaultMaxStackSize() {
        final ThrowableIndex index = index();
        // With no data bound, the item stacks to 1.
        return index == null ? 1 : index.data().getStackSize();
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ThrowableIndex index = index();
        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST use client={} hand={} item={} index={} cooldown={}",
                level.isClientSide(), hand, throwableId, index != null,
                player.getCooldowns().isOnCooldown(player.getItemInHand(hand)));
        // The off hand never throws. PASS lets other handling proceed.
        if (hand == InteractionHand.OFF_HAND || index == null) {
            return InteractionResult.PASS;
        }

        final ItemStack stack = player.getItemInHand(hand);
        // Checked before use starts, so a category on cooldown never begins a hold.
        if (ThrowableCooldowns.isOn(player, categoryOf(index))) {
            return InteractionResult.FAIL;
        }
        // the throw happens on release, or in hand once a cookable's fuse runs out
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(final ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public int getUseDuration(final ItemStack stack, final LivingEntity entity) {
        return MAX_USE_TICKS;
    }

    @Override
    public void onUseTick(final Level level, final LivingEntity entity,
                          final ItemStack stack, final int remainingUseTicks) {
        final ThrowableIndex index = index();
        // Throws only happen on the server.
        if (level.isClientSide() || index == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        final ThrowableData data = index.data();
        // Remaining ticks count down from MAX_USE_TICKS, so remaining 71960 means held 40.
        final int held = MAX_USE_TICKS - remainingUseTicks;
        // A cookable held through its prepare time plus its whole lifetime is thrown
        // automatically, its fuse burned down and floored at 0.
        if (data.isCookable() && held >= data.getPrepareTime() + data.getEntityData().getLifeTime()) {
            throwFrom(serverLevel, entity, stack, index, held);
            entity.stopUsingItem();
        }
    }

    @Override
    public boolean releaseUsing(final ItemStack stack, final Level level,
                                final LivingEntity entity, final int remainingUseTicks) {
        final ThrowableIndex index = index();
        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST release client={} held={} remaining={} index={}",
                level.isClientSide(), MAX_USE_TICKS - remainingUseTicks, remainingUseTicks, index != null);
        if (index == null || !(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        final int held = MAX_USE_TICKS - remainingUseTicks;
        // Releasing before the prepare time throws nothing and spends nothing.
        if (held >= index.data().getPrepareTime()) {
            throwFrom(serverLevel, entity, stack, index, held);
            return true;
        }
        // too short to ready: nothing flies, nothing spent
        return false;
    }

    // the throw

    /** The cooldown category an item puts on its thrower: its data-declared one, else its own id. */
    public static Identifier categoryOf(final ThrowableIndex index) {
        final String declared = index.data().getCooldownCategory();
        // A null or unparsable category falls back to the item's own id, so that item cools down
        // alone.
        final Identifier parsed = declared == null
                ? null
                : Identifier.tryParse(declared);
        return parsed != null ? parsed : index.id();
    }

    /**
     * Spawns the correct entity for this index's data, configured and thrown. Returns it, or null for a
     * data class that has no entity yet.
     */
    public static ThrowableEntity throwFrom(final ServerLevel level, final LivingEntity thrower,
                                            final ItemStack stack, final ThrowableIndex index, final int heldTicks) {
        final ThrowableData data = index.data();
        final ThrowableEntity grenade;
        if (data instanceof ExplodeThrowableData explode) {
            final GrenadeEntity e = new GrenadeEntity(UltraFastEntities.GRENADE, level);
            e.setExplode(explode.getExplode());
            grenade = e;
        } else if (data instanceof DazzleThrowableData dazzle) {
            final DazzleEntity e
                    = new DazzleEntity(UltraFastEntities.DAZZLE, level);
            e.setDazzle(dazzle.getDazzle());
            grenade = e;
        } else if (data instanceof HazeThrowableData) {
            grenade = new HazeEntity(UltraFastEntities.HAZE, level);
        } else {
            // An unknown data class returns before anything spawns, so no cooldown starts and no
            // item is spent.
            return null;
        }
        final ExplodeThrowableData explode = data instanceof ExplodeThrowableData ed ? ed : null;

        grenade.configure(data.getEntityData());
        grenade.setOwner(thrower);
        // Spawns 0.1 below the thrower's eye height.
        grenade.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());

        // spawn just below the eyes, throw along the look direction
        final float speed = (float) data.getInitialSpeed();
        grenade.shootFromRotation(thrower, thrower.getXRot(), thrower.getYRot(), 0.0F, speed, 1.0F);

        // cookable fuses burn in hand: hold time past the prepare time comes off the fuse
        if (data.isCookable()) {
            // E.g. fuse 60, prepare 10, held 30: 60 − 20 = 40. Hold time under the prepare time
            // costs nothing.
            final int life = grenade.getLife() - Math.max(0, heldTicks - data.getPrepareTime());
            grenade.setLife(Math.max(life, 0));
        }

        // The fuse is set before the entity enters the world.
        level.addFreshEntity(grenade);

        // remote-detonation grenades put a linked detonator in the thrower's main hand
        if (explode != null && explode.getExplode().isRemoteDetonation() && thrower instanceof Player player) {
            final ItemStack detonator = new ItemStack(UltraFastItems.DETONATOR);
            DetonatorItem.link(grenade, detonator);
            thrower.setItemInHand(InteractionHand.MAIN_HAND, detonator);
            // the grenades left after this throw go back to the inventory
            player.getInventory().placeItemBackInInventory(stack.copyWithCount(stack.getCount() - 1));
        }

        // the category cooldown, at the data-driven duration
        ThrowableCooldowns.start(thrower, categoryOf(index), data.getCooldown());
        // One item is spent per throw, after the spawn.
        stack.shrink(1);
        return grenade;
    }
}
