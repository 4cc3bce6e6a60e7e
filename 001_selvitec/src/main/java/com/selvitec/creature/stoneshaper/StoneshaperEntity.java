/*
 * Runs a boss creature that trades with players, runs a climbing trial on a rising pillar, and
 * fights back once its health ratio drops low enough. A right-click (mobInteract) either opens the
 * trade menu or, during a trial whose pillar has stopped rising, lets the testing player pass.
 * Prioritised AI goals react to shared state: RunTrialGoal runs while testingPlayer is set,
 * CombatGoal while a live target exists, and GuardGoal when a projectile is incoming. Each tick
 * resolves a testing player restored from save by UUID, sweeps the column above for obstructions,
 * regenerates health, counts trial time and, on the server, checks for cheating, updates the boss
 * bar and syncs climb progress. The synced flags (trading, fighting, testing, progress) carry this
 * state to clients.
 */
package com.selvitec.creature.stoneshaper;

import com.geckolib.animation.RawAnimation;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.CreatureTriggers;
import com.selvitec.creature.GeoSelvitecCreature;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.ability.HurtAbility;
import com.selvitec.creature.ability.SimpleAnimationAbility;
import com.selvitec.creature.ability.UseAbilityGoal;
import com.selvitec.creature.boss.CreatureBossBar;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.geomancy.TrialCaster;
import com.selvitec.creature.geomancy.TrialPlatformEntity;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A boss that trades with players and puts them through a climbing trial on a rising pillar,
 * fighting back once it has been hurt enough.
 * */
public class StoneshaperEntity extends GeoSelvitecCreature implements TrialCaster {
	public static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE, SelvitecMaxMod.id("entities/stoneshaper"));
	/**
	 * Loot table rolled by dropTrialReward; items spawn above the entity.
	 */
	public static final ResourceKey<LootTable> TRIAL_LOOT = ResourceKey.create(Registries.LOOT_TABLE, SelvitecMaxMod.id("entities/stoneshaper_trial"));
	/**
	 * Compared with healthRatio() in the HurtByTargetGoal override, so damage only makes the boss
	 * retaliate once the ratio falls below 0.8.
	 */
	public static final float DEFENSE_HEALTH_THRESHOLD = 0.8f;
	/**
	 * Ticks without a target before health regeneration starts; tick and hurtServer reset it.
	 */
	public static final int HEAL_PAUSE = 75;
	/**
	 * Converted to ticks by getMaxTestTime: 400 * 20 = 8000 ticks.
	 */
	public static final int TEST_TIME_LIMIT_SECONDS = 400;
	/**
	 * Height in blocks above the pillar that counts as full progress (1.0) in trialProgress;
	 * CombatGoal also starts a new trial once the pillar reaches this height.
	 */
	public static final int TEST_HEIGHT = 60;
	/**
	 * The square distance from the entity the player needs to be to challenge it
	* */
	public static final double PASS_REACH_SQUARED = 5 * 5 * 0.8;
	/**
	 * Each AbilityType pairs an id with a factory that builds the ability for a given boss;
	 * getAbilities returns all eleven defined here.
	 */
	public static final AbilityType<StoneshaperEntity, HurtAbility<StoneshaperEntity>> HURT_ABILITY = new AbilityType<>(
			"stoneshaper_hurt",
			(type, user) -> new HurtAbility<>(type, user, RawAnimation.begin().thenPlay("hurt"), 16, 0));
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.DieAbility> DIE_ABILITY = new AbilityType<>(
			"stoneshaper_die",
			StoneshaperMoves.DieAbility::new);
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.StartTrialAbility> START_TRIAL_ABILITY = new AbilityType<>(
			"stoneshaper_start_trial",
			StoneshaperMoves.StartTrialAbility::new);
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.FailTrialAbility> FAIL_TRIAL_ABILITY = new AbilityType<>(
			"stoneshaper_fail_trial",
			StoneshaperMoves.FailTrialAbility::new);
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.PassTrialAbility> PASS_TRIAL_ABILITY = new AbilityType<>(
			"stoneshaper_pass_trial",
			StoneshaperMoves.PassTrialAbility::new);
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.AttackAbility> ATTACK_ABILITY = new AbilityType<>(
			"stoneshaper_attack",
			StoneshaperMoves.AttackAbility::new);
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.GuardAbility> GUARD_ABILITY = new AbilityType<>(
			"stoneshaper_guard",
			StoneshaperMoves.GuardAbility::new);
	public static final AbilityType<StoneshaperEntity, StoneshaperMoves.DisappearAbility> DISAPPEAR_ABILITY = new AbilityType<>(
			"stoneshaper_disappear",
			StoneshaperMoves.DisappearAbility::new);
	public static final AbilityType<StoneshaperEntity, SimpleAnimationAbility<StoneshaperEntity>> TALK_ABILITY = new AbilityType<>(
			"stoneshaper_talk",
			(type, user) -> new SimpleAnimationAbility<>(type, user, RawAnimation.begin().thenPlay("talk"), 27, true) {
				// Plays the greeting before the animation starts.
				@Override
				public void start() {
					getUser().playSound(SelvitecSounds.STONESHAPER_GREETING, 1, 1);
					super.start();
				}
			});
	public static final AbilityType<StoneshaperEntity, SimpleAnimationAbility<StoneshaperEntity>> IDLE_ABILITY = new AbilityType<>(
			"stoneshaper_idle",
			(type, user) -> new SimpleAnimationAbility<>(type, user, RawAnimation.begin().thenPlay("idle_variation_1"), 88, true) {
				@Override
				public void tickUsing() {
					super.tickUsing();
					// Plays the sound once, when the in-use tick count reaches exactly 10.
					if (getTicksInUse() == 10) {
						getUser().playSound(SelvitecSounds.STONESHAPER_HM, 1, 1);
					}
				}
			});
	public static final AbilityType<StoneshaperEntity, SimpleAnimationAbility<StoneshaperEntity>> LAUGH_ABILITY = new AbilityType<>(
			"stoneshaper_laugh",
			(type, user) -> new SimpleAnimationAbility<>(type, user, RawAnimation.begin().thenPlay("laugh"), 58, true) {
				@Override
				public void start() {
					getUser().playSound(SelvitecSounds.STONESHAPER_LAUGH, 1, 1);
					super.start();
				}
			});
	/**
	 * The item and count a payment must match; it defaults to one CRAGLING_ROD and is synced so
	 * clients can see it.
	 */
	private static final EntityDataAccessor<ItemStack> DESIRES = SynchedEntityData.defineId(StoneshaperEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final EntityDataAccessor<Boolean> IS_TRADING = SynchedEntityData.defineId(StoneshaperEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> IS_FIGHTING = SynchedEntityData.defineId(StoneshaperEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> IS_TESTING = SynchedEntityData.defineId(StoneshaperEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Written only on the server by syncPlayerProgress; clients read it through playerProgress.
	 */
	private static final EntityDataAccessor<Float> PLAYER_PROGRESS = SynchedEntityData.defineId(StoneshaperEntity.class, EntityDataSerializers.FLOAT);
	/** The value of {@link StoneshaperEntity#PLAYER_PROGRESS} that's been synced to clients*/
	private float syncedProgress;
	@Nullable
	private Player customer;
	@Nullable
	private Player testingPlayer;
	@Nullable
	private UUID testingPlayerId;
	/**
	 * Server-side trial flag, kept apart from the synced IS_TESTING; it is set when RunTrialGoal
	 * starts or when a save is loaded, and cleared when that goal stops; while set, trading and
	 * the obstruction sweep are off.
	 */
	boolean testing;
	/**
	 * Ticks elapsed in the current trial; tick resets it to 0 whenever IS_TESTING is false.
	 */
	private int testTimePassed;
	/**
	 * Set to the number of boulders placed and written to saves during a trial.
	 */
	private int numLivePaths;
	@Nullable
	private RisingPillarEntity pillar;
	/**
	 * Exposed through getPlatforms; CombatGoal places starting boulders whenever this list is
	 * empty.
	 */
	private final List<TrialPlatformEntity> boulders = new ArrayList<>();
	/**
	 * Motion watcher for the testing player; it is reset on every setTestingPlayer call, on
	 * forgetTrialMotion and when the player goes missing.
	 */
	final TrialWatch watch = new TrialWatch();
	/**
	 * Result of the last complete column sweep; the next field accumulates the sweep in progress
	 * and obstructionTestHeight is its cursor, from 0 to 62.
	 */
	private boolean isTestObstructed;
	private boolean isTestObstructedSoFar;
	private int obstructionTestHeight;
	private int timeUntilHeal;
	/**
	 * Stored by GuardGoal.canUse each time it polls, so the chosen projectile outlives that call.
	 */
	@Nullable
	Projectile guardProjectileTarget;

	public StoneshaperEntity(EntityType<? extends StoneshaperEntity> entityType, Level level) {
		super(entityType, level);
		this.xpReward = 30;
		// Starts with a full pause, so there is no regeneration in the first 75 ticks.
		this.timeUntilHeal = HEAL_PAUSE;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return GeoSelvitecCreature.createCreatureAttributes()
				.add(Attributes.ATTACK_DAMAGE, 10.0)
				.add(Attributes.MAX_HEALTH, 140)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1)
				.add(Attributes.FOLLOW_RANGE, 60.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Defaults for every synced value; the trade, fight and trial flags all start false.
		builder.define(DESIRES, new ItemStack(SelvitecItems.CRAGLING_ROD, 1));
		builder.define(IS_TRADING, false);
		builder.define(IS_FIGHTING, false);
		builder.define(IS_TESTING, false);
		builder.define(PLAYER_PROGRESS, 0.0f);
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
	public AbilityType<?, ?>[] getAbilities() {
		return new AbilityType[] {
				START_TRIAL_ABILITY, FAIL_TRIAL_ABILITY, PASS_TRIAL_ABILITY,
				HURT_ABILITY, DIE_ABILITY, ATTACK_ABILITY, GUARD_ABILITY,
				DISAPPEAR_ABILITY, TALK_ABILITY, IDLE_ABILITY, LAUGH_ABILITY
		};
	}

	/**
	 * While the death ability runs in its recovery section, the result is the ticks spent before
	 * recovery plus 84; for example, entering recovery at tick 40 gives 124. Other death-ability
	 * sections give 94, and a death without the ability gives 9.
	 */
	@Override
	protected int deathDuration() {
		CreatureAbility<?> death = getAbility(DIE_ABILITY);
		if (death != null && death.isUsing()) {
			return death.getCurrentSection() != null && death.getCurrentSection().sectionType == AbilitySection.Type.RECOVERY ?
					death.getTicksInUse() - death.getTicksInSection() + 84 : 94;
		}
		return 9;
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win. Death runs at 1; trial start, hurt and guard at 2; combat at 3; the
		// trial runner at 4. CombatGoal and RunTrialGoal both claim MOVE and LOOK, so combat can
		// pre-empt a running trial.
		super.registerGoals();
		goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
		goalSelector.addGoal(2, new UseAbilityGoal<>(this, START_TRIAL_ABILITY, false));
		goalSelector.addGoal(1, new UseAbilityGoal<>(this, DIE_ABILITY));
		goalSelector.addGoal(2, new UseAbilityGoal<>(this, HURT_ABILITY, false));
		goalSelector.addGoal(4, new RunTrialGoal(this));
		goalSelector.addGoal(3, new CombatGoal(this));
		goalSelector.addGoal(2, new GuardGoal(this));

		targetSelector.addGoal(3, new HurtByTargetGoal(this) {
			@Override
			public void start() {
				super.start();
				// Retaliating drops the testing player and the customer, which ends any trial and
				// trade in progress.
				if (mob instanceof StoneshaperEntity stoneshaper) {
					stoneshaper.setTestingPlayer(null);
					stoneshaper.setCustomer(null);
				}
			}

			@Override
			public boolean canUse() {
				return super.canUse() && healthRatio() < DEFENSE_HEALTH_THRESHOLD;
			}
		});
	}

	@Override
	public boolean requiresCustomPersistence() {
		return true;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// The heal pause restarts even when the damage is then refused.
		timeUntilHeal = HEAL_PAUSE;
		AbilityType<?, ?> active = getActiveAbilityType ();
		// Short-circuiting means super.hurtServer is never called while the pass-trial or
		// disappear ability is active, which makes the boss immune during those moves.
		return active != PASS_TRIAL_ABILITY && active != DISAPPEAR_ABILITY && super.hurtServer(level, source, amount);
	}

	@Override
	public void tick() {
		// Disable pushing
		setDeltaMovement(0, getDeltaMovement().y, 0);
		super.tick();
		// Clears any horizontal motion super.tick added, such as knockback, so the boss stays put.
		setDeltaMovement(0, getDeltaMovement().y, 0);
		// After loading, only the UUID is known; lookup is retried each tick until that player is
		// online, then the trial resumes.
		if (testingPlayer == null && testingPlayerId != null && level() instanceof ServerLevel server) {
			testingPlayer = server.getPlayerByUUID(testingPlayerId);
			if (testingPlayer != null) {
				testing = true;
				StoneshaperTrade.trialBegun(testingPlayer, this);
			}
		}
		if (testingPlayer != null) {
			getLookControl().setLookAt(testingPlayer);
		}
		else if (customer != null) {
			getLookControl().setLookAt(customer);
		}
		// The cached obstruction result is refreshed only while the boss is idle, neither trialing
		// nor fighting.
		if (!testing && !isFighting() && level() instanceof ServerLevel server) {
			sweepObstruction(server);
		}
		// Health recovery
		if (!level().isClientSide() && getTarget() == null) {
			timeUntilHeal--;
			if (timeUntilHeal <= 0) {
				heal(0.3f);
			}
		}
		else {
			timeUntilHeal = HEAL_PAUSE;
		}
		if (isTesting()) {
			testTimePassed++;
		}
		else {
			testTimePassed = 0;
		}
		if (!level().isClientSide()) {
			// Server-only work: cheat check, boss bar, then progress sync.
			checkTestCheat();
			updateBossBar();
			syncPlayerProgress();
		}
	}

	/**
	 * Writes the synced value only when it changes by more than 0.001, or when progress drops to
	 * exactly 0. A synced 0.0005 falling to 0 passes only through the second clause, so the client
	 * does not keep a tiny stale value.
	 */
	private void syncPlayerProgress() {
		float progress = trialProgress();
		if (Math.abs(progress - syncedProgress) > 0.001f || progress == 0 && syncedProgress != 0) {
			syncedProgress = progress;
			getEntityData().set(PLAYER_PROGRESS, progress);
		}
	}

	private void updateBossBar() {
		CreatureBossBar bar = bossBar();
		// Outside an active trial, and while a pass or fail move plays, the bar shows health and
		// is visible only while fighting.
		if (!isTesting() || isTestPassed() || isTestFailed() || !isAlive()) {
			bar.setVisible(hasBossBar() && isFighting());
			bar.setName(getDisplayName());
		}
		else {
			// Shows the time left as a fraction: 2000 of 8000 ticks gone gives 0.75.
			bar.setProgress(1f - (float) testTimePassed / getMaxTestTime());
			bar.setName(TIMER_NAME);
			bar.setVisible(true);
			// The testing player is added so they see the timer even if they are not otherwise
			// tracked.
			if (testingPlayer instanceof ServerPlayer player) {
				bar.addPlayer(player);
			}
		}
	}

	public void forgetTrialMotion() {
		watch.reset();
	}

	/**
	 * Unlike checkTestCheat, this check needs no server testing flag and also runs during pass and
	 * fail moves.
	 */
	public void runTrialCheatCheck() {
		if (testingPlayer != null && isTesting()) watch.check(this, testingPlayer, pillar);
	}

	private static final Component TIMER_NAME = Component.translatable("gui.selvitec.stoneshaper.trial_timer");

	/**
	 * Checks one height per tick, from 1 to 63, ORing the results; when the cursor wraps to 0 the
	 * total is published and reset. For example, with the cursor at 62 the check covers height 63,
	 * then the cursor becomes 0 and the full column's result is stored. Readers of
	 * isTestObstructed may therefore see a value up to 63 ticks old.
	 */
	private void sweepObstruction(ServerLevel level) {
		isTestObstructedSoFar |= TrialWatch.isObstructed(level, blockPosition(), obstructionTestHeight + 1);
		int height = 63;
		obstructionTestHeight = (obstructionTestHeight + 1) % height;
		if (obstructionTestHeight == 0) {
			isTestObstructed = isTestObstructedSoFar;
			isTestObstructedSoFar = false;
		}
	}

	/**
	 * Checks the whole column at once, unlike the cached result from sweepObstruction.
	 */
	public boolean checkTestObstructed() {
		return TrialWatch.isColumnObstructed(level(), blockPosition(), 63);
	}

	public boolean isTestObstructed() {
		return isTestObstructed;
	}

	private void checkTestCheat() {
		// Requires both the synced flag and the server flag, and skips the check while a pass or
		// fail move plays so the ending cannot be triggered again.
		if (testingPlayer != null && isTesting() && testing) {
			if (getActiveAbilityType() != FAIL_TRIAL_ABILITY && getActiveAbilityType() != PASS_TRIAL_ABILITY) {
				watch.check(this, testingPlayer, pillar);
			}
		}
	}

	public String cheatReason() {
		return watch.cheat();
	}

	public void playerCheated() {
		if (isTesting() && testingPlayer != null) {
			// A trial that is already ending is not failed a second time.
			if (getActiveAbilityType() != FAIL_TRIAL_ABILITY && getActiveAbilityType() != PASS_TRIAL_ABILITY)
			activateAbility(FAIL_TRIAL_ABILITY);
		}
	}

	/**
	 * Returns a value between [0, 1] indicating the player's height in the test, inclusive.
	 * */
	public float playerProgress() {
		// Clients read the synced copy; the server computes progress live.
		return level().isClientSide() ? getEntityData().get(PLAYER_PROGRESS) : trialProgress();
	}

	private float trialProgress() {
		// (player Y minus pillar Y) / 60, clamped to [0, 1]; standing 30 blocks up gives 0.5, and
		// standing below the pillar gives 0. Progress is 0 without a pillar or a player.
		return getPillar() == null || getTestingPlayer() == null ? 0f :
				(float) Math.clamp((getTestingPlayer().getY() - getPillar().getY()) / TEST_HEIGHT, 0, 1);
	}

	/**
	 * Gets the most recently synced {@link StoneshaperEntity#playerProgress()} value.
	 * */
	public float syncedPlayerProgress() {
		return getEntityData().get(PLAYER_PROGRESS);
	}

	public ItemStack getDesires() {
		return getEntityData().get(DESIRES);
	}

	public boolean doesItemSatisfyDesire(ItemStack stack) {
		return canPayFor(stack, getDesires());
	}

	/**
	 * Test whether {@code stack} "pays" {@code worth}, i.e. whether there are equal items, with at least as many in the former.
	 * */
	private static boolean canPayFor(ItemStack stack, ItemStack worth) {
		// Only the item type and count are compared, so other stack data is ignored; three rods
		// pay for one.
		return stack.getItem() == worth.getItem() && stack.getCount() >= worth.getCount();
	}

	public boolean fulfillDesire(Slot slot) {
		ItemStack desires = getDesires();
		if (canPayFor(slot.getItem(), desires)) {
			// Removes exactly the desired count, leaving any surplus in the slot.
			slot.remove(desires.getCount());
			return true;
		}
		return false;
	}

	public boolean canTradeWith(Player player) {
		// Refuses while a trade is already open, at zero health, or while the server-side trial
		// flag is set.
		return !isTrading() && getHealth() > 0 && !testing;
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		// During a trial whose pillar has stopped rising, only the testing player within reach (20
		// squared, about 4.5 blocks) can pass, and not while the fail move plays; everyone else
		// gets PASS.
		if (isTesting() && getPillar() != null && !getPillar().isRising()) {
			if (player == testingPlayer && getActiveAbilityType() != FAIL_TRIAL_ABILITY) {
				if (player.distanceToSqr(this) <= PASS_REACH_SQUARED) {
					activateAbility(PASS_TRIAL_ABILITY);
					if (player instanceof ServerPlayer serverPlayer) CreatureTriggers.STONESHAPER_CHALLENGE.trigger(serverPlayer);
					return InteractionResult.SUCCESS;
				}
			}
		}
		else if (canTradeWith(player) && getTarget() == null && isAlive()) {
			openTrade(player);
			activateAbility(TALK_ABILITY);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	public void openTrade(Player player) {
		// The customer is recorded even when no menu opens, which happens on the client, with a
		// target, or when dead.
		setCustomer(player);
		if (player instanceof ServerPlayer serverPlayer) {
			if (getTarget() == null && isAlive()) {
				serverPlayer.openMenu(new SimpleMenuProvider(
						(id, inventory, p) -> new StoneshaperTradeMenu(id, inventory, this),
						getDisplayName()));
			}
		}
	}

	public Player getCustomer() {
		return customer;
	}

	public void setCustomer(@Nullable Player customer) {
		// Keeps the synced trading flag equal to whether a customer is set.
		setTrading(customer != null);
		this.customer = customer;
	}

	public boolean isTrading() {
		return getEntityData().get(IS_TRADING);
	}

	public void setTrading(boolean isTrading) {
		getEntityData().set(IS_TRADING, isTrading);
	}

	@Override
	public boolean isFighting() {
		return getEntityData().get(IS_FIGHTING);
	}

	public void setFighting(boolean isTrading) {
		getEntityData().set(IS_FIGHTING, isTrading);
	}

	@Override
	public boolean isTesting() {
		return getEntityData().get(IS_TESTING);
	}

	public boolean isTestPassed() {
		// Both checks read the active ability, so they turn false once the move finishes.
		return getActiveAbilityType() == PASS_TRIAL_ABILITY;
	}

	public boolean isTestFailed() {
		return getActiveAbilityType() == FAIL_TRIAL_ABILITY;
	}

	public void setTestingPlayer(@Nullable Player player) {
		// The previous player's trial is ended only when the player changes; passing the same
		// player again calls trialBegun without trialEnded.
		if (testingPlayer != null && testingPlayer != player) StoneshaperTrade.trialEnded(testingPlayer.getUUID());
		testingPlayer = player;
		// The UUID is kept so the trial survives saving and can be resolved again in tick.
		testingPlayerId = player == null ? null : player.getUUID();
		getEntityData().set(IS_TESTING, player != null);
		watch.reset();
		if (player != null) StoneshaperTrade.trialBegun(player, this);
	}

	@Nullable
	public Player getTestingPlayer() {
		return testingPlayer;
	}

	@Nullable
	public RisingPillarEntity getPillar() {
		 return pillar;
	}

	public void setPillar(RisingPillarEntity pillar) {
		this.pillar = pillar;
	}

	public List<TrialPlatformEntity> getPlatforms() {
		return boulders;
	}

	public int getLivePaths() {
		return numLivePaths;
	}

	public void setLivePaths(int paths) {
		numLivePaths = paths;
	}

	@Nullable
	@Override
	public LivingEntity getTrialTarget() {
		return getTarget();
	}

	public int getTestTimePassed() {
		return testTimePassed;
	}

	public int getMaxTestTime() {
		// 400 s * 20 ticks per second = 8000 ticks.
		return TEST_TIME_LIMIT_SECONDS * 20;
	}

	public void setTestTimePassed(int ticks) {
		testTimePassed = ticks;
	}

	public boolean isPillarRising() {
		return pillar != null && pillar.isRising();
	}

	public void placeStartingBoulders() {
		if (pillar == null) return;
		RandomSource rand = getRandom();
		// Place 2 to 4 boulders
		int count = rand.nextInt(2, 5);
		// Apply a rotation for it not to always have the boulders line up the same way
		float angleOffset = rand.nextFloat() * Mth.TWO_PI;
		for (int i = 0; i < count; ++i) {
			// Splits the circle into count * 2 equal slices, and each boulder lands at a random
			// spot in its own even slice. With 3 boulders, each slice is 60 degrees, and boulder i
			// sits at offset + 120 * i degrees plus up to 60 more.
			float angleInc = Mth.TWO_PI / (count * 2f);
			float angle = angleOffset + angleInc * i * 2 + rand.nextFloat() * angleInc;
			// Between 3 and 6 blocks horizontally from the pillar, one block above its base.
			Vec3 spawn = pillar.position().add(new Vec3(3 + rand.nextFloat() * 3, 0, 0).yRot(angle));
			TrialPlatformEntity platform = new TrialPlatformEntity(SelvitecCreatures.TRIAL_PLATFORM, level(), this,
						Blocks.STONE.defaultBlockState(), BlockPos.ZERO, EarthEffectEntity.Tier.MEDIUM);
			platform.setPos(spawn.add(0, 1, 0));
			if (i == 0) {
				// On path
				platform.setMainPath();
			}
			level().addFreshEntity(platform);
		}
		numLivePaths = count;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SelvitecSounds.STONESHAPER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		// The sound is played directly and null is returned, so the base death handling has
		// nothing more to play.
		playSound(SelvitecSounds.STONESHAPER_DEATH, 1, 1);
		return null;
	}

	@Override
	public boolean hasBossBar() {
		return true;
	}

	@Override
	public BossEvent.BossBarColor bossBarColor() {
		return BossEvent.BossBarColor.GREEN;
	}

	@Override
	public boolean hasBossMusic() {
		return true;
	}

	@Override
	public SoundEvent bossMusic() {
		return SelvitecSounds.STONESHAPER_THEME;
	}

	@Override
	public boolean canPlayMusic() {
		// Include trialing as playing music, and playing trialing through to failure
		return (isTesting() && !isTestFailed()) || super.canPlayMusic();
	}

	@Override
	public boolean canPlayerHearMusic(Player player) {
		// 50 * 50 = 2500, so listeners must be within 50 blocks and either attackable or present
		// during a trial.
		return player != null && (canAttack(player) || isTesting()) && distanceToSqr(player) < 50 * 50;
	}

	@Override
	public boolean resetHealthOnPlayerRespawn() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
		// Prevent fall damage
		return false;
	}

	public boolean isPushedByFluid() {
		return false;
	}

	@Override
	public void push(double x, double y, double z) {
		// Only get pushed vertically
		super.push(0, y, 0);
	}

	public boolean canBeLeashed() {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// The player and path count are saved only during a trial with a known player; the elapsed
		// time is always saved.
		if (testingPlayerId != null && isTesting()) {
			output.putString("testing_player", testingPlayerId.toString());
			output.putInt("live_paths", numLivePaths);
		}
		output.putInt("test_time_passed", testTimePassed);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// An empty default means no trial was saved; otherwise the flags are restored here and the
		// player object is resolved later in tick.
		String player = input.getStringOr("testing_player", "");
		if (!player.isEmpty()) {
			testing = true;
			testingPlayerId = UUID.fromString(player);
			getEntityData().set(IS_TESTING, true);
			numLivePaths = input.getIntOr("live_paths", 0);
		}
		testTimePassed = input.getIntOr("test_time_passed", 0);
	}

	void dropTrialReward() {
		if (level() instanceof ServerLevel server) {
			LootTable table = server.getServer().reloadableRegistries().getLootTable(TRIAL_LOOT);
			// The roll uses this entity, its position and a generic kill as the damage source.
			LootParams params = new LootParams.Builder(server)
					.withParameter(LootContextParams.THIS_ENTITY, this)
					.withParameter(LootContextParams.ORIGIN, position())
					.withParameter(LootContextParams.DAMAGE_SOURCE, damageSources().genericKill())
					.create(LootContextParamSets.ENTITY);
			// Spawn the items above the entity
			table.getRandomItems(params, stack -> server.addFreshEntity(new ItemEntity(server,
					getX(), getY() + 1.2, getZ(), stack)));
		}
	}

	/**
	 * Choose moves to fight the player.
	 * */
	static final class CombatGoal extends Goal {
		private final StoneshaperEntity boss;
		CombatGoal(StoneshaperEntity boss) {
			this.boss = boss;
			// Override other moves' goals, we are fighting.
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = boss.getTarget();
			return target != null && target.isAlive();
		}

		@Override
		public boolean canContinueToUse() {
			// Keeps the goal alive after the target is lost until an attack or guard move ends, so
			// stop does not cut it short.
			return super.canContinueToUse() || boss.getActiveAbilityType () == ATTACK_ABILITY
					|| boss.getActiveAbilityType() == GUARD_ABILITY;
		}

		@Override
		public void start() {
			super.start();
			boss.setFighting(true);
			RisingPillarEntity pillar = boss.getPillar();
			// Starts a new trial when there is no usable pillar or it has already reached full
			// height; otherwise it resumes the existing pillar.
			if (pillar == null || pillar.isRemoved() || pillar.getHeight() >= TEST_HEIGHT) {
				boss.activateAbility(START_TRIAL_ABILITY);
			}
			else {
				pillar.startRising();
			}
		}

		@Override
		public void tick() {
			super.tick();
			// Fills any idle moment with an attack, so the boss keeps acting while fighting.
			if (boss.getActiveAbility() == null) {
				boss.activateAbility(ATTACK_ABILITY);
			}
			if (boss.boulders.isEmpty() && boss.getActiveAbilityType() != START_TRIAL_ABILITY) {
				boss.placeStartingBoulders();
			}
			// The boss does not turn toward the target while guarding.
			if (boss.getTarget() != null && boss.getActiveAbilityType() != GUARD_ABILITY)
				boss.getLookControl().setLookAt(boss.getTarget(), 30, 30);
		}

		@Override
		public void stop() {
			super.stop();
			boss.setFighting(false);
			// Leaving combat always fails the trial.
			boss.activateAbility(FAIL_TRIAL_ABILITY);
		}
	}

	/**
	 * Detects whether to use {@link StoneshaperMoves.GuardAbility}.
	 * */
	static final class GuardGoal extends Goal {
		private final StoneshaperEntity boss;

		private static final double GUARD_RANGE = 8;

		GuardGoal(StoneshaperEntity boss) {
			this.boss = boss;
		}

		@Override
		public boolean canUse() {
			// Polls for a projectile each time the selector checks the goal; a null result ends
			// the attempt.
			boss.guardProjectileTarget = boss.findIncomingProjectile(GUARD_RANGE);
			return boss.guardProjectileTarget != null;
		}

		@Override
		public void start() {
			super.start();
			if (boss.guardProjectileTarget != null)
				boss.activateAbility(GUARD_ABILITY);
		}

		@Override
		public boolean canContinueToUse() {
			return boss.getActiveAbilityType() == GUARD_ABILITY;
		}

		/**
		 * Interrupts a guard still running, for example when a higher-priority goal takes over.
		 */
		public void stop() {
			super.stop();
			CreatureAbility<?> guard = boss.getAbility(GUARD_ABILITY);
			if (guard != null && guard.isUsing()) guard.interrupt();
		}
	}

	/**
	 * Starts and runs the trial while there is a living testing player.
	 * If the player is lost or the time runs out, {@link StoneshaperEntity#FAIL_TRIAL_ABILITY}.
	 * */
	static final class RunTrialGoal extends Goal {
		private final StoneshaperEntity boss;

		RunTrialGoal(StoneshaperEntity boss) {
			this.boss = boss;
			// Override each move's goal
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			// Needs a testing player that is alive and still in the level.
			return boss.testingPlayer != null && boss.testingPlayer.isAlive() && !boss.testingPlayer.isRemoved();
		}

		@Override
		public void start() {
			super.start();
			boss.testing = true;
			boss.activateAbility(START_TRIAL_ABILITY);
		}

		@Override
		public void tick() {
			super.tick();
			// The testing player is gone, for example cleared by retaliation; the trial fails and
			// the cheat state is dropped.
			if (boss.testingPlayer == null) {
				// Player disconnected
				boss.activateAbility(FAIL_TRIAL_ABILITY);
				boss.watch.reset(); // Player isn't cheating if they can't be found
			}
			// Fails once elapsed ticks exceed 8000, which is one tick past the limit.
			if (boss.getTestTimePassed() > boss.getMaxTestTime()) {
				// Run out of time
				boss.activateAbility(FAIL_TRIAL_ABILITY);
			}
		}

		@Override
		public void stop() {
			super.stop();
			// Clearing the player also ends the trial for them and clears the synced flag.
			boss.setTestingPlayer(null);
			boss.testing = false;
		}
	}

	/**
	 * Finds the projectile that's, by cosine similarity, the most towards this entity.
	 * @param range the range to search for projectiles
	 * */
	@Nullable Projectile findIncomingProjectile(double range) {
		// The search box grows by the range on every side, and only projectiles accepted by
		// isIncoming are scored.
		List<Projectile> near = level().getEntitiesOfClass(Projectile.class,
				getBoundingBox().inflate(range, range, range), target -> isIncoming(target));
		Projectile best = null;
		// Below any possible cosine (minimum -1), so the first candidate is always taken; null is
		// returned if there are none.
		double bestScore = -2;
		for (Projectile projectile : near) {
			// Cosine similarity
			double score = projectile.getDeltaMovement().normalize().dot(position()
					.subtract(projectile.position()).normalize());
			if (score > bestScore) {
				bestScore = score;
				best = projectile;
			}
		}
		return best;
	}

	/**
	 * Determines whether the projectile is incoming and relatively certain to hit.
	 * */
	private boolean isIncoming(Projectile target) {
		// Per-tick motion is measured from the previous position, not from the stored velocity.
		Vec3 motion = new Vec3(target.getX() - target.xo, target.getY() - target.yo, target.getZ() - target.zo);
		if (motion.length() < 0.1 || target.tickCount < 0) {
			// Not in motion
			return false;
		}
		// Rejects projectiles more than nine ticks of travel away; at 1.5 blocks per tick, the
		// limit is 13.5 blocks.
		if (motion.length() * 9.0 < target.position().distanceTo(position())) {
			// Too far away
			return false;
		}
		if (!getSensing().hasLineOfSight(target)) {
			return false;
		}
		// Similarity measure of velocity vector to homing
		float dot = (float) target.getDeltaMovement().normalize().dot(
				position().subtract(target.position()).normalize());
		// dot is cosine similarity, 0.8 is about 37 degrees
		return dot >= 0.8f;
	}

	BoulderProjectileEntity newBoulderProjectile(EarthEffectEntity.Tier tier) {
		// Builds the projectile but does not add it to the level here.
		return new BoulderProjectileEntity(SelvitecCreatures.BOULDER_PROJECTILE, level(), this,
				Blocks.STONE.defaultBlockState(), BlockPos.ZERO, tier);
	}
}
