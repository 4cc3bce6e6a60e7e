package com.selvitec.blade.item;

import com.selvitec.blade.BladeRules;
import com.selvitec.blade.ability.ArrowReflector;
import com.selvitec.blade.combo.BladeActions;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.effect.SpecialEffects;
import com.selvitec.blade.entity.BladeEntities;
import com.selvitec.blade.entity.SlashEffectEntity;
import com.selvitec.blade.event.BladeAdvancements;
import com.selvitec.blade.network.BladeNetwork;
import com.selvitec.blade.state.BladeState;
import com.selvitec.registry.SelvitecItemTags;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * The blade: a left click runs its combo, each step leaving a slash that cuts what stands in
 * reach; held use raises it to guard, reflecting projectiles.
 */
public class SelvitecBladeItem extends Item {
    /** Attack speed modifier of a sword-like weapon. */
    static final double ATTACK_SPEED = -2.4;
    /** How far ahead of the eyes a combo slash is centred. */
    static final double SLASH_DISTANCE = 1.5;

    public SelvitecBladeItem(Item.Properties properties) {
        super(properties);
    }

    /** Main-hand attack damage and speed for a blade of this base attack and refine. */
    public static ItemAttributeModifiers modifiers(float baseAttack, int refine, boolean fierceEdge, boolean broken) {
        float amplifier = BladeRules.attackAmplifier(baseAttack, refine, fierceEdge, broken);
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                        BladeRules.attackAttributeDamage(baseAttack, amplifier), AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID,
                        ATTACK_SPEED, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /** Blades are repaired and refined with Corvus souls. */
    public static boolean isValidRepairItem(ItemStack stack) {
        return stack.is(SelvitecItemTags.CORVUS_SOULS);
    }

    /**
     * Runs the next combo step instead of the vanilla hit. A broken blade, or a stack that is no
     * blade, leaves the hit to vanilla.
     *
     * @return true when the blade took the attack over; always false on the client, whose attack
     *         must still reach the server, where the combo runs
     */
    public static boolean onLeftClickEntity(ItemStack stack, Player player) {
        if (player.level().isClientSide() || !BladeState.has(stack)) return false;
        BladeState state = BladeState.of(stack);
        if (state.isBroken()) return false;
        ComboState current = BladeActions.resolvCurrentComboState(state, player);
        ComboState next = current.getNext();
        if (next == ComboState.NONE) next = BladeActions.getComboRoot(state).getNext();
        BladeActions.updateComboSeq(state, player, next);
        // Alternating roll makes consecutive slashes cross.
        float roll = (player.getRandom().nextBoolean() ? 1 : -1) * 30F;
        SlashEffectEntity.spawn(BladeEntities.SLASH_EFFECT, player, SLASH_DISTANCE, roll, 1.0F);
        return true;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!BladeState.has(player.getItemInHand(hand))) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /**
     * While in the main hand: the attack stat follows the blade's own profile and refine, its
     * holder gets the advancements it earns, the selection effects apply, a guard reflects, and a
     * changed activity goes out to the holder and those who watch it.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND || !BladeState.has(stack)) return;
        BladeState state = BladeState.of(stack);
        ItemAttributeModifiers attack = modifiers(state.getBaseAttackModifier(), state.getRefine(), false, state.isBroken());
        if (!attack.equals(stack.get(DataComponents.ATTRIBUTE_MODIFIERS))) stack.set(DataComponents.ATTRIBUTE_MODIFIERS, attack);
        if (entity instanceof ServerPlayer holder) BladeAdvancements.check(holder, stack);
        if (entity instanceof Player player) {
            SpecialEffects.onSelected(player, state.getEffects());
        }
        if (entity instanceof LivingEntity living && living.isUsingItem()) {
            ArrowReflector.doTicks(living);
        }
        BladeNetwork.sendChanges(entity, state);
    }
}
