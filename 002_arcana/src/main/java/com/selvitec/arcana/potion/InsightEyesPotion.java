/*
 * Each server tick for a player with the insight effect, the closer of an entity near the cursor
 * and a looked-at block is chosen as the target, and that target's inventory, active effects and
 * main-hand item are sent to the player as NBT in an InsightPacket. hadTargets remembers players
 * who were last sent a target, so a single clearing packet follows once nothing qualifies. The
 * write methods store entries under numbered keys such as "index0" or "effect0" and skip empties.
 * The read methods walk those keys from zero until one is missing, so the numbering must stay
 * gapless.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.networking.InsightPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class InsightEyesPotion extends EyesPotion {

    /**
     * Keyed by the Player object; an entry is added when a target packet is sent and removed when
     * the clearing packet goes out.
     */
    public static Map<Player, Boolean> hadTargets = new HashMap<>();

    protected InsightEyesPotion() {
        super(ModEffects.getColorNumber(204, 204, 140));
    }

    /**
     * Work happens only server-side with the effect active; every path that sends a target returns
     * early, and any other path falls through to the clearing check.
     */
    public static void insightEyesPlayerTick(Player player) {
        ResourceHandler<ItemResource> inventory;
        if(!player.level().isClientSide() && EffectUtil.hasBuff(player, ModEffects.INSIGHT.getDelegate())) {
            Entity e = Utils.selectEntityNearCursor(player, MTConfig.GLOBAL_LOOK_RANGE, player.level(), (a)-> Utils.getPredicate(Utils.ARCANA_SELECTION.INSIGHT,  a, player), Utils.nearAllowed(Utils.ARCANA_SELECTION.INSIGHT));
            HitResult result = Utils.rayTraceEyes(player, MTConfig.GLOBAL_LOOK_RANGE);
            if(e != null && result instanceof BlockHitResult) {
                // keep whichever target is closer; a non-living entity loses to the block
                double d1 = player.position().distanceToSqr(e.position());
                double d2 = player.position().distanceToSqr(EffectUtil.fromBlockPos(((BlockHitResult)result).getBlockPos()));
                // Distances are squared, e.g. entity 3 away (9) and block 4 away (16): 9 > 16 is
                // false, so the block result is dropped and the entity kept; on an exact tie a
                // living entity wins.
                if(!(d1 > d2) && e instanceof LivingEntity) {
                    result = null;
                } else {
                    e = null;
                }
            }
            if(e != null && e instanceof LivingEntity) {
                inventory = Utils.getInventory((LivingEntity)e);
                ItemStack s = ((LivingEntity)e).getMainHandItem();
                // indexmain counts only non-empty slots, matching the compacted key numbering of
                // writeInventory, and stays -1 if nothing matches or there is no inventory; with
                // several matching slots the last one wins.
                int indexmain = -1;
                int r = 0;
                if(inventory != null) {
                    for (int z = 0; z < inventory.size(); z++) {
                        if (!inventory.getResource(z).isEmpty()) {
                            if (inventory.getResource(z).test((c) -> ItemStack.isSameItemSameComponents(s, c))) {
                                indexmain = r;
                            }
                            r++;
                        }
                    }
                }
                    // The first flag is true for any sent target and false in the clearing packet,
                    // the second is true only for block targets, and the entity id and indexmain
                    // are -1 for blocks.
                    PacketHandler.sendTo((ServerPlayer) player, new InsightPacket(writeInventory(inventory, player.level()), writeEffects(((LivingEntity) e).getActiveEffects(), player.level()), writeItem(s, player.level()), true, false, e.getId(), indexmain));
                    hadTargets.put(player, true);
                    return;

            } else if(result instanceof BlockHitResult) {
                BlockPos pos = ((BlockHitResult)result).getBlockPos();
                // A looked-at block without an inventory sends nothing here and falls through to
                // the clearing check.
                inventory = Utils.getInventory(player.level(), pos);
                if(inventory != null) {
                    PacketHandler.sendTo((ServerPlayer) player, new InsightPacket(writeInventory(inventory, player.level()), writeEffects(null, player.level()), writeItem(ItemStack.EMPTY, player.level()), true, true, -1, -1));
                    hadTargets.put(player, true);
                    return;
                }
            }
        }
        // Reached when the effect is absent, no target qualifies, or the block has no inventory;
        // the clearing packet is sent once, then the entry is removed so later ticks stay silent.
        if(hadTargets.containsKey(player) && hadTargets.get(player)) {
            hadTargets.remove(player);
            PacketHandler.sendTo((ServerPlayer)player, new InsightPacket(writeInventory(null, player.level()), writeEffects(null, player.level()), writeItem(ItemStack.EMPTY, player.level()), false, false, -1, -1));
        }

    }

    /**
     * A null inventory yields an empty tag, and only the first 54 slots are read; e.g. slots [3
     * stone, empty, 1 dirt] become index0 = 3 stone and index1 = 1 dirt, with counts taken from
     * the handler's amount.
     */
    public static CompoundTag writeInventory(ResourceHandler<ItemResource> inventory, Level level) {
        CompoundTag list = new CompoundTag();
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        int m = 0;
        if(inventory != null) {
            for (int i = 0; i < Math.min(54, inventory.size()); i++) {
                ItemResource resource = inventory.getResource(i);
                if (!resource.isEmpty()) {
                    ItemStack stack = new ItemStack(resource.typeHolder(), inventory.getAmountAsInt(i), resource.getComponentsPatch());
                    list.store("index" + m++, ItemStack.CODEC, ops, stack);
                }
            }
        }
        return list;
    }

    /**
     * i advances even when an entry fails to decode or decodes empty, so such entries are dropped
     * without ending the loop; the first missing key stops it.
     */
    public static ArrayList<ItemStack> readInventory(CompoundTag nbt, Level level) {
        ArrayList<ItemStack> lst = new ArrayList<>();
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        int i = 0;
        while(nbt.contains("index" + i)) {
            Optional<ItemStack> stack = nbt.read("index" + (i++), ItemStack.CODEC, ops);
            stack.filter((s) -> !s.isEmpty()).ifPresent(lst::add);
        }
        return lst;
    }

    /**
     * A null or empty stack gives an empty tag, which readItem turns back into ItemStack.EMPTY.
     */
    public static CompoundTag writeItem(ItemStack stack, Level level) {
        CompoundTag tag = new CompoundTag();
        if(stack != null && !stack.isEmpty()) {
            RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            tag.store("stack", ItemStack.CODEC, ops, stack);
        }
        return tag;
    }

    public static ItemStack readItem(CompoundTag nbt, Level level) {
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        // A missing or undecodable "stack" entry yields ItemStack.EMPTY instead of null.
        return nbt.read("stack", ItemStack.CODEC, ops).orElse(ItemStack.EMPTY);
    }

    /**
     * The collection is copied into a list for indexed access; effects with zero or negative
     * duration are skipped, and a null collection yields an empty tag.
     */
    public static CompoundTag writeEffects(Collection<MobEffectInstance> es, Level level) {
        CompoundTag ret = new CompoundTag();
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        if(es != null) {
            ArrayList<MobEffectInstance> effects = new ArrayList<>(es);
            int m = 0;
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).getDuration() > 0) {
                    ret.store("effect" + m++, MobEffectInstance.CODEC, ops, effects.get(i));
                }
            }
        }
        return ret;
    }

    public static ArrayList<MobEffectInstance> readEffects(CompoundTag nbt, Level level) {
        ArrayList<MobEffectInstance> lst = new ArrayList<>();
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        int i = 0;
        // Entries that fail to decode are skipped, but i still advances so reading continues to
        // the next key.
        while(nbt.contains("effect" + i)) {
            nbt.read("effect" + (i++), MobEffectInstance.CODEC, ops).ifPresent(lst::add);
        }
        return lst;
    }


}
