/*
 * Tracks a per-player greataxe swing and its cooldown through two Fabric attachments, advancing
 * both once per server tick and blocking other interactions while a swing runs. start replaces any
 * running swing, spawns a GreataxeSwingEntity on the server side and stores the Swing state on the
 * player. tick counts the cooldown down, resets attack strength once the swing's active part is
 * over, and ends the swing after length() ticks. init must run once to register the tick hook and
 * the interaction callbacks.
 */
package com.selvitec.creature.colossus;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;
import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GreataxeSwings {
	private GreataxeSwings() {}

	public static final int SWING_COOLDOWN = 30;
	public static final int SWING_DURATION_HOR = 24;
	public static final int SWING_DURATION_VER = 30;

	/**
	 * UNTIL_SWING holds the remaining cooldown ticks, is saved with the player through its INT
	 * codec, and starts at 0; SWING has no initializer, so it reads null when no swing is active.
	 */
	public static final AttachmentType<Integer> UNTIL_SWING = AttachmentRegistry.create(SelvitecMaxMod.id("greataxe_until_swing"), builder -> builder.persistent(Codec.INT).initializer(() -> 0));
	public static final AttachmentType<Swing> SWING = AttachmentRegistry.create(SelvitecMaxMod.id("greataxe_swing_state"));

	/**
	 * A missing value counts as no cooldown left.
	 */
	public static int untilSwing(Player player) { Integer value = player.getAttached(UNTIL_SWING); return value == null ? 0 : value; }
	public static void setUntilSwing(Player player, int ticks) { player.setAttached(UNTIL_SWING, ticks); }

	public static Swing swing(Player player) { return player.getAttached(SWING); }

	public static void start(Player player, boolean vertical) {
		Swing old = swing(player);
		// Ending the previous swing first discards its entity, so a player never keeps two swing
		// entities.
		if (old != null) end(player, old);
		Swing swing = new Swing(vertical);
		// On the client only the Swing state is recorded; the entity exists on the server side
		// alone.
		if (!player.level().isClientSide()) {
			GreataxeSwingEntity entity = new GreataxeSwingEntity(SelvitecCreatures.GREATAXE_SWING, player.level(), player, vertical);
			entity.absSnapTo(player.getX(),
					player.getY(),
					player.getZ(),
					player.getYRot(),
					player.getXRot());
			player.level().addFreshEntity(entity);
			swing.entity = entity;
		}
		player.setAttached(SWING, swing);
	}

	private static void end(Player player, Swing swing) {
		if (swing.entity != null) swing.entity.discard();
		player.removeAttached(SWING);
	}

	public static void tick(LivingEntity entity) {
		if (!(entity instanceof Player player)) return;
		int until = untilSwing(player);
		// The cooldown counts down one per tick and stops at 0, never going negative.
		if (until > 0) setUntilSwing(player, until - 1);
		Swing swing = swing(player);
		if (swing != null) {
			// Once the swing's active duration is over, restart the attack cooldown
			if (swing.ticksInUse == (swing.vertical ? SWING_DURATION_VER : SWING_DURATION_HOR)) player.resetAttackStrengthTicker();
			swing.ticksInUse++;
			// The check above runs before the increment, so a horizontal swing resets attack
			// strength at tick 24 and ends at 34, while a vertical one resets at 30 and ends at
			// 33.
			if (swing.ticksInUse >= swing.length()) end(player, swing);
		}
	}

	private static boolean swinging(Player player) {
		return swing(player) != null;
	}

	private static boolean holdsAxe(Player player, InteractionHand hand) {
		return player.getItemInHand(hand).is(SelvitecItems.COLOSSUS_GREATAXE);
	}

	public static boolean holdsSwing(LivingEntity entity, InteractionHand hand) {
		// True while the cooldown is still running and the greataxe is in the given hand, whether
		// or not a swing is active.
		return entity instanceof Player player && holdsAxe(player, hand) && untilSwing(player) > 0;
	}

	public static void init() {
		// Swings and their cooldown advance once per server tick for every player.
		ServerTickEvents.END_SERVER_TICK.register(server -> server.getPlayerList().getPlayers().forEach(GreataxeSwings::tick));
		// Attacking an entity fails while the main-hand greataxe is still cooling down; otherwise
		// the attack goes ahead.
		AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> holdsAxe(player, InteractionHand.MAIN_HAND) && untilSwing(player) > 0 ? InteractionResult.FAIL : InteractionResult.PASS);

		UseItemCallback.EVENT.register((player, level, hand) -> swinging(player) ? InteractionResult.FAIL : InteractionResult.PASS);
		AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> swinging(player) ? InteractionResult.FAIL : InteractionResult.PASS);
		// Returning false cancels the block break for as long as a swing is active.
		PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> !swinging(player));
		UseEntityCallback.EVENT.register((player, level, hand, target, hit) -> swinging(player) ? InteractionResult.FAIL : InteractionResult.PASS);

		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			if (swinging(player)) return InteractionResult.FAIL;
			// Opening a block that has a menu with the greataxe in the main hand restarts the
			// attack cooldown, but the use itself still passes.
			if (player.getMainHandItem().is(SelvitecItems.COLOSSUS_GREATAXE) && level.getBlockState(hit.getBlockPos()).getMenuProvider(level, hit.getBlockPos()) != null) {
				player.resetAttackStrengthTicker();
			}
			return InteractionResult.PASS;
		});
	}

	public static final class Swing {
		public final boolean vertical;
		/**
		 * ticksInUse is counted up by tick and compared against the duration and length() to time
		 * the reset and the end of the swing.
		 */
		public int ticksInUse;
		public GreataxeSwingEntity entity;

		Swing(boolean vertical) {
			this.vertical = vertical;
		}

		public int length() {
			// Total lifetime in ticks, which runs past the active duration: 33 against 30 when
			// vertical, 34 against 24 when horizontal.
			return vertical ? 33 : 34;
		}
	}
}
