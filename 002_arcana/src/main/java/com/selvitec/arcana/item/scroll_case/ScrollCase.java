/*
 * Implements a case holding three scroll stacks, read through Utils.getMCInventory, with the
 * selected slot, colour and wheel labels kept in ScrollCaseData on the stack. Sneak-use opens the
 * case menu, whose container binds to whichever hand holds a case. Using it on a block fires a
 * selected boundary scroll at once; otherwise it starts a held use, during which onUseTick
 * forwards ticks to some scrolls, and releaseUsing casts the selected spell scroll. Subclasses
 * change behaviour through getBlacklist, requiresDura and consumesScroll. After each cast the
 * wheel labels are refreshed from the inventory, and a failed cast sends a held-slot packet to the
 * client.
 */
package com.selvitec.arcana.item.scroll_case;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.containers.ScrollCaseInventory;
import com.selvitec.arcana.containers.ScrollCaseItemAccessItemHandler;
import com.selvitec.arcana.datacomponents.scroll_case.ScrollCaseData;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.item.spells.boundary.BoundarySpellScroll;
import com.selvitec.arcana.item.spells.secret.HexBoltSpellScroll;
import com.selvitec.arcana.item.spells.secret.LightDownpourSpellScroll;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.transfer.item.ItemUtil;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.item.v1.EnchantingContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ScrollCase extends ItemBase implements MenuProvider {

	public ScrollCase(String name, Item.Properties prop) {
		super(name, prop);
		addPropertyOverrides();
	}

	public ScrollCase() {
		super("scroll_case", new Item.Properties().stacksTo(1));
		addPropertyOverrides();
	}

	/**
	 * Empty hook called by both constructors; any override runs during the superclass constructor,
	 * before subclass field initialisers.
	 */
	public void addPropertyOverrides() {
	}

	/**
	 * Fixed at 1 whatever the properties passed to the constructor say.
	 */
	public int getMaxStackSize(ItemStack stack) {
		return 1;
	}

	@Override
	public InteractionResult use(Level worldIn, Player playerIn, InteractionHand handIn) {
		// Sneaking opens the menu on the server and succeeds on both sides; otherwise the held use
		// starts so that release can cast.
		if (playerIn.isDiscrete()) {
			if (!worldIn.isClientSide()) {
				com.selvitec.arcana.platform.menu.PlatformMenus.openMenu(playerIn, this);
			}
			return InteractionResult.SUCCESS;
		}
		playerIn.startUsingItem(handIn);
		return InteractionResult.FAIL;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 72000;
	}

	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.NONE;
	}

	@Override
	public boolean releaseUsing(ItemStack stack, Level worldIn, LivingEntity entityLiving, int timeLeft) {
		// Casting needs the server side, a selected slot from 0 to 2, a scroll that is not
		// blacklisted, and a SpellScroll. The scroll stack is written back after useAction so any
		// change to it persists, the case loses 1 durability only if requiresDura is set, and the
		// wheel labels are refreshed.
		if (!worldIn.isClientSide()) {
			ScrollCaseItemAccessItemHandler inventory = Utils.getMCInventory(stack);
			if (inventory != null) {
				int slot = getSlot(stack);
				if (slot >= 0 && slot < 3) {
					ItemStack ammo = inventory.getStackInSlot(stack, slot);
					if (!EffectUtil.inItemBlacklist(ammo.getItem(), getBlacklist(), worldIn)) {
						if (ammo.getItem() instanceof SpellScroll spell) {
							spell.useAction(ammo, worldIn, entityLiving, consumesScroll());
							inventory.setStackInSlot(stack, slot, ammo);
							if (requiresDura()) {
								stack.hurtAndBreak(1, entityLiving, entityLiving.getUsedItemHand());
							}
							saveCapabilityToStack(stack);
							return true;
						}
					}
				}
			}
		}
		if (!worldIn.isClientSide()) {
			// Any path that did not cast resyncs the held slot; the cast assumes the user is a
			// server player.
			triggerUpdate((ServerPlayer) entityLiving, stack);
		}
		return false;
	}

	@Override
	public InteractionResult useOn(UseOnContext ctx) {
		Player player = ctx.getPlayer();
		if (player != null) {
			Level worldIn = player.level();
			InteractionHand hand = ctx.getHand();
			BlockPos pos = ctx.getClickedPos();
			Direction facing = ctx.getClickedFace();
			ItemStack stack = player.getItemInHand(hand);
			if (player.isDiscrete()) {
				if (!worldIn.isClientSide()) {
					com.selvitec.arcana.platform.menu.PlatformMenus.openMenu(player, this);
				}
				return InteractionResult.SUCCESS;
			}
			// The selected slot is checked the same way as on release. A boundary scroll is used
			// on the clicked block immediately, while any other allowed item starts a held use so
			// that release can cast it.
			ScrollCaseItemAccessItemHandler inventory = Utils.getMCInventory(stack);
			if (inventory != null) {
				int slot = getSlot(stack);
				if (slot >= 0 && slot < 3) {
					ItemStack ammo = ItemUtil.getStack(inventory, slot);
					if (!EffectUtil.inItemBlacklist(ammo.getItem(), getBlacklist(), worldIn)) {
						if (ammo.getItem() instanceof BoundarySpellScroll b) {
							InteractionResult result = b.boundaryScrollUse(player, worldIn, ammo, pos, facing, consumesScroll());
							inventory.setStackInSlot(stack, slot, ammo);
							if (requiresDura()) {
								stack.hurtAndBreak(1, player, hand);
							}
							if (!worldIn.isClientSide()) {
								saveCapabilityToStack(stack);
							}
							return result;
						}
						// Reached for non-boundary items that are not blacklisted, including an
						// empty slot.
						player.startUsingItem(hand);
					}
				}
			}
			if (!worldIn.isClientSide()) {
				triggerUpdate((ServerPlayer) player, stack);
			}
			return InteractionResult.FAIL;
		}
		return InteractionResult.FAIL;
	}

	/**
	 * The base case blocks nothing.
	 */
	public ArrayList<? extends String> getBlacklist() {
		return new ArrayList<String>();
	}

	public boolean requiresDura() {
		return false;
	}

	public boolean consumesScroll() {
		return true;
	}

	/**
	 * Read-modify-write on the data component; only the setScrollCaseData call stores the change.
	 */
	public static void setSlot(ItemStack stack, int slot) {
		ScrollCaseData data = Utils.getScrollCaseData(stack);
		data.setSlot(slot);
		Utils.setScrollCaseData(stack, data);
	}

	/**
	 * Returns the stored value unchecked; callers only act when it is from 0 to 2.
	 */
	public static int getSlot(ItemStack stack) {
		ScrollCaseData data = Utils.getScrollCaseData(stack);
		return data.getSlot();
	}

	public void setRandomColor(ItemStack stack, RandomSource rand) {
		// Picks one of eight colours, 0 to 7.
		setColor(stack, rand.nextInt(8));
	}

	public void setColor(ItemStack stack, int color) {
		ScrollCaseData data = Utils.getScrollCaseData(stack);
		data.setColor(color);
		Utils.setScrollCaseData(stack, data);
	}

	public int getColor(ItemStack stack) {
		ScrollCaseData data = Utils.getScrollCaseData(stack);
		return data.getColor();
	}

	/**
	 * Stores display labels, not the stacks, for three wheel positions.
	 */
	public void setSlotsForWheel(ItemStack stack, ItemStack slot1, ItemStack slot2, ItemStack slot3) {
		ScrollCaseData data = Utils.getScrollCaseData(stack);

		data.setSlot1(convertStackToString(slot1));
		data.setSlot2(convertStackToString(slot2));
		data.setSlot3(convertStackToString(slot3));
		Utils.setScrollCaseData(stack, data);
	}

	public List<String> getSlotsForWheel(ItemStack stack) {
		List<String> lst = new ArrayList<String>();
		ScrollCaseData data = Utils.getScrollCaseData(stack);
		lst.add(data.getSlot1());
		lst.add(data.getSlot2());
		lst.add(data.getSlot3());
		return lst;
	}

	public static String convertStackToString(ItemStack s) {
		// An empty stack gets the fixed label, any other stack its display name.
		return s.isEmpty() ? "SLOT EMPTY" : s.getItem().getName(s).getString();
	}

	/**
	 * Only hex bolt and light downpour scrolls receive per-tick updates; no blacklist or side
	 * check is made here.
	 */
	@Override
	public void onUseTick(Level level, LivingEntity player, ItemStack stack, int count) {
		ScrollCaseItemAccessItemHandler inventory = Utils.getMCInventory(stack);
		if (inventory != null) {
			int slot = getSlot(stack);
			if (slot >= 0 && slot < 3) {
				ItemStack ammo = ItemUtil.getStack(inventory, slot);
				if (ammo.getItem() instanceof HexBoltSpellScroll || ammo.getItem() instanceof LightDownpourSpellScroll) {
					ammo.getItem().onUseTick(level, player, ammo, count);
				}
			}
		}
	}

	// Makes it so that charged attack will continue through client
	@Override
	public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
		return shouldCauseReequipAnimation(oldStack, newStack, false);
	}

	/**
	 * Always false, so component edits during a cast never restart the equip animation.
	 */
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return false;
	}

	public static void triggerUpdate(ServerPlayer player, ItemStack stack) {
		// Resends the currently selected hotbar slot so the client resyncs its held item.
		player.connection.send(new ClientboundSetHeldSlotPacket(player.getInventory().getSelectedSlot()));
	}

	@Override
	public boolean canBeEnchantedWith(ItemStack stack, Holder<Enchantment> enchantment, EnchantingContext context) {
		// The primary context uses the case's own rule; other contexts defer to the superclass.
		return context == EnchantingContext.PRIMARY ? isPrimaryItemFor(stack, enchantment)
				: super.canBeEnchantedWith(stack, enchantment, context);
	}

	public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
		// A blacklisted enchantment is refused outright; otherwise the vanilla primary-item rule
		// decides.
		return EffectUtil.inEnchantBlacklist(enchantment, MTConfig.SCROLL_CASE_ENCHANT_BLACKLIST) ? false
				: CommonHooks.vanillaIsPrimaryItemFor(stack, enchantment);
	}

	@Override
	public Component getDisplayName() {
		// The title comes from a fresh stack, so a renamed case still shows the default name.
		return (new ItemStack(this)).getHoverName();
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		ItemStack stack;
		// Prefers the main hand if it holds any scroll case, and otherwise takes the off hand
		// without checking it.
		if (player.getMainHandItem().getItem() instanceof ScrollCase) {
			stack = player.getMainHandItem();
		} else {
			stack = player.getOffhandItem();
		}
		return new ScrollCaseInventory(containerId, Utils.getMCInventory(stack), playerInventory, stack);
	}

	/**
	 * Ignores null, empty and non-case stacks, then copies slot 0 to 2 labels into the wheel data.
	 */
	public void saveCapabilityToStack(ItemStack stack) {
		if (stack != null && !stack.isEmpty() && stack.getItem() instanceof ScrollCase) {
			ScrollCaseItemAccessItemHandler inventory = Utils.getMCInventory(stack);
			if (inventory != null) {
				setSlotsForWheel(stack, ItemUtil.getStack(inventory, 0), ItemUtil.getStack(inventory, 1), ItemUtil.getStack(inventory, 2));
			}
		}
	}
}
