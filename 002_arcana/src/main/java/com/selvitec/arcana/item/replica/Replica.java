/*
 * Implements a shield-like item that blocks attacks and learns the damage types it blocks, storing
 * up to six of them in its per-stack ReplicaArcana component. A learned type is then fully negated
 * while the item is held up, and the type in the selected slot is used for a radial shockwave
 * fired when use starts. Sprinting use teleports the holder to a nearby entity that passes
 * isImmuneToSpell, and players using the item shield nearby blocks and entities from explosions.
 * The static event hooks also turn a strengthened vanilla shield into this item once four player
 * conditions hold. DAMAGE_SOURCE_REGISTRY is a static map shared by every stack and filled on
 * demand.
 */
package com.selvitec.arcana.item.replica;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.datacomponents.replica.ReplicaArcana;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.ReplicaKnockbackParticlePacket;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.platform.common.ItemAbility;
import com.selvitec.arcana.platform.event.BreakBlockEvent;
import com.selvitec.arcana.platform.event.ExplosionEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Replica extends ItemBase implements ConfigDurability {
    /**
     * Ability key that canPerformAction reports as supported, so platform code treats the item as
     * able to shield-block.
     */
    private static final ItemAbility REPLICA_SHIELD_BLOCK = ItemAbility.get("shield_block");
    /**
     * Static cache from damage message id to a vanilla DamageSource, shared by all stacks;
     * initVanillaDamageTypes fills it, and later entries with the same id overwrite earlier ones.
     */
    public static HashMap<String, DamageSource> DAMAGE_SOURCE_REGISTRY = new HashMap<String, DamageSource>();

    public Replica() {
            // BlocksAttacks gives a 0.25 s raise delay, full reduction (base 0, factor 1) within a
            // 90-degree angle for any type, and lets the BYPASSES_SHIELD tag through. The item
            // damage threshold of Float.MAX_VALUE with zero base and factor means this component
            // never wears the item down; wear comes from the hurtAndBreak call in
            // replicaDamageSource.
            super("replica", new Item.Properties().stacksTo(1).durability(MTConfig.REPLICA_DURABILITY).delayedComponent(
                    DataComponents.BLOCKS_ATTACKS, c -> new BlocksAttacks(0.25f, 1f, List.of(new BlocksAttacks.DamageReduction(90.0F, Optional.empty(), 0.0F, 1.0F)), new BlocksAttacks.ItemDamageFunction(Float.MAX_VALUE, 0f, 0f), Optional.of(c.getOrThrow(DamageTypeTags.BYPASSES_SHIELD)), Optional.of(SoundEvents.SHIELD_BLOCK), Optional.of(SoundEvents.SHIELD_BREAK))
            ).component(
                    DataComponents.BREAK_SOUND,
                    SoundEvents.SHIELD_BREAK
            ));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }

    /**
     * 20 ticks times 3600 gives 72000 ticks, one hour of use, which onUseTick compares against to
     * detect the first use tick.
     */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 20 * 3600;
    }

    @Override
    public InteractionResult use(Level worldIn, Player player, InteractionHand handIn) {
        // The cover move runs only on the server and only when use starts while sprinting, before
        // the item is raised.
        if(!player.level().isClientSide() && player.isSprinting())
            coverMove(player);
        player.startUsingItem(handIn);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level level, LivingEntity player, ItemStack stack, int count) {
        // count is the remaining use time, so it equals 72000 only on the tick where the full
        // duration is still left, which makes this block run once per use on the server.
        if((count == 72000) && !player.level().isClientSide() && player instanceof Player) {
            // Sneaking without sprinting at the start of use records the current position and
            // dimension on the stack.
            if(!player.isSprinting() && player.isDiscrete())
                saveTeleportLocation(stack, (Player)player);

            // The shockwave needs the cooldown effect to be absent and drainMana to report exactly
            // the configured cost; a partial drain gives no shockwave. The cooldown effect is
            // applied only after a shockwave fires.
            if (!EffectUtil.hasBuff(player, ModEffects.REPLICA_SHOCKWAVE_COOLDOWN.getDelegate()) && (PlayerManaManager.drainMana((Player) player, MTConfig.REPLICA_ATTACK_MANA_COST, false, false) == MTConfig.REPLICA_ATTACK_MANA_COST)) {
                bigKnockback((Player) player, stack);
                EffectUtil.buff(player, ModEffects.REPLICA_SHOCKWAVE_COOLDOWN.getDelegate(), false, MTConfig.REPLICA_SHOCKWAVE_COOLDOWN, false);
            }


        }
        // Zeroing velocity on every use tick keeps the holder in place for as long as the item is
        // raised, and needsSync asks for the change to be sent.
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.needsSync = true;
    }


    /**
     * Sends a particle packet to players tracking the holder and to the holder, then damages and
     * pushes every entity in a cube of half-size REPLICA_ATTACK_RANGE that fails isImmuneToSpell.
     * The cast to ServerPlayer relies on the server-only call from onUseTick.
     */
    public void bigKnockback(Player playerIn, ItemStack stack) {
        double maxRadius = MTConfig.REPLICA_ATTACK_RANGE;
        ReplicaKnockbackParticlePacket packet = new ReplicaKnockbackParticlePacket(playerIn.getX(), playerIn.getY() + (playerIn.getBbHeight() / 2F), playerIn.getZ(), 0.2f, 0.2f, 0.2f);
        PacketHandler.sendTracking(playerIn, packet);
        PacketHandler.sendTo((ServerPlayer) playerIn, packet);
        List<LivingEntity> lst = playerIn.level().getEntitiesOfClass(LivingEntity.class, new AABB(playerIn.getX() - maxRadius, playerIn.getY() - maxRadius, playerIn.getZ() - maxRadius, playerIn.getX() + maxRadius, playerIn.getY() + maxRadius, playerIn.getZ() + maxRadius));

        // multiplier counts the entities in the cube that pass isImmuneToSpell. Damage is
        // multiplier times REPLICA_BASE_DAMAGE, capped at REPLICA_MAX_DAMAGE: with base 4 and cap
        // 10, two counted entities give 8 and three give 12, capped to 10. With none counted the
        // hits do 0 damage but still push.
        int multiplier = 0;
        double damage = MTConfig.REPLICA_BASE_DAMAGE;
        for(LivingEntity e : lst)
            if (ContractArcaneCircleTileEntity.isImmuneToSpell(playerIn.level(), playerIn.getUUID(), e))
                multiplier++;
        for(LivingEntity e : lst) {
            if (!ContractArcaneCircleTileEntity.isImmuneToSpell(playerIn.level(), playerIn.getUUID(), e))  {
                // The selected slot's learned type becomes the damage source; "EMPTY" or an
                // unknown id falls back to generic in getDamageSource.
                String type = getDamageTypeForSlot(stack, getSelectedSlot(stack));
                DamageSource source = getDamageSource(type, playerIn);
                e.hurt(source, (float) Math.min((multiplier * damage), MTConfig.REPLICA_MAX_DAMAGE));
                Vec3 v = e.position().subtract(playerIn.position());
                // boop subtracts the passed vector, so passing minus the offset from the holder
                // pushes the target away from the holder.
                boop(e, 3.0f, -v.x, -v.y, -v.z);
            }
        }
    }

    /**
     * Gathers living entities within REPLICA_COVER_MOVE_RANGE that pass inRange and
     * isImmuneToSpell, excluding the caster, and marks which are players and which needsHelp
     * flags. It sorts them nearest first, picks one with coverMoveTarget, and teleports the caster
     * beside it in the same dimension.
     */
    public static void coverMove(Player player) {
        double totalRange = MTConfig.REPLICA_COVER_MOVE_RANGE;
        Vec3 myloc = new Vec3(player.getX(), player.getY(), player.getZ());
        List<LivingEntity> lst = player.level().getEntitiesOfClass(LivingEntity.class, new AABB(player.getX() - totalRange, player.getY() - totalRange, player.getZ() - totalRange, player.getX() + totalRange, player.getY() + totalRange, player.getZ() + totalRange));
        ArrayList<LivingEntity> inRange = new ArrayList<LivingEntity>();
        HashSet<LivingEntity> needsHelp = new HashSet<LivingEntity>();
        HashSet<LivingEntity> players = new HashSet<LivingEntity>();
        for(LivingEntity tmp : lst)
            if(EffectUtil.inRange(tmp, player, myloc, (int)totalRange, false) && ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(), player.getUUID(), tmp) && player != tmp) {
                inRange.add(tmp);
                if(tmp instanceof Player)
                    players.add(tmp);
                if(needsHelp(tmp))
                    needsHelp.add(tmp);
            }
        Collections.sort(inRange, getDistanceSorter(player));
        LivingEntity e = coverMoveTarget(inRange, needsHelp, players);
        if(e != null) {
            Vec3 facing = coverMoveFacing(e);
            // With no other living entity within 15 blocks of the target, the caster lands one
            // block along +X from it with its rotation unchanged.
            if(facing == null) {

                SelvitecArcanaTeleporter.teleport(player, EffectUtil.getDimension(player.level()), e.position().add(new Vec3(1, 0, 0)));
                player.needsSync = true;
            } else {
                // Otherwise the caster faces the direction from the target to the chosen other
                // entity. Pitch is asin(-y) and yaw atan2(x, z), negated for yRot; for a direction
                // of (0, 0, 1) both are 0. The caster lands 0.2 blocks from the target along that
                // direction.
                facing = facing.normalize();
                float pitch = (float) Math.asin(-facing.y);
                float yaw = (float) Math.atan2(facing.x, facing.z);
                player.yRot = EffectUtil.toDegrees(-yaw);
                player.xRot = EffectUtil.toDegrees(pitch);
                SelvitecArcanaTeleporter.teleport(player, EffectUtil.getDimension(player.level()), e.position().add(facing.scale(0.2)));
                player.needsSync = true;
            }
        }
    }

    /**
     * Picks from the distance-sorted list by priority: the nearest player needing help, then any
     * entity needing help, then the nearest player, then the nearest entity. Returns null only
     * when the list is empty.
     */
    public static LivingEntity coverMoveTarget(ArrayList<LivingEntity> inRange, HashSet<LivingEntity> needsHelp, HashSet<LivingEntity> players) {
        for(LivingEntity living : inRange)
            if(needsHelp.contains(living) && players.contains(living))
                return living;
        for(LivingEntity living : inRange)
            if(needsHelp.contains(living))
                return living;
        for (LivingEntity living : inRange)
            if(players.contains(living))
                return living;
        for(LivingEntity living : inRange)
            return living;
        return null;
    }
    /**
     * Stores the player's position and dimension id as a string in the stack's ReplicaArcana; the
     * write-back through setReplicaArcana stores the change on the stack.
     */
    public static void saveTeleportLocation(ItemStack s, Player player) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        arcana.setLoc(player.position());
        arcana.setDim(EffectUtil.getDimension(player.level()).toString());
        Utils.setReplicaArcana(s, arcana);
    }

    /**
     * Returns null instead of an empty Optional when no location has been saved.
     */
    public static Vec3 getTeleportLocation(ItemStack s) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        return arcana.getLoc().isEmpty() ? null : arcana.getLoc().get();
    }

    /**
     * The saved string is parsed back into an Identifier, or null when none was saved.
     */
    public static Identifier getTeleportDimension(ItemStack s) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        return arcana.getDim().isEmpty() ? null : Identifier.parse(arcana.getDim().get());
    }

    public static boolean getFriendlyOnly(ItemStack s) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        return arcana.getFriendly();
    }

    /**
     * Changes on the component are written back to the stack, as in the other setters.
     */
    public static void setFriendlyOnly(ItemStack s, boolean b) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        arcana.setFriendly(b);
        Utils.setReplicaArcana(s, arcana);
    }

    public static Vec3 coverMoveFacing(LivingEntity e) {
        return coverMoveFacing(e, null);
    }

    /**
     * Searches a 30-block cube around e, nearest first, skipping e and the ignored entity. It
     * returns the offset to the first entity whose last attacker is e, that targets e as a Mob, or
     * that is a Player failing isImmuneToSpell for e. When none match it falls back to the offset
     * to the nearest other entity, and null when there are none.
     */
    public static Vec3 coverMoveFacing(LivingEntity e, Entity ignore) {
        int inTroubleRange = 15;
        List<LivingEntity> lst = e.level().getEntitiesOfClass(LivingEntity.class, new AABB(e.getX()-inTroubleRange, e.getY()-inTroubleRange, e.getZ()-inTroubleRange, e.getX()+inTroubleRange, e.getY()+inTroubleRange, e.getZ()+inTroubleRange));
        Collections.sort(lst, getDistanceSorter(e));  // Ensure sorted by distance
        lst.remove(e);
        if(ignore != null)
            lst.remove(ignore);
        Vec3 ret = null;
        for(LivingEntity attacker : lst) {
            if(ret == null)
                ret = attacker.position().subtract(e.position());
            if(attacker.getLastHurtByMob() == e || (attacker instanceof Mob && ((Mob) attacker).getTarget() == e) || (attacker instanceof Player && !ContractArcaneCircleTileEntity.isImmuneToSpell(e.level(), e.getUUID(), attacker)))
                return attacker.position().subtract(e.position());
        }
        return ret;
    }

    /**
     * Orders by distanceTo the given entity, nearest first, mapping the raw difference to -1, 0 or
     * 1 rather than casting it so small fractional gaps keep their sign.
     */
    public static Comparator<LivingEntity> getDistanceSorter(LivingEntity player) {
        return new Comparator<LivingEntity>() {
            @Override
            public int compare(LivingEntity o1, LivingEntity o2) {
                double d = o1.distanceTo(player) - o2.distanceTo(player);
                if(d < 0)
                    return -1;
                else if(d > 0)
                    return 1;
                else
                    return 0;
            }
        };
    }

    /**
     * True when any living entity within a 30-block cube around e has e as its last attacker or,
     * as a Mob, targets e. Unlike coverMoveFacing it ignores players, and e itself is not excluded
     * from the search.
     */
    public static boolean needsHelp(LivingEntity e) {
        int inTroubleRange = 15;
        for(LivingEntity attacker : e.level().getEntitiesOfClass(LivingEntity.class, new AABB(e.getX()-inTroubleRange, e.getY()-inTroubleRange, e.getZ()-inTroubleRange, e.getX()+inTroubleRange, e.getY()+inTroubleRange, e.getZ()+inTroubleRange))) {
            if(attacker.getLastHurtByMob() == e || (attacker instanceof Mob && ((Mob) attacker).getTarget() == e))
                return true;
        }
        return false;
    }

    /**
     * Breaking a block with the item in the main hand toggles the friendly-only flag. The message
     * reports the new state, so a flag that was true yields the "off" message.
     */
    public static void replicaBreakBlock(BreakBlockEvent event) {
        if(!(event.getPlayer().getMainHandItem().getItem() instanceof Replica))
            return;
        MutableComponent message;
        ItemStack s = event.getPlayer().getMainHandItem();
        boolean friendly = getFriendlyOnly(s);
        setFriendlyOnly(s, !friendly);
        if (friendly)
            message =Component.translatable("selvitec.arcana.replica.friendlyoff");
        else
            message =Component.translatable("selvitec.arcana.replica.friendlyon");
        event.getPlayer().sendOverlayMessage(message);
    }

    /**
     * Halves the current velocity on each axis, then subtracts the given vector normalised and
     * scaled by strength. For a grounded entity the vertical part is halved again, raised by
     * strength and capped near 0.4, so with strength 3 a grounded target always gets the 0.4 cap.
     */
    private void boop(Entity entity, float strength, double x, double y, double z) {
        entity.needsSync = true;
        float f = Mth.sqrt((float) (x * x + z * z + y * y));
        Vec3 motion = entity.getDeltaMovement();
        double motionX = motion.x();
        double motionY = motion.y();
        double motionZ = motion.z();

        motionX /= 2.0D;
        motionZ /= 2.0D;
        motionY /= 2.0D;
        motionX -= x / f * strength;
        motionZ -= z / f * strength;
        motionY -= y / f * strength;

        entity.needsSync = true;
        if (entity.onGround()) {
            motionY /= 2.0D;
            motionY += strength;
            if (motionY > 0.4000000059604645D) {
                motionY = 0.4000000059604645D;
            }
        }

        entity.setDeltaMovement(motionX, motionY, motionZ);
    }

    public static void setSelectedSlot(ItemStack s, int i) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        arcana.setSlot(i);
        Utils.setReplicaArcana(s, arcana);
    }

    /**
     * Reads the selected slot index from the component; bigKnockback uses it to pick the shockwave
     * damage type.
     */
    public static int getSelectedSlot(ItemStack s) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        return arcana.getSlot();
    }

    /**
     * Out-of-range indices and a null list both give "EMPTY", which callers treat as an unused
     * slot.
     */
    public static String getDamageTypeForSlot(ItemStack s, int i) {
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        return arcana.getTypes() != null && arcana.getTypes().size() > i ? arcana.getTypes().get(i) : "EMPTY";
    }

    /**
     * Learns a damage type only if its id is not on the banned list and is either in the vanilla
     * registry or resolves in getDamageSource to something other than generic. Ids that resolve to
     * nothing are refused.
     */
    public static void tryAddDamageType(ItemStack s, DamageSource source, LivingEntity e) {
        String type = source.getMsgId();
        // The registry is filled on first use so the containsKey test below sees vanilla ids.
        if(DAMAGE_SOURCE_REGISTRY.isEmpty())
            initVanillaDamageTypes(e.damageSources());
        if(!EffectUtil.inGenericBlacklist(type, MTConfig.REPLICA_BANNED_DAMAGE_TYPES) && (DAMAGE_SOURCE_REGISTRY.containsKey(type) || !getDamageSource(type, e).equals(e.damageSources().generic()))) {
            ReplicaArcana arcana = Utils.getReplicaArcana(s);

            // If the slot is not already loaded, try to add to an open slot
            ArrayList<String> new_types = new ArrayList<String>();
            boolean added = false;
            // Rebuilds the list from six slot reads: filled slots are copied, an id already stored
            // sets added, and the first EMPTY slot takes the new id if it is not yet added. EMPTY
            // entries are dropped, so [fall, EMPTY, EMPTY, ...] learning lava becomes [fall,
            // lava], and with six filled slots the new id is not stored.
            for (int i = 0; i < 6; i++) {
                String slot = getDamageTypeForSlot(s, i);
                if(slot.equals(type))
                    added = true;
                if(slot.equals("EMPTY")) {
                    if (!added) {
                        new_types.add(type);
                        added = true;
                    }
                } else
                    new_types.add(slot);
            }
            arcana.setTypes(new_types);
            Utils.setReplicaArcana(s, arcana);
        }
    }

    /**
     * Hook for incoming damage that hands the entity and source to replicaDamageSource.
     */
    public static void replicaLivingAttack(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        replicaDamageSource(event.getEntity(), source);
    }

    /**
     * When the entity is using this item and the source's message id equals one of its six slots,
     * the damage is set to 0 and true is returned. Other sources are left to normal blocking.
     */
    public static boolean replicaLivingHurt(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();

        if(event.getEntity() != null && event.getEntity().getUseItem().getItem() instanceof Replica)
            for(int i = 0; i < 6; i++) {
                String s = getDamageTypeForSlot(event.getEntity().getUseItem(), i);
                if (s.equals(source.getMsgId())) {
                    event.setAmount(0);
                    return true;
                }
            }

        return false;
    }



    public static void replicaDamageSource(LivingEntity entity, DamageSource source) {
        // Blocking with this item on the server learns the source's type and costs one point of
        // durability on the hand in use.
        if(!entity.level().isClientSide() && entity.isBlocking() && entity.getUseItem().getItem() instanceof Replica) {
            tryAddDamageType(entity.getUseItem(), source, entity);
            entity.getUseItem().hurtAndBreak(1, entity, entity.getUsedItemHand());
        }
        if(!MTConfig.REPLICA_DISABLED) {
            boolean blocking = entity.isBlocking();
            boolean hasShield = entity.getUseItem().getItem() instanceof ShieldItem;
            // The rest applies only when REPLICA_DISABLED is false and a server player blocks with
            // any ShieldItem; it handles turning a strengthened vanilla shield into this item.
            boolean isPlayer = entity instanceof ServerPlayer;
            if (blocking && hasShield && isPlayer) {
                ServerPlayer e = (ServerPlayer) entity;
                IArcana arcana = Utils.getPlayerArcana(e);
                if (arcana != null) {
                    // The four conditions: damage exchange uses above 90% of the cap, death
                    // collection uses at least min(100, DEATH_COLLECTION_MAX), the immunity
                    // exchange effect present, and armor value above 15. With a cap of 200, 181
                    // uses passes and 180 does not.
                    boolean damageExchange = arcana.getDamageExchangeUses() > 0.9 * MTConfig.DAMAGE_EXCHANGE_CAP;
                    boolean deathCollection = arcana.getDeathCollectionUsesLeft() >= Math.min(100, MTConfig.DEATH_COLLECTION_MAX);
                    boolean immunityExchange = EffectUtil.hasBuff(e, ModEffects.IMMUNITY_EXCHANGE.getDelegate());
                    boolean armor = e.getArmorValue() > 15;

                    boolean mainHand = e.getMainHandItem().getItem() == Items.SHIELD;
                    boolean strengthenedMain = StrengtheningSpellEffect.getStrengthened(e.getMainHandItem()) > 0;
                    boolean offHand = e.getOffhandItem().getItem() == Items.SHIELD && StrengtheningSpellEffect.getStrengthened(e.getOffhandItem()) > 0;

                    // A strengthened shield in the off hand only yields the wrong-hand hint.
                    // Otherwise, when three or four conditions hold and the main hand has an
                    // unstrengthened vanilla shield, the player is told to strengthen it.
                    if (offHand) {
                        PlayerHelp.sendHelpMessage(e, PlayerHelp.Message.REPLICA_WRONG_HAND);
                    } else {
                        int count = 0;
                        boolean[] conditions = {damageExchange, deathCollection, immunityExchange, armor};
                        for (int i = 0; i < conditions.length; i++) {
                            if (conditions[i]) count++;
                        }
                        if (count >= 3 && mainHand && !strengthenedMain) {
                            PlayerHelp.sendHelpMessage(e, PlayerHelp.Message.REPLICA_NOT_STRENGTHENED);
                        }
                    }
                    // The nested checks run in a fixed order and send the hint for the first
                    // failing condition, so a player sees one missing requirement at a time.
                    if (strengthenedMain && mainHand) {
                        if (damageExchange) {
                            if (deathCollection) {
                                if (immunityExchange) {
                                    if (armor) {
                                        // The held stack is removed from the selected slot and a
                                        // new item put there, marked unbreakable when configured.
                                        // If the inventory refuses it, it is dropped on the server
                                        // side. The advancement trigger fires in both cases.
                                        e.getInventory().removeItemNoUpdate(e.getInventory().getSelectedSlot());
                                        ItemStack change = new ItemStack(ModItems.replica.get());
                                        if(MTConfig.REPLICA_IS_UNBREAKABLE)
                                            change.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
                                        if (!e.getInventory().add(e.getInventory().getSelectedSlot(), change))
                                            e.drop(change, false, Prediction.SERVER_ONLY);
                                        ModTriggers.REPLICA.get().trigger(e);
                                    } else
                                        PlayerHelp.sendHelpMessage(e, PlayerHelp.Message.REPLICA_NOT_ENOUGH_ARMOR);
                                } else
                                    PlayerHelp.sendHelpMessage(e, PlayerHelp.Message.REPLICA_NO_IMMUNITY_EXCHANGE);
                            } else
                                PlayerHelp.sendHelpMessage(e, PlayerHelp.Message.REPLICA_NOT_ENOUGH_SOULS);
                        } else
                            PlayerHelp.sendHelpMessage(e, PlayerHelp.Message.REPLICA_NOT_ENOUGH_DAMAGE_ABSORPTION);
                    }
                }
            }
        }
    }

    /**
     * Resets the stored list to six "EMPTY" entries, which tryAddDamageType treats as open slots.
     */
    public static void clearDamageTypes(ItemStack s) {
        ArrayList<String> newlist = new ArrayList<>();
        for(int i = 0; i < 6; i++)
            newlist.add("EMPTY");
        ReplicaArcana arcana = Utils.getReplicaArcana(s);
        arcana.setTypes(newlist);
        Utils.setReplicaArcana(s, arcana);
    }

    /**
     * Registers a fixed set of vanilla sources that need no attacker, keyed by message id via
     * addToRegistry.
     */
    public static void initVanillaDamageTypes(DamageSources srcs) {
        addToRegistry(srcs.inFire(),srcs.lightningBolt(),srcs. onFire(), srcs.lava(), srcs.hotFloor(), srcs. inWall(),srcs. cramming(),srcs. drown(),srcs. starve(),srcs. cactus(),srcs. fall(),srcs. flyIntoWall(),srcs. fellOutOfWorld(),srcs. generic(),srcs. magic(),srcs. wither(),srcs. dragonBreath(),srcs. dryOut(),srcs. sweetBerryBush());
    }
    public static void addToRegistry(DamageSource... src) {
        for(int i = 0; i < src.length; i++)
            DAMAGE_SOURCE_REGISTRY.put(src[i].getMsgId(), src[i]);
    }
    /**
     * Resolves a message id to a DamageSource, defaulting to generic. The vanilla registry is
     * refilled on every call; unknown ids fall through to sources bound to e, built fresh each
     * call.
     */
    public static DamageSource getDamageSource(String key, LivingEntity e) {
        DamageSource ret = e.damageSources().generic();
        DamageSources srcs = e.damageSources();
        initVanillaDamageTypes(e.damageSources());
        if(DAMAGE_SOURCE_REGISTRY.containsKey(key))
            ret = DAMAGE_SOURCE_REGISTRY.get(key);
        else {
            // Entity-bound damage sources are built on demand and matched by message id
            DamageSource BEE_STING = srcs.sting(e);
            DamageSource MOB = srcs.mobAttack(e);
            DamageSource INDIRECT = srcs.noAggroMobAttack(e);
            DamageSource ARROW = srcs.arrow(new Arrow(EntityTypes.ARROW, e.level()), e);
            DamageSource EXPLOSION = srcs.explosion(e, null);
            DamageSource THORNS = srcs.thorns(e);
            DamageSource WITHER_SKULL = srcs.witherSkull(new WitherSkull(EntityTypes.WITHER_SKULL, e.level()), e);
            DamageSource TRIDENT = srcs.trident(e, e);
            DamageSource FIREWORK = srcs.fireworks(new FireworkRocketEntity(e.level(), new ItemStack(Items.FIREWORK_ROCKET), e), e);
            DamageSource THROWN = srcs.thrown(e, e);

            HashMap<String, DamageSource> map = new HashMap<String, DamageSource>();

            map.put(BEE_STING.getMsgId(), BEE_STING);
            map.put(MOB.getMsgId(), MOB);
            map.put(INDIRECT.getMsgId(), INDIRECT);
            map.put(ARROW.getMsgId(), ARROW);
            map.put(EXPLOSION.getMsgId(), EXPLOSION);
            map.put(THORNS.getMsgId(), THORNS);
            map.put(WITHER_SKULL.getMsgId(), WITHER_SKULL);
            map.put(TRIDENT.getMsgId(), TRIDENT);
            map.put(FIREWORK.getMsgId(), FIREWORK);
            map.put(THROWN.getMsgId(), THROWN);

            if(map.containsKey(key))
                ret = map.get(key);
        }
        return ret;
    }


    /**
     * Shrinks an explosion's effect near players using this item. It finds the bounds of all
     * affected blocks and entity block positions and grows them by 14 blocks per side. Any player
     * inside the grown box using the item removes each block and entity that lies in that player's
     * protective sphere. The whole step is skipped when the explosion touches nothing, which also
     * keeps the infinite starting bounds out of the box.
     */
    public static void replicaExplosionProtection(ExplosionEvent.Detonate event) {
        List<BlockPos> lst = event.getAffectedBlocks();
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        if(lst.size() > 0 || event.getAffectedEntities().size() > 0) {
            for(BlockPos p : lst) {
                if(p.getX() < minX)
                    minX = p.getX();
                if(p.getY() < minY)
                    minY = p.getY();
                if(p.getZ() < minZ)
                    minZ = p.getZ();
                if(p.getX() > maxX)
                    maxX = p.getX();
                if(p.getY() > maxY)
                    maxY = p.getY();
                if(p.getZ() > maxZ)
                    maxZ = p.getZ();
            }
            for (Entity e : event.getAffectedEntities()) {
                BlockPos p = e.blockPosition();
                if(p.getX() < minX)
                    minX = p.getX();
                if(p.getY() < minY)
                    minY = p.getY();
                if(p.getZ() < minZ)
                    minZ = p.getZ();
                if(p.getX() > maxX)
                    maxX = p.getX();
                if(p.getY() > maxY)
                    maxY = p.getY();
                if(p.getZ() > maxZ)
                    maxZ = p.getZ();
            }
            minX -= 14;
            minY -= 14;
            minZ -= 14;
            maxX += 14;
            maxY += 14;
            maxZ += 14;
            ChunkPos pos1 = ChunkPos.containing(new BlockPos((int)minX, (int)minY, (int)minZ));
            ChunkPos pos2 = ChunkPos.containing(new BlockPos((int)maxX, (int)maxY, (int)maxZ));
            AABB aabb = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
            List<Player> entities = event.getLevel().getEntitiesOfClass(Player.class, aabb);
            if(entities.size() > 0) {
                // Each block is tested at its centre, offset by 0.5 on each axis, against every
                // such player. The first hit removes the block through the iterator, so the
                // event's own list is changed in place.
                Iterator<BlockPos> iter = lst.iterator();
                while(iter.hasNext()) {
                    boolean remove = false;
                    BlockPos p = iter.next();
                    for(Player entity : entities)
                        if(entity.getUseItem().getItem() instanceof Replica) {
                            Vec3 vec1 = EffectUtil.fromBlockPos(p).add(0.5, 0.5, 0.5);
                            if(isPointInRadiusOfCircle(entity, vec1)) {
                                remove = true;
                                break;
                            }
                        }
                    if(remove)
                        iter.remove();
                }
                Iterator<Entity> affected = event.getAffectedEntities().iterator();
                while(affected.hasNext()) {
                    boolean remove = false;
                    Entity a = affected.next();
                    // An entity is protected if either its feet or the top of its bounding box
                    // lies inside a sphere.
                    Vec3 p = a.position();
                    Vec3 p2 = a.position().add(0, a.getBbHeight(), 0);
                    for(Player entity : entities)
                        if(entity.getUseItem().getItem() instanceof Replica && (isPointInRadiusOfCircle(entity, p) || isPointInRadiusOfCircle(entity, p2))) {
                            remove = true;
                            break;
                        }
                    if(remove)
                        affected.remove();
                }
            }
        }
    }


    /**
     * Strict less-than, so a point exactly 3.8 from the centre is not protected.
     */
    public static boolean isPointInRadiusOfCircle(Player player, Vec3 pos) {
        Vec3 sphereMid = getSphereMid(player);
        double distance = pos.distanceTo(sphereMid);
        return distance < getSphereMidRadius();
    }

    /**
     * The centre lies 3.3 blocks (radius minus 0.5) opposite the player's look direction. Looking
     * along +X from x=0, the sphere spans x from -7.1 to 0.5, covering the area behind the player
     * and half a block in front.
     */
    public static Vec3 getSphereMid(Player player) {
        return player.position().subtract(player.getLookAngle().normalize().scale((getSphereMidRadius() - 0.5)));
    }

    public static float getSphereMidRadius() {
        return 3.8f;
    }

    /**
     * Uses the configured durability, matching the value given to the item properties in the
     * constructor.
     */
    @Override
    public int getMaxDamage(ItemStack stack) {
        return MTConfig.REPLICA_DURABILITY;
    }

    /**
     * Reports shield_block as supported for any stack and defers every other ability to ItemBase.
     */
    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility toolAction) {
        return toolAction == REPLICA_SHIELD_BLOCK ? true : super.canPerformAction(stack, toolAction);
    }
}
