package com.selvitec.ultrafast.item;

import com.selvitec.ultrafast.UltraFast;
import com.selvitec.ultrafast.entity.GrenadeEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * A handheld trigger for a remote-detonation grenade.
 *
 * <p>The detonator stack stores the grenade's id ({@link #link}); pressing use looks that grenade up and
 * detonates it. No id, or a grenade gone away, is a fizzle with a "no signal" message.
 */
public class DetonatorItem extends Item {

    /**
     * Key inside the stack's custom data. Renaming it orphans links already stored on existing
     * stacks.
     */
    private static final String LINK = "linked_entity";

    public DetonatorItem(final Properties properties) {
        super(properties);
    }

    /** Binds the detonator to a grenade entity by id, on the stack's data component. */
    public static void link(final Entity grenade, final ItemStack detonator) {
        final UUID id = grenade.getUUID();
        // Stored as UUID text. Linking again overwrites the previous id.
        CustomData.update(DataComponents.CUSTOM_DATA, detonator, tag -> tag.putString(LINK, id.toString()));
    }

    /** The linked grenade's id, or null when the detonator points at nothing. */
    public static UUID linkedId(final ItemStack detonator) {
        final CustomData data = detonator.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        final CompoundTag tag = data.copyTag();
        // A missing key and malformed text both read as no link instead of throwing.
        return tag.getString(LINK).map(text -> {
            try {
                return UUID.fromString(text);
            } catch (IllegalArgumentException exception) {
                return null;
            }
        }).orElse(null);
    }

    /** Detonates the linked grenade. True when there was one to detonate. */
    public static boolean detonate(final ItemStack detonator, final Entity user) {
        final UUID id = linkedId(detonator);
        // The entity lookup needs the server level, so on the client this always reports no
        // grenade.
        if (id == null || !(user.level() instanceof ServerLevel level)) {
            return false;
        }

        // Finds only entities in this level, so a grenade in another dimension gives no signal.
        final Entity linked = level.getEntity(id);
        // An already-exploded grenade counts as no signal and leaves the detonator in hand.
        if (linked instanceof GrenadeEntity grenade && !grenade.hasExploded()) {
            grenade.detonate();
            return true;
        }
        return false;
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);

        if (detonate(stack, player)) {
            // the clicker is spent with its grenade
            player.setItemInHand(hand, ItemStack.EMPTY);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.selvitec.ultrafast.detonator.blast")
                        .withStyle(ChatFormatting.RED));
            }
            UltraFast.LOGGER.info("SELVITEC-ULTRAFAST detonator blasted its grenade");
            return InteractionResult.SUCCESS_SERVER;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.selvitec.ultrafast.detonator.no_signal")
                    .withStyle(ChatFormatting.RED));
        }
        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST detonator: no signal");
        // FAIL keeps the detonator in hand, so it can be pressed again.
        return InteractionResult.FAIL;
    }
}
