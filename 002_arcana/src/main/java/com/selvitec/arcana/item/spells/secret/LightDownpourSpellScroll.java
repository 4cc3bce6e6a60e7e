/*
 * Casts either a ground downpour or a beam, chosen by a two-value mode stored on the scroll stack.
 * Sneak-using the scroll flips the mode and shows a message. A normal use starts channelling. On
 * the server, onUseTick keeps at most one LightDownpourUserStorage per player in the static
 * storages map and spawns one entity for the current mode. Once that entity has died, the entry is
 * dropped so the next tick spawns a fresh one. doSpell discards whatever entities the entry holds
 * and removes it. useAction only checks the caster and may shrink the stack.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourBeamEntity;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourEntity;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.NonNull;

public class LightDownpourSpellScroll extends SpellScroll {

	public LightDownpourSpellScroll() {
		super("light_downpour");
	}
	
	/**
	 * Static, keyed by player UUID. Mode 0 fills only downpour and mode 1 fills only beam.
	 */
	public static HashMap<UUID, LightDownpourUserStorage> storages = new HashMap<>();
	public class LightDownpourUserStorage {
		LightDownpourEntity downpour;
		LightDownpourBeamEntity beam;
	}
	
	@Override
	public int getInitialManaCost() {
		return 0;
	}

	private String MODE_TAG = "selvitec_BEAM_MODE_ON";
	
	@Override
	public @NonNull InteractionResult use(@NonNull Level world, Player player, @NonNull InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
        if (player.isDiscrete()) {
            if (!world.isClientSide()) {
            	// The mode is toggled with (mode + 1) % 2, so 0 becomes 1 and 1 becomes 0.
            	Utils.setMode(stack, (Utils.getMode(stack)+1)%2);
            	int mode = Utils.getMode(stack);
            	MutableComponent message;
            	if (mode == 0) {
                    message = Component.translatable("selvitec.arcana.light_downpour.burial");
                	
            	} else {
                    message = Component.translatable("selvitec.arcana.light_downpour.beam");
                	
            	}
                player.sendOverlayMessage(message);
            }
            // The sneak branch returns without startUsingItem, so toggling the mode never begins
            // channelling.
            return InteractionResult.SUCCESS;
        } else {
            player.startUsingItem(hand);
            return InteractionResult.SUCCESS;
        }
	}
	
	@Override
	public void onUseTick(Level level, LivingEntity player, ItemStack stack, int count) {
		if (!player.level().isClientSide()) {
			LightDownpourUserStorage storage;
			if (storages.containsKey(player.getUUID())) {
				storage = storages.get(player.getUUID());
				// A null entity counts as not alive, so an entry holding one dead entity of either
				// kind is discarded.
				if ((storage.beam == null || !storage.beam.isAlive()) && (storage.downpour == null || !storage.downpour.isAlive())) {
					// end (delete)
					storages.remove(player.getUUID());
				}
			}
			// This is checked again after the cleanup above, so an entry removed on this tick is
			// recreated on the same tick.
			if (storages.containsKey(player.getUUID())) {
				storage = storages.get(player.getUUID());
			} else {
				// The mode is read only when an entry is created, so toggling it while an entity
				// is alive does not affect that entity.
				if (Utils.getMode(stack) == 0) {
					storage = new LightDownpourUserStorage();
					storages.put(player.getUUID(), storage);
					
					storage.downpour = new LightDownpourEntity(player.level(), player);
					// The new entity starts at the player's current position.
					storage.downpour.setPos(player.getX(), player.getY(), player.getZ());
					player.level().addFreshEntity(storage.downpour);
					
				} else {
					storage = new LightDownpourUserStorage();
					storages.put(player.getUUID(), storage);
					
					storage.beam = new LightDownpourBeamEntity(player.level(), player);
					storage.beam.setPos(player.getX(), player.getY(), player.getZ());
					player.level().addFreshEntity(storage.beam);
					
				}
				
			}
			
	    	
		}
	}
	
	
	@Override
	public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving, boolean consume) {
		if (!worldIn.isClientSide()) {
			ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
			
			if (entityLiving instanceof Player) {
				Player user = (Player) entityLiving;

				if (matchCaster(user, scrollArcana)) {
					// Passing the caster check is the only condition before consumption here,
					// since the scroll's initial mana cost is 0.
					if (shouldConsume(user, scrollArcana, consume, stack)) {
						stack.shrink(1);
					}
				}
			}
			
		}
	
	}
	
	
	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
		// Both fields are checked for null, because each entry fills only one of them.
		if (storages.containsKey(user.getUUID())) {
			LightDownpourUserStorage storage = storages.get(user.getUUID());
			if (storage.downpour != null) {
				storage.downpour.discard();
			}
			if (storage.beam != null) {
				storage.beam.discard();
			}
			
			storages.remove(user.getUUID());
			return true;
		}
		// It returns false when the player has no entry, for example when doSpell runs without any
		// onUseTick having created one.
		return false;
	}
}
