package com.selvitec.arcana.util;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.capabilities.ModCapabilities;
import com.selvitec.arcana.containers.ScrollCaseItemAccessItemHandler;
import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.chunks.IChunkArcana;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.ISettingsArcana;
import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.datacomponents.CopyComponent;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.datacomponents.fog.FogProjectorEnchant;
import com.selvitec.arcana.datacomponents.itemcolor.ColorArcana;
import com.selvitec.arcana.datacomponents.lance.LanceArcana;
import com.selvitec.arcana.datacomponents.modearcana.ModeArcana;
import com.selvitec.arcana.datacomponents.pactbreaker.PactbreakerArcana;
import com.selvitec.arcana.datacomponents.projectorenchant.ProjectorEnchant;
import com.selvitec.arcana.datacomponents.replica.ReplicaArcana;
import com.selvitec.arcana.datacomponents.scroll_case.ScrollCaseData;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.datacomponents.stackholder.StackHolderArcana;
import com.selvitec.arcana.datacomponents.strengthening.StrengtheningArcana;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.datacomponents.venom.VenomArcana;
import com.selvitec.arcana.fluids.ModFluids;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.capabilities.Capabilities;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.platform.transfer.transaction.Transaction;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers: the mod's attachments and item components, registry names, inventories,
 * entity selection along the player's view, colours and small maths.
 */
public final class Utils {

    /**
     * Enough primes for one per Heaven's Cup effect; ChaliceOfDawnSpellScroll factors the hull
     * sizes over them.
     */
    public static final int[] primes = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71};

    /** What a look-selection is for; each decides which entities may be picked. */
    public enum ARCANA_SELECTION {
        FOGVEIL_FOG, INSIGHT, SCROLL_BINDING_VOW, SCROLL_DAMAGE_REPLICATION, SCROLL_IMMUNITY_EXCHANGE,
        SCROLL_INNER_REALM, SCROLL_POSSESS_ENTITY, SCROLL_PROJECTION, SCROLL_RETRIBUTION, SELECTIVE_DISPLACEMENT,
        WEAPON, WEAPON_NO_NEAR
    }

    /** An entity closer than this (in blocks) can only be picked when near picks are allowed. */
    private static final double NEAR_DISTANCE = 2.0;
    /** How far off the crosshair (in degrees) an entity may be and still be picked. */
    private static final double CURSOR_ANGLE = 10.0;

    /** Tasks waiting for the start of the next server tick. */
    private static final Queue<Runnable> SCHEDULED = new ConcurrentLinkedQueue<>();

    private Utils() {
    }

    // ---- attachments and world data ----

    public static IArcana getPlayerArcana(Player player) {
        return Attachments.get(player, DataAttachments.PLAYER_ATTACHMENTS);
    }

    public static ILivingArcana getLivingArcana(LivingEntity entity) {
        return Attachments.get(entity, DataAttachments.LIVING_ATTACHMENTS);
    }

    public static ISettingsArcana getSettingsArcana(Player player) {
        return Attachments.get(player, DataAttachments.SETTINGS_ATTACHMENTS);
    }

    public static IChunkArcana getChunkArcana(LevelChunk chunk) {
        return Attachments.get(chunk, DataAttachments.CHUNK_ATTACHMENTS);
    }

    /** The world data, kept with the overworld; null on a client, which has none. */
    public static ArcanaSavedData getWorldArcana(Level level) {
        if (level.getServer() == null) {
            return null;
        }
        return level.getServer().overworld().getDataStorage().computeIfAbsent(ArcanaSavedData.TYPE);
    }

    // ---- item components ----

    /** The stack's value of the component, or {@code fallback} when it has none. */
    public static <T> T getDefaultArcana(ItemStack stack, DeferredHolder<DataComponentType<?>, DataComponentType<T>> component, T fallback) {
        return stack.getOrDefault(component.get(), fallback);
    }

    /**
     * A copy of the stack's value, or a fresh default: component values are shared between
     * stacks, so callers change a copy and store it back with the setter.
     */
    private static <T extends CopyComponent<T>> T copyOf(ItemStack stack, DeferredHolder<DataComponentType<?>, DataComponentType<T>> component,
            Supplier<T> fresh) {
        T value = stack.get(component.get());
        return value == null ? fresh.get() : value.copy();
    }

    public static SwordArcana getSwordArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.SWORD_COMPONENT, SwordArcana::new);
    }

    public static void setSwordArcana(ItemStack stack, SwordArcana value) {
        stack.set(DataComponents.SWORD_COMPONENT.get(), value);
    }

    public static LanceArcana getLanceArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.LANCE_COMPONENT, LanceArcana::new);
    }

    public static void setLanceArcana(ItemStack stack, LanceArcana value) {
        stack.set(DataComponents.LANCE_COMPONENT.get(), value);
    }

    public static FictionArcana getFictionArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.FICTION_COMPONENT, FictionArcana::new);
    }

    public static void setFictionArcana(ItemStack stack, FictionArcana value) {
        stack.set(DataComponents.FICTION_COMPONENT.get(), value);
    }

    public static ScrollArcana getScrollArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.SCROLL_COMPONENT, ScrollArcana::new);
    }

    public static void setScrollArcana(ItemStack stack, ScrollArcana value) {
        stack.set(DataComponents.SCROLL_COMPONENT.get(), value);
    }

    public static ScrollCaseData getScrollCaseData(ItemStack stack) {
        return copyOf(stack, DataComponents.SCROLL_CASE_COMPONENT, ScrollCaseData::new);
    }

    public static void setScrollCaseData(ItemStack stack, ScrollCaseData value) {
        stack.set(DataComponents.SCROLL_CASE_COMPONENT.get(), value);
    }

    public static StackHolderArcana getStackHolderArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.STACK_HOLDERS_COMPONENT, StackHolderArcana::new);
    }

    public static void setStackHolderArcana(ItemStack stack, StackHolderArcana value) {
        stack.set(DataComponents.STACK_HOLDERS_COMPONENT.get(), value);
    }

    public static boolean hasStrengtheningArcana(ItemStack stack) {
        return stack.has(DataComponents.STRENGTHENING_COMPONENT.get());
    }

    public static StrengtheningArcana getStrengtheningArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.STRENGTHENING_COMPONENT, StrengtheningArcana::new);
    }

    public static void setStrengtheningArcana(ItemStack stack, StrengtheningArcana value) {
        stack.set(DataComponents.STRENGTHENING_COMPONENT.get(), value);
    }

    public static ReplicaArcana getReplicaArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.REPLICA_COMPONENT, ReplicaArcana::new);
    }

    public static void setReplicaArcana(ItemStack stack, ReplicaArcana value) {
        stack.set(DataComponents.REPLICA_COMPONENT.get(), value);
    }

    public static VenomArcana getVenomArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.VENOM_COMPONENT, VenomArcana::new);
    }

    public static void setVenomArcana(ItemStack stack, VenomArcana value) {
        stack.set(DataComponents.VENOM_COMPONENT.get(), value);
    }

    public static PactbreakerArcana getPactbreakerArcana(ItemStack stack) {
        return copyOf(stack, DataComponents.PACTBREAKER_COMPONENT, PactbreakerArcana::new);
    }

    public static void setPactbreakerArcana(ItemStack stack, PactbreakerArcana value) {
        stack.set(DataComponents.PACTBREAKER_COMPONENT.get(), value);
    }

    public static boolean hasProjectorEnchant(ItemStack stack) {
        return stack.has(DataComponents.PROJECTOR_ENCHANT_COMPONENT.get());
    }

    public static ProjectorEnchant getProjectorEnchant(ItemStack stack) {
        return copyOf(stack, DataComponents.PROJECTOR_ENCHANT_COMPONENT, ProjectorEnchant::new);
    }

    public static boolean hasFogProjectorEnchant(ItemStack stack) {
        return stack.has(DataComponents.FOG_PROJECTOR_ENCHANT_COMPONENT.get());
    }

    public static FogProjectorEnchant getFogProjectorEnchant(ItemStack stack) {
        return copyOf(stack, DataComponents.FOG_PROJECTOR_ENCHANT_COMPONENT, FogProjectorEnchant::new);
    }

    public static void setFogProjectorEnchant(ItemStack stack, FogProjectorEnchant value) {
        stack.set(DataComponents.FOG_PROJECTOR_ENCHANT_COMPONENT.get(), value);
    }

    /** The item's mode (a bow's firing mode, a matchlock's aim mode); 0 when never switched. */
    public static int getMode(ItemStack stack) {
        ModeArcana mode = stack.get(DataComponents.MODE_COMPONENT.get());
        return mode == null ? 0 : mode.getMode();
    }

    public static void setMode(ItemStack stack, int mode) {
        stack.set(DataComponents.MODE_COMPONENT.get(), new ModeArcana(mode));
    }

    /** The projectile a weapon bow has loaded; empty when none. */
    public static ItemStack getAmmoStack(ItemStack stack) {
        StackHolderArcana holder = stack.get(DataComponents.STACK_HOLDERS_COMPONENT.get());
        return holder == null ? ItemStack.EMPTY : holder.getStack().orElse(ItemStack.EMPTY);
    }

    public static void setAmmoStack(ItemStack stack, ItemStack ammo) {
        setStackHolderArcana(stack, new StackHolderArcana(ammo.isEmpty() ? java.util.Optional.empty() : java.util.Optional.of(ammo.copy())));
    }

    // ---- colours ----

    /** A settings colour channel, 0 to 255, as 0 to 1. */
    public static float colorConvert(Integer channel) {
        return channel / 255.0F;
    }

    /** The first colour pair the stack was tinted with, as six 0-255 channels; null if untinted. */
    public static float[] getColor(ItemStack stack) {
        return getColor(stack, false);
    }

    /** The first or the second colour pair, as six 0-255 channels; null if that pair is unset. */
    public static float[] getColor(ItemStack stack, boolean second) {
        ColorArcana colors = stack.get((second ? DataComponents.SECOND_COLORS_COMPONENT : DataComponents.COLORS_COMPONENT).get());
        if (colors == null || colors.getColors().size() < 2) {
            return null;
        }
        ArcanaColor a = colors.getColors().get(0);
        ArcanaColor b = colors.getColors().get(1);
        return new float[] {a.r, a.g, a.b, b.r, b.g, b.b};
    }

    /** Tints the stack with a primary and a secondary colour, each given as 0-255 channels. */
    public static void color(ItemStack stack, Integer r, Integer g, Integer b, Integer r2, Integer g2, Integer b2) {
        stack.set(DataComponents.COLORS_COMPONENT.get(), colorPair(r, g, b, r2, g2, b2));
    }

    /** Sets the stack's second colour pair, kept apart from its first. */
    public static void secondcolor(ItemStack stack, Integer r, Integer g, Integer b, Integer r2, Integer g2, Integer b2) {
        stack.set(DataComponents.SECOND_COLORS_COMPONENT.get(), colorPair(r, g, b, r2, g2, b2));
    }

    private static ColorArcana colorPair(Integer r, Integer g, Integer b, Integer r2, Integer g2, Integer b2) {
        return new ColorArcana(List.of(new ArcanaColor(r, g, b), new ArcanaColor(r2, g2, b2)));
    }

    // ---- inventories ----

    /** The scroll case's three scroll slots; null for any other item. */
    public static ScrollCaseItemAccessItemHandler getMCInventory(ItemStack stack) {
        return ModCapabilities.SCROLL_CASE.get(stack, null);
    }

    /** The item storage inside a stack (a bundle, a shulker box); null when it has none. */
    public static ResourceHandler<ItemResource> getInventory(ItemStack stack) {
        return Capabilities.Item.getItem(stack);
    }

    /** A player's inventory or a container entity's slots; null for other entities. */
    public static ResourceHandler<ItemResource> getInventory(LivingEntity entity) {
        return Capabilities.Item.getEntity(entity);
    }

    /** The item storage of the block at {@code pos}; null when it has none. */
    public static ResourceHandler<ItemResource> getInventory(Level level, BlockPos pos) {
        return Capabilities.Item.getBlock(level, pos, null);
    }

    /** Takes up to {@code amount} of {@code stack}'s item from one slot; returns how many were taken. */
    public static int extractItem(ResourceHandler<ItemResource> handler, int slot, ItemStack stack, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = handler.extract(slot, ItemResource.of(stack), amount, transaction);
            transaction.commit();
            return extracted;
        }
    }

    /** Swaps what a slot holds, {@code old}, for {@code replacement}, all or nothing. */
    public static void replaceItem(ResourceHandler<ItemResource> handler, int slot, ItemStack old, ItemStack replacement) {
        try (Transaction transaction = Transaction.openRoot()) {
            if (!old.isEmpty() && handler.extract(slot, ItemResource.of(old), old.getCount(), transaction) != old.getCount()) {
                return;
            }
            if (!replacement.isEmpty()
                    && handler.insert(slot, ItemResource.of(replacement), replacement.getCount(), transaction) != replacement.getCount()) {
                return;
            }
            transaction.commit();
        }
    }

    /** Puts the stack in the player's inventory, or at their feet when it is full. */
    public static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** Sends the player's changed held item to their client. */
    public static void updateHeldItem(Player player) {
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    // ---- item kinds ----

    public static boolean isArmor(ItemStack stack) {
        Equippable equippable = stack.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot().isArmor();
    }

    public static boolean isArmor(Item item) {
        return isArmor(new ItemStack(item));
    }

    public static boolean isSword(ItemStack stack) {
        return stack.is(ItemTags.SWORDS);
    }

    public static boolean isTool(ItemStack stack) {
        return stack.has(net.minecraft.core.component.DataComponents.TOOL);
    }

    public static boolean isWeapon(Item item) {
        ItemStack stack = new ItemStack(item);
        return isSword(stack) || stack.has(net.minecraft.core.component.DataComponents.WEAPON);
    }

    // ---- registries ----

    public static String getRegistryName(Block block, Level level) {
        return getRegistryKey(block, level).toString();
    }

    public static String getRegistryName(Item item, Level level) {
        return getRegistryKey(item, level).toString();
    }

    public static String getRegistryName(MobEffect effect, Level level) {
        return BuiltInRegistries.MOB_EFFECT.getKey(effect).toString();
    }

    public static String getRegistryName(Entity entity) {
        return EntityType.getKey(entity.getType()).toString();
    }

    public static Identifier getRegistryKey(Block block, Level level) {
        return BuiltInRegistries.BLOCK.getKey(block);
    }

    public static Identifier getRegistryKey(Item item, Level level) {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    public static Identifier getRegistryKey(Entity entity, Level level) {
        return EntityType.getKey(entity.getType());
    }

    /** The id of a registry holder; null for a holder made directly from a value. */
    public static Identifier holderToKey(Holder<?> holder) {
        return holder.unwrapKey().map(ResourceKey::identifier).orElse(null);
    }

    public static String holderToName(Holder<?> holder) {
        Identifier id = holderToKey(holder);
        return id == null ? null : id.toString();
    }

    /** The block with this id; air when there is none. */
    public static Block getBlockFromRegistryName(String name) {
        Identifier id = Identifier.tryParse(name);
        return id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
    }

    /** The blocks of the tag with this id, written with or without a leading '#'. */
    public static Iterable<Holder<Block>> getBlockTagFromRegistryName(String name) {
        Identifier id = Identifier.tryParse(name.startsWith("#") ? name.substring(1) : name);
        if (id == null) {
            return List.of();
        }
        return BuiltInRegistries.BLOCK.getTagOrEmpty(TagKey.create(Registries.BLOCK, id));
    }

    public static Holder<Enchantment> getEnchant(ResourceKey<Enchantment> key, Level level) {
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    public static boolean damageSourceAny(DamageSource source, ResourceKey<DamageType>... types) {
        for (ResourceKey<DamageType> type : types) {
            if (source.is(type)) {
                return true;
            }
        }
        return false;
    }

    // ---- positions, blocks and scheduling ----

    public static BlockPos toBlockPos(Vec3 pos) {
        return BlockPos.containing(pos);
    }

    public static BlockPos toBlockPos(double x, double y, double z) {
        return BlockPos.containing(x, y, z);
    }

    public static boolean isBlockAir(Level level, BlockPos pos) {
        return level.getBlockState(pos).isAir();
    }

    /** Whether the entity's eyes are in murky water. */
    public static boolean isInMurkyWater(Entity entity) {
        return entity.level().getFluidState(BlockPos.containing(entity.getEyePosition())).getType().isSame(ModFluids.MURKY_STILL.get());
    }

    /** A random source for code written against java.util.Random, seeded from the level's. */
    public static Random getRandom(Level level) {
        return level == null ? new Random() : new Random(level.getRandom().nextLong());
    }

    /**
     * Runs the task at the start of the next server tick, on the server thread, so packet handlers
     * and item code can change the world after the current tick's work is done. On a client it
     * runs at once.
     */
    public static void schedule(Level level, Runnable task) {
        if (level.isClientSide()) {
            task.run();
        } else {
            SCHEDULED.add(task);
        }
    }

    /** Runs every task scheduled so far; the server handler calls it as each tick starts. */
    public static void runScheduled() {
        for (int n = SCHEDULED.size(); n > 0; n--) {
            Runnable task = SCHEDULED.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
    }

    /** Positions of the loaded block entities within {@code range} of the player that match. */
    public static ArrayList<BlockPos> findTilesInRange(Player player, int range, Predicate<BlockEntity> predicate) {
        ArrayList<BlockPos> found = new ArrayList<>();
        Level level = player.level();
        BlockPos center = player.blockPosition();
        for (int cx = (center.getX() - range) >> 4; cx <= (center.getX() + range) >> 4; cx++) {
            for (int cz = (center.getZ() - range) >> 4; cz <= (center.getZ() + range) >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be.getBlockPos().distSqr(center) <= (double) range * range && predicate.test(be)) {
                        found.add(be.getBlockPos());
                    }
                }
            }
        }
        return found;
    }

    // ---- picking entities along the view ----

    /** The block or entity the player looks at, up to {@code range} blocks away. */
    public static HitResult rayTraceEyes(Player player, int range) {
        return player.pick(range, 1.0F, false);
    }

    /** Whether the entity may be picked for this purpose by this player. */
    public static boolean getPredicate(ARCANA_SELECTION selection, Entity candidate, Player player) {
        if (candidate == player || !candidate.isAlive() || candidate.isSpectator()) {
            return false;
        }
        // Selective displacement swaps anything; every other purpose acts on living things.
        return selection == ARCANA_SELECTION.SELECTIVE_DISPLACEMENT || candidate instanceof LivingEntity;
    }

    /** Whether the entity may be picked for any of these purposes. */
    public static boolean getPredicate(Set<ARCANA_SELECTION> selections, Entity candidate, Player player) {
        for (ARCANA_SELECTION selection : selections) {
            if (getPredicate(selection, candidate, player)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an entity right beside the player may be picked. */
    public static boolean nearAllowed(ARCANA_SELECTION selection) {
        return selection != ARCANA_SELECTION.WEAPON_NO_NEAR;
    }

    /** Near picks are allowed only if every purpose allows them. */
    public static boolean nearAllowed(Set<ARCANA_SELECTION> selections) {
        for (ARCANA_SELECTION selection : selections) {
            if (!nearAllowed(selection)) {
                return false;
            }
        }
        return true;
    }

    /** The matching entity closest to the crosshair, within {@code range} and in sight; null if none. */
    public static Entity selectEntityNearCursor(Player player, int range, Level level, Predicate<Entity> predicate, boolean nearAllowed) {
        ArrayList<Entity> found = selectEntitiesNearCursor(1, player, range, CURSOR_ANGLE, level, predicate, nearAllowed);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Up to {@code max} matching entities within {@code distance} blocks and {@code angle} degrees of
     * the player's view, nearest to the crosshair first. An entity the view ray passes through
     * counts as on the crosshair.
     */
    public static ArrayList<Entity> selectEntitiesNearCursor(int max, Player player, double distance, double angle, Level level,
            Predicate<Entity> predicate, boolean nearAllowed) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(distance));
        List<Entity> candidates = level.getEntities(player, player.getBoundingBox().inflate(distance),
                e -> predicate.test(e) && e.distanceTo(player) <= distance && (nearAllowed || e.distanceTo(player) >= NEAR_DISTANCE));
        record Pick(Entity entity, double off) {
        }
        List<Pick> picks = new ArrayList<>();
        for (Entity e : candidates) {
            Vec3 center = e.getBoundingBox().getCenter();
            double off = e.getBoundingBox().inflate(0.3).clip(eye, end).isPresent() ? 0.0
                    : Math.toDegrees(Math.acos(Mth.clamp(look.dot(center.subtract(eye).normalize()), -1.0, 1.0)));
            if (off <= angle && player.hasLineOfSight(e)) {
                picks.add(new Pick(e, off));
            }
        }
        picks.sort(Comparator.comparingDouble(Pick::off));
        ArrayList<Entity> picked = new ArrayList<>();
        for (int i = 0; i < Math.min(max, picks.size()); i++) {
            picked.add(picks.get(i).entity());
        }
        return picked;
    }

    /** Whether the segment from {@code l1} to {@code l2} meets the box from {@code min} to {@code max}. */
    public static boolean CheckLineBox(Vec3 min, Vec3 max, Vec3 l1, Vec3 l2) {
        AABB box = new AABB(min, max);
        return box.contains(l1) || box.clip(l1, l2).isPresent();
    }

    // ---- small maths ----

    /** The yaw between two ticks, turning the short way round. */
    public static float yawPartial(float previous, float current, float partialTick) {
        return previous + Mth.wrapDegrees(current - previous) * partialTick;
    }

    /** Whether turning from {@code from} towards {@code to} is shorter with increasing angles. */
    public static boolean yawUp(float from, float to) {
        return Mth.wrapDegrees(to - from) > 0;
    }

    /** {@code value} modulo {@code modulus}, never negative. */
    public static float mod(float value, int modulus) {
        return ((value % modulus) + modulus) % modulus;
    }

    /** The value {@code step} steps of {@code steps} along the way from {@code from} to {@code to}. */
    public static float avgStep(float from, float to, int steps, int step) {
        return from + (to - from) * step / steps;
    }

    /** The rows rotated {@code shift} places towards the front. */
    public static float[][] permute(float[][] rows, int shift) {
        float[][] out = new float[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = rows[(i + shift) % rows.length];
        }
        return out;
    }

    /** The unit direction of a view with this pitch and yaw, in degrees. */
    public static Vec3 vecFromPitchYaw(float pitch, float yaw) {
        float p = pitch * Mth.DEG_TO_RAD;
        float y = -yaw * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(p);
        return new Vec3(Mth.sin(y) * cosPitch, -Mth.sin(p), Mth.cos(y) * cosPitch);
    }

    // ---- buffers and logging ----

    public static List<Integer> readIntListFromBuffer(ByteBuf buf) {
        int size = buf.readInt();
        List<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.readInt());
        }
        return list;
    }

    public static void writeIntListToBuffer(ByteBuf buf, List<Integer> list) {
        buf.writeInt(list.size());
        for (int value : list) {
            buf.writeInt(value);
        }
    }

    public static void err(Object message) {
        SelvitecArcanaMod.logger.error(String.valueOf(message));
    }
}
