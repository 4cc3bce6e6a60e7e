/*
 * A GeckoLib-animated gauntlet item that turns player input into GauntletAbilities calls. Clicking
 * a shapeable block starts a charge, a main-hand use starts a tunnel, and an off-hand use with a
 * bare main hand starts a slam or, failing that, a roll. Each ability is only begun when the level
 * is a ServerLevel, while the client returns the same InteractionResult without starting anything.
 * Letting go of the held use passes the stack to GauntletAbilities.release, and the renderer is
 * resolved lazily through StoneshaperItemRenders.
 */
package com.selvitec.creature.stoneshaper;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.SingletonGeoAnimatable;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.selvitec.creature.effect.EarthBlocks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class QuarryGauntletItem extends Item implements GeoItem {
    /** Wear per hurled boulder. */
    public static final int BOULDER_WEAR = 6;

    /**
     * Idle and open loop until replaced; attack plays through once.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPEN_ANIM = RawAnimation.begin().thenLoop("open");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public QuarryGauntletItem(Properties properties) {
        super(properties);
        // Registering as a synced singleton animatable lets animations triggered on the server
        // play on clients through the named triggers below.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Always-running controller that keeps the idle loop going, with a 3-tick transition.
        controllers.add(new AnimationController<>("controller_idle", 3, state -> state.setAndContinue(IDLE_ANIM)));
        // Plays nothing by default; it only runs when one of the trigger names "idle", "open" or
        // "attack" is fired.
        controllers.add(new AnimationController<>("controller", 3, state -> PlayState.STOP)
                .triggerableAnim("idle", IDLE_ANIM)
                .triggerableAnim("open", OPEN_ANIM)
                .triggerableAnim("attack", ATTACK_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Deferred, so the client-only renderer is only built when the client asks for it.
        StoneshaperItemRenders.provide(this, consumer);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player behind the click there is no one to charge, so the click passes.
        if (player == null) return InteractionResult.PASS;
        // Non-shapeable blocks pass, letting normal block interaction happen instead.
        if (!EarthBlocks.isShapeable(context.getLevel().getBlockState(context.getClickedPos()))) return InteractionResult.PASS;
        if (!PlayerEarthActions.canUse(player)) return InteractionResult.PASS;

        // Only the server starts the charge with the clicked position and its block state; the
        // client still reports SUCCESS.
        if (context.getLevel() instanceof ServerLevel) {
            GauntletAbilities.beginCharge(player, context.getHand(), context.getClickedPos(),
                    context.getLevel().getBlockState(context.getClickedPos()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Main hand: tunnel. Off hand with a bare main hand: slam, or else roll.
        if (hand == InteractionHand.MAIN_HAND) {
            // If tunnelling is not allowed right now, the use passes rather than consuming the
            // click.
            if (!GauntletAbilities.canTunnel(player)) return InteractionResult.PASS;
            if (level instanceof ServerLevel) GauntletAbilities.beginTunnel(player, hand);
            return InteractionResult.SUCCESS;
        }
        // Example: gauntlet in the off hand and a sword in the main hand skips both abilities and
        // falls through to PASS.
        if (hand == InteractionHand.OFF_HAND && player.getMainHandItem().isEmpty()) {
            // Slam takes priority; roll is only tried when a slam is not possible.
            if (GauntletAbilities.canSlam(player)) {
                if (level instanceof ServerLevel) GauntletAbilities.beginSlam(player);
                return InteractionResult.SUCCESS;
            }
            if (GauntletAbilities.canRoll(player)) {
                if (level instanceof ServerLevel) GauntletAbilities.beginRoll(player, hand);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Effectively forever, so releasing the charge is entirely the player's call.
        return GauntletAbilities.USE_DURATION;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (user instanceof Player player) {
            // Non-player users release nothing; for players, GauntletAbilities decides what the
            // charge does.
            GauntletAbilities.release(level, player, stack);
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag advanced) {
        super.appendHoverText(stack, context, display, tooltip, advanced);
        // Two extra gray lines keyed by the item's description id plus ".text.0" and ".text.1",
        // added after the default tooltip lines.
        tooltip.accept(Component.translatable(getDescriptionId() + ".text.0").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(getDescriptionId() + ".text.1").withStyle(ChatFormatting.GRAY));
    }
}
