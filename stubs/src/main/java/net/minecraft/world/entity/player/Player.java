// Stand-in for Minecraft's Player: inventory, abilities, food, item cooldowns, messages and melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = createItemCooldowns();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        // A player's own base values, as the game gives players.
        getAttributes().getInstance(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        getAttributes().getInstance(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** Ticks spent in bed, up to 100. */
    private int sleepCounter;

    /** Lies down in the bed, as its use at night does. */
    public void startSleepInBed(net.minecraft.core.BlockPos pos) {
        startSleeping(pos);
        sleepCounter = 0;
    }

    /** Asleep long enough for the night to pass. */
    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * A right click on an entity at a point on it: the entity's own answer first; if it passes,
     * the held item's use on a living one.
     */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, net.minecraft.world.InteractionHand hand,
                                                            net.minecraft.world.phys.Vec3 location) {
        net.minecraft.world.InteractionResult result = entity.interact(this, hand, location);
        if (result.consumesAction()) return result;
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || !(entity instanceof LivingEntity living)) return net.minecraft.world.InteractionResult.PASS;
        result = stack.getItem().interactLivingEntity(stack, this, living, hand);
        if (result.consumesAction() && stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result.consumesAction() ? result : net.minecraft.world.InteractionResult.PASS;
    }

    /** Shows a message in chat, or above the hotbar when overlay is set. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipment(slot, stack);
    }

    /** Throws a stack out in front of the player as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty() || level().isClientSide()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setThrower(this);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** A melee hit with the main hand: attack damage, then knockback away from the player. */
    public void attack(Entity target) {
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurtServer(server, damageSources().playerAttack(this), damage)) {
            float knock = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) + 0.5F;
            if (target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knock * 0.5F, Math.sin(yaw), -Math.cos(yaw));
            }
            ItemStack weapon = getMainHandItem();
            if (target instanceof LivingEntity living && !weapon.isEmpty()) {
                weapon.getItem().hurtEnemy(weapon, living, this);
                weapon.getItem().postHurtEnemy(weapon, living, this);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        attackStrengthTicker++;
        if (isSleeping()) {
            sleepCounter = Math.min(sleepCounter + 1, 100);
            // Day wakes a sleeper on the server.
            if (!level().isClientSide() && level().isBrightOutside()) stopSleeping();
        }
    }

    /** Abilities that say invulnerable (creative) keep off all damage but what bypasses invulnerability. */
    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, amount);
    }

    /** A player who may fly takes no fall damage. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(fallDistance, multiplier, source);
    }

    /** The server's answer to the client asking to glide, as its jump key does in mid-air: gliding starts if the player can glide. */
    public boolean tryToStartFallFlying() {
        if (fallFlying || !canGlide() || isInWater()) return false;
        fallFlying = true;
        return true;
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide()) inventory.tick();
        if (!abilities.flying) super.aiStep();
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory, true, this);
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    /** Redrawn after every enchantment, so the enchanting table offers new choices. */
    protected int enchantmentSeed = random.nextInt();

    public int getEnchantmentSeed() {
        return enchantmentSeed;
    }

    /** Pays the levels of an enchantment and draws the next seed. */
    public void onEnchantmentPerformed(ItemStack enchanted, int levels) {
        experienceLevel = Math.max(0, experienceLevel - levels);
        enchantmentSeed = random.nextInt();
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    /** Only a server player opens menus; elsewhere nothing opens. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    /** Back to the player's own menu; the closed menu hands back what it held. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void awardStat(net.minecraft.stats.Stat<?> stat) {
    }

    public void awardStat(net.minecraft.resources.Identifier stat) {
    }

    public int totalExperience;

    /** Points toward the next level; every 10 points make a level here. */
    public void giveExperiencePoints(int points) {
        totalExperience += points;
        experienceLevel = totalExperience / 10;
    }

    /** Exhaustion wears food down; the stand-in keeps the sum (creative players tire not). */
    private float exhaustion;
    public int attackStrengthTicker;

    public void causeFoodExhaustion(float amount) {
        if (!getAbilities().invulnerable) exhaustion += amount;
    }

    public float getExhaustion() {
        return exhaustion;
    }

    /** Whether the player may build at the position (adventure and spectator may not). */
    public boolean mayUseItemAt(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face, net.minecraft.world.item.ItemStack stack) {
        return getAbilities().mayBuild;
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** Creative players break blocks without drops. */
    public boolean preventsBlockDrops() {
        return abilities.instabuild;
    }

    /** Whether the held tool may harvest the block: any tool, when the block needs none. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || !getMainHandItem().isEmpty();
    }

    /** How fast the main-hand item mines the block: its tool's speed for it, else 1. */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.item.component.Tool tool = getMainHandItem().get(net.minecraft.core.component.DataComponents.TOOL);
        return tool == null ? 1.0f : tool.getMiningSpeed(state);
    }

    /** Sends the abilities to the client; the client shares this player's abilities here. */
    public void onUpdateAbilities() {
    }

    /** Whether the block is within the player's reach, plus a margin. */
    public boolean isWithinBlockInteractionRange(net.minecraft.core.BlockPos pos, double margin) {
        double reach = 4.5 + margin;
        return getEyePosition().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) < reach * reach;
    }

    private boolean permanentlyInvulnerable;

    public boolean isPermanentlyInvulnerable() {
        return permanentlyInvulnerable;
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.permanentlyInvulnerable = invulnerable;
    }

    /** Creative players use items without using them up. */
    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public boolean canHarmPlayer(Player other) {
        return true;
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return net.minecraft.util.Mth.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    /** Drops the stack; the prediction says which side acts, and only the server spawns the item. */
    public ItemEntity drop(ItemStack stack, boolean randomly, net.minecraft.util.Prediction prediction) {
        return drop(stack, randomly);
    }
}
