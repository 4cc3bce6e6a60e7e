/*
 * An item that breaks after three uses. Each use plays a sound, puts every moon paw item on
 * cooldown unless the player can build instantly, costs one durability and gives the paw's effect
 * to every living entity within ten blocks. The paw variant picks the pitch, the effect and the
 * tooltip lines, and the client's visual hook gets the same nearby list.
 */
package com.selvitec.creature.duskprowler;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class MoonPawItem extends Item {

  /**
   * Durations are in ticks at 20 per second, so the effect lasts 600 ticks and the cooldown 1800
   * ticks.
   */
  public static final int EFFECT_DURATION = 30 * 20;
  public static final int COOLDOWN = 90 * 20;
  /**
   * Becomes the item's maximum durability, so with one damage per use the stack breaks on the
   * third use.
   */
  public static final int USES = 3;
  public static final float RADIUS = 10;

  private final MoonPaw paw;

  public MoonPawItem(MoonPaw paw, Properties properties) {
    super(properties.durability(USES));
    this.paw = paw;
  }

  public MoonPaw paw() {
    return paw;
  }

  @Override
  public InteractionResult use(Level level, Player player, InteractionHand hand) {
    ItemStack itemStack = player.getItemInHand(hand);

    // Pitch drops by 0.06 per paw ordinal: ordinal 0 gives 1.15 and ordinal 2 gives 1.03.
    player.playSound(SelvitecSounds.DUSKPROWLER_PAW, 1.0f, 1.15f - 0.06f * paw.ordinal());
    if (!player.getAbilities().instabuild) {
      // all moon paws share one cooldown
      for (Item item : SelvitecItems.MOON_PAWS) {
        player.getCooldowns().addCooldown(BuiltInRegistries.ITEM.getKey(item), COOLDOWN);
      }
    }
    itemStack.hurtAndBreak(1, player, hand);

    List<LivingEntity> nearby = nearby(level, player);
    if (level.isClientSide()) {
      CreatureEffects.get().moonPawRaised(player, hand, paw, nearby);
    }
    for (LivingEntity entity : nearby) {
      entity.addEffect(new MobEffectInstance(paw.effect(), EFFECT_DURATION));
    }
    return InteractionResult.CONSUME;
  }

  public static List<LivingEntity> nearby(Level level, Player player) {
    // The box is trimmed to a sphere because 100 is RADIUS squared, so an entity 9 blocks away
    // passes but one at a box corner, about 12 away, does not. The player is excluded.
    return level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(RADIUS, RADIUS, RADIUS),
        e -> e.distanceToSqr(player) <= 100 && e != player);
  }

  @Override
  public void appendHoverText(ItemStack itemStack, TooltipContext tooltipContext,
      TooltipDisplay tooltipDisplay, Consumer<Component> consumer, TooltipFlag isAdvanced) {
    super.appendHoverText(itemStack, tooltipContext, tooltipDisplay, consumer, isAdvanced);
    consumer.accept(
        Component.translatable(this.getDescriptionId() + ".text.0").withStyle(ChatFormatting.GRAY));
    // Tooltip lines stack by variant: every paw shows text.0, CRESCENT and NEW add text.1, and
    // only NEW adds text.2.
    if (paw == MoonPaw.CRESCENT || paw == MoonPaw.NEW) {
      consumer.accept(Component.translatable(this.getDescriptionId() + ".text.1")
          .withStyle(ChatFormatting.GRAY));
    }
    if (paw == MoonPaw.NEW) {
      consumer.accept(Component.translatable(this.getDescriptionId() + ".text.2")
          .withStyle(ChatFormatting.GRAY));
    }
  }
}
