/*
 * Defines a boss that never moves and whose fighting is driven by CombatGoal. On each tick with no
 * active ability, CombatGoal picks one ability type from the health ratio, the target distance,
 * four cooldown timers and chance, and passes it to sendAbilityMessage. Every type in ABILITIES
 * also gets its own UseAbilityGoal, registered at a stronger priority than CombatGoal. Players
 * wearing a sunmask are not chosen as targets unless they hurt the boss first. A masked player it
 * is not fighting can open the trade menu, and the customer field holds that one trading player
 * until something resets it.
 */
package com.selvitec.creature.sunchieftain;

import com.selvitec.creature.GeoSelvitecCreature;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.UseAbilityGoal;
import com.selvitec.creature.boss.Cooldown;
import com.selvitec.creature.masked.SunmaskMasks;
import com.selvitec.registry.SelvitecSounds;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The Sun Chieftain, boss of the sun-masked tribe. It stays where it stands and fights with the
 * sun: strikes from the sky at range, a flare up close, masked summons, a sweeping solar beam and,
 * when badly hurt, a supernova. It leaves the masked alone; an unmasked player near it is an
 * enemy. Traded {@link #DESIRE_COUNT} of its desire, it grants the Sun's Blessing.
 */
public class SunChieftainEntity extends GeoSelvitecCreature {
    /** What the chieftain asks for the blessing. */
    public static final Item DESIRE_ITEM = Items.GOLD_BLOCK;
    /**
     * Must be in one stack, because tradeWith looks only at the single slot it is given. Seven
     * blocks split across slots are refused.
     */
    public static final int DESIRE_COUNT = 7;

    /**
     * Each AbilityType pairs a string id with the constructor that builds that ability for a given
     * chieftain.
     */
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.DieAbility> DIE_ABILITY =
            new AbilityType<>("sun_chieftain_die", SunChieftainAbilities.DieAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.HurtAbilityImpl> HURT_ABILITY =
            new AbilityType<>("sun_chieftain_hurt", SunChieftainAbilities.HurtAbilityImpl::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.TalkAbility> TALK_ABILITY =
            new AbilityType<>("sun_chieftain_talk", SunChieftainAbilities.TalkAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.RoarAbility> ROAR_ABILITY =
            new AbilityType<>("sun_chieftain_roar", SunChieftainAbilities.RoarAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.BellyAbility> BELLY_ABILITY =
            new AbilityType<>("sun_chieftain_belly", SunChieftainAbilities.BellyAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.SunstrikeAbility> SUNSTRIKE_ABILITY =
            new AbilityType<>("sun_chieftain_sunstrike", SunChieftainAbilities.SunstrikeAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.SolarFlareAbility> SOLAR_FLARE_ABILITY =
            new AbilityType<>("sun_chieftain_solar_flare", SunChieftainAbilities.SolarFlareAbility::new);
    /**
     * Both summon types build the same SummonAbility class. The boolean passed here (false here,
     * true for the sunblocker type) is all that tells them apart.
     */
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.SummonAbility> SUMMON_ABILITY =
            new AbilityType<>("sun_chieftain_summon", (type, user) -> new SunChieftainAbilities.SummonAbility(type, user, false));
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.SummonAbility> SUMMON_SUNBLOCKERS_ABILITY =
            new AbilityType<>("sun_chieftain_summon_sunblockers", (type, user) -> new SunChieftainAbilities.SummonAbility(type, user, true));
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.SolarBeamAbility> SOLAR_BEAM_ABILITY =
            new AbilityType<>("sun_chieftain_solar_beam", SunChieftainAbilities.SolarBeamAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.SupernovaAbility> SUPERNOVA_ABILITY =
            new AbilityType<>("sun_chieftain_supernova", SunChieftainAbilities.SupernovaAbility::new);
    public static final AbilityType<SunChieftainEntity, SunChieftainAbilities.BlessAbility> BLESS_ABILITY =
            new AbilityType<>("sun_chieftain_bless", SunChieftainAbilities.BlessAbility::new);

    /**
     * Every entry gets a UseAbilityGoal and is what getAbilities returns. DIE, HURT, TALK, ROAR,
     * BELLY and BLESS are never picked by CombatGoal.
     */
    private static final AbilityType<?, ?>[] ABILITIES = {
            DIE_ABILITY, HURT_ABILITY, TALK_ABILITY, ROAR_ABILITY, BELLY_ABILITY, SUNSTRIKE_ABILITY, SOLAR_FLARE_ABILITY,
            SUMMON_ABILITY, SUMMON_SUNBLOCKERS_ABILITY, SOLAR_BEAM_ABILITY, SUPERNOVA_ABILITY, BLESS_ABILITY};

    /**
     * CombatGoal treats a timer of 0 as ready. A pick sets the timer in ticks: summon 400, beam
     * 300, supernova 600, sunblock 500. This class never counts them down itself.
     */
    private final Cooldown summonCooldown = new Cooldown("summon_cooldown");
    private final Cooldown beamCooldown = new Cooldown("solar_beam_cooldown");
    private final Cooldown supernovaCooldown = new Cooldown("supernova_cooldown");
    private final Cooldown sunblockCooldown = new Cooldown("sunblock_cooldown");
    /**
     * The player whose trade is open, or null. While it is set, mobInteract turns away every other
     * player, and nothing in this class clears it.
     */
    private Player customer;

    public SunChieftainEntity(EntityType<? extends SunChieftainEntity> type, Level level) {
        super(type, level);
        // Filled after super(), because the timer fields above are only initialised once the
        // superclass constructor has returned.
        cooldowns = new Cooldown[]{summonCooldown, beamCooldown, supernovaCooldown, sunblockCooldown};
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance keep the boss where it stands. The
        // 40-block follow range limits how far its target goals look.
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating first, then the ability goals, then CombatGoal, then idle
        // looking at 7 and 8.
        goalSelector.addGoal(0, new FloatGoal(this));
        for (AbilityType<?, ?> type : ABILITIES) {
            goalSelector.addGoal(1, new UseAbilityGoal<>(this, type));
        }
        goalSelector.addGoal(2, new CombatGoal());
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation is listed before the player search. A masked player who hurts the chieftain
        // therefore becomes its target even though the goal below would skip them.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The arguments 0, true, false mean: check on every attempt, require line of sight, and
        // don't require a path. The predicate skips any player with a sunmask in the head slot.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false,
                (target, level) -> !SunmaskMasks.isMask(target.getItemBySlot(EquipmentSlot.HEAD))));
    }

    @Override
    public AbilityType<?, ?>[] getAbilities() {
        return ABILITIES;
    }

    @Override
    public AbilityType<?, ?> getHurtAbility() {
        return HURT_ABILITY;
    }

    @Override
    public AbilityType<?, ?> getDeathAbility() {
        return DIE_ABILITY;
    }

    @Override
    public boolean hasBossBar() {
        return true;
    }

    @Override
    public BossEvent.BossBarColor bossBarColor() {
        return BossEvent.BossBarColor.YELLOW;
    }

    @Override
    public boolean hasBossMusic() {
        return true;
    }

    @Override
    public SoundEvent bossMusic() {
        return SelvitecSounds.SUN_CHIEFTAIN_THEME;
    }

    @Override
    public boolean resetHealthOnPlayerRespawn() {
        return true;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.SUN_CHIEFTAIN_HURT;
    }

    // Trading ========

    public boolean isTradingWith(Player player) {
        // Compares by reference. With no customer, a null player also counts as trading.
        return customer == player;
    }

    public Player getCustomer() {
        return customer;
    }

    public void setCustomer(Player customer) {
        this.customer = customer;
    }

    /** Takes the desired offering from the slot and blesses the player for it. */
    public boolean tradeWith(Player player, Slot slot) {
        // Example: a slot of 10 gold blocks passes and keeps 3. A slot of 6, or of any other item,
        // returns false and changes nothing.
        ItemStack offered = slot.getItem();
        if (!offered.is(DESIRE_ITEM) || offered.getCount() < DESIRE_COUNT) return false;
        offered.shrink(DESIRE_COUNT);
        // The stack was shrunk in place, so the slot is marked changed before the blessing, the
        // BLESS message and the sound.
        slot.setChanged();
        SunsBlessing.grant(player);
        sendAbilityMessage(BLESS_ABILITY);
        playSound(SelvitecSounds.EFFECT_SUN_CHIEFTAIN_BLESS, 1.5F, 1F);
        return true;
    }

    /** A masked player it does not fight may open its trade. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Returns PASS on any current target, on death, while another player's trade is open, or
        // for a bare head. So no masked player can trade while the chieftain is fighting anyone.
        if (getTarget() != null || !isAlive() || (customer != null && customer != player)
                || !SunmaskMasks.isMask(player.getItemBySlot(EquipmentSlot.HEAD))) {
            return InteractionResult.PASS;
        }
        // Runs on both sides, but only the server sends TALK_ABILITY and opens the menu. The
        // client still answers SUCCESS.
        setCustomer(player);
        if (player instanceof ServerPlayer serverPlayer) {
            sendAbilityMessage(TALK_ABILITY);
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new SunChieftainTradeMenu(id, inventory, this), getDisplayName()));
        }
        return InteractionResult.SUCCESS;
    }

    // Fighting ========

    /** Picks the next move for the target's distance and the chieftain's health. */
    private final class CombatGoal extends Goal {
        /**
         * Claims only LOOK, so goals wanting movement are not blocked by it.
         */
        CombatGoal() {
            setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Stays idle while an ability runs, so one pick is not replaced by another on the next
            // tick.
            return target != null && target.isAlive() && getActiveAbility() == null;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30F, 30F);
            // Keeps facing the target even during an ability. It then re-checks, since an ability
            // may have started after canUse passed.
            if (getActiveAbility() != null) return;
            // The first matching branch wins. At 40 of 150 health (ratio about 0.27) with the
            // supernova timer at 0, only the supernova is picked. At ratio 0.5, with a distant
            // target and summon cooling down, it picks sunblockers if ready, else the beam if
            // ready, else takes the sunstrike chance.
            if (healthRatio() < 0.3F && supernovaCooldown.getTimer() == 0) {
                supernovaCooldown.setTimer(600);
                sendAbilityMessage(SUPERNOVA_ABILITY);
            } else if (targetDistance <= SunChieftainAbilities.SolarFlareAbility.RADIUS + 1) {
                sendAbilityMessage(SOLAR_FLARE_ABILITY);
            } else if (summonCooldown.getTimer() == 0) {
                summonCooldown.setTimer(400);
                sendAbilityMessage(SUMMON_ABILITY);
            } else if (healthRatio() < 0.6F && sunblockCooldown.getTimer() == 0) {
                sunblockCooldown.setTimer(500);
                sendAbilityMessage(SUMMON_SUNBLOCKERS_ABILITY);
            } else if (healthRatio() < 0.8F && beamCooldown.getTimer() == 0) {
                beamCooldown.setTimer(300);
                sendAbilityMessage(SOLAR_BEAM_ABILITY);
            } else if (random.nextInt(30) == 0) {
                sendAbilityMessage(SUNSTRIKE_ABILITY);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this, running goals are not ticked every game tick, which would stretch both
            // the sunstrike odds and the look updates.
            return true;
        }
    }
}
