package com.selvitec.arcana.item.matchlock;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.selectedtarget.SelectedTargetArcana;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.arcane_circle.GunEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.ModeItem;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;
import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The thunderline matchlock. Drawn (held in use) it works in one of four modes, switched by using
 * it while sneaking:
 * <ul>
 * <li>BEAMS (0): the client marks up to eight creatures near the cursor; each gets a beam
 * (MatchlockBeamCreatePacket CREATE_BEAM) that the fire key sends flying (FIRE_BEAM).</li>
 * <li>LOCKED (1): right click locks one target (MatchlockSetTargetPacket); floating guns appear
 * around the user and the fire key (FIRE_GUN) makes them all shoot at it.</li>
 * <li>BARRAGE (2): as LOCKED, but the guns keep shooting at the target on their own.</li>
 * <li>VOLLEY (3): no target; the guns shoot along the user's look, tilted by the gun pitch the
 * gunUp/gunDown keys set (RAISE_ANGLE / LOWER_ANGLE).</li>
 * </ul>
 * Every shot costs mana ({@link #doShotMana}). Letting go of the matchlock dismisses the guns and
 * forgets the target.
 */
public class Matchlock extends ItemBase implements ModeItem {

    public enum Mode { BEAMS, LOCKED, BARRAGE, VOLLEY }

    /** Mana one shot costs. */
    public static final int SHOT_MANA_COST = 2;
    /** Guns raised in the gun modes. */
    public static final int GUN_COUNT = 6;
    /** Ticks between the BARRAGE mode's volleys. */
    public static final int BARRAGE_INTERVAL = 30;
    /** A locked target closer than this is too close for the guns to shoot at. */
    public static final double MIN_TARGET_DISTANCE = 3.0;

    /** Per user: the guns, the locked target and whether a volley was asked for. */
    public static final Map<UUID, MatchlockUserStorage> player_storage = new ConcurrentHashMap<>();

    public Matchlock() {
        super(new Item.Properties().stacksTo(1));
    }

    public static MatchlockUserStorage getStorage(Player player) {
        return player_storage.computeIfAbsent(player.getUUID(), u -> new MatchlockUserStorage());
    }

    /** The entity id the stack has locked on, or -1 when none (values of 0 or less mean none). */
    public static int getSelectedTarget(ItemStack stack) {
        SelectedTargetArcana target = stack.get(DataComponents.SELECTED_TARGET_COMPONENT.get());
        return target == null ? -1 : target.getTargetId();
    }

    public static void setSelectedTarget(ItemStack stack, int id) {
        stack.set(DataComponents.SELECTED_TARGET_COMPONENT.get(), new SelectedTargetArcana(id));
    }

    /**
     * The user's matchlock colours as six 0-1 channels (primary rgb, then secondary rgb). An odd
     * {@code variant} swaps the two, for beams that should stand out from the guns.
     */
    public static float[] getColor(Player player, int variant) {
        List<Integer> settings = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.MATCHLOCK);
        float[] colors = new float[6];
        for (int i = 0; i < 6; i++) {
            colors[i] = Utils.colorConvert(settings.get(i));
        }
        if (variant % 2 != 0) {
            return new float[] {colors[3], colors[4], colors[5], colors[0], colors[1], colors[2]};
        }
        return colors;
    }

    /** Pays for one shot; true when the whole cost was paid (creative players always can). */
    public static boolean doShotMana(Player player) {
        if (player.getAbilities().instabuild) {
            return true;
        }
        return PlayerManaManager.drainMana(player, SHOT_MANA_COST, false, false) == SHOT_MANA_COST;
    }

    /**
     * Where gun {@code slot} of {@code slots} hovers: on an arc behind the user's shoulders,
     * alternating a little higher and lower.
     */
    public static Vec3 gunPosition(Player player, int slot, int slots) {
        double spread = 150.0;
        double angle = slots <= 1 ? 0 : -spread / 2 + spread * slot / (slots - 1);
        Vec3 behind = Vec3.directionFromRotation(0, player.getYRot() + 180f + (float) angle).scale(1.6);
        double height = player.getEyeHeight() + 0.3 + (slot % 2 == 0 ? 0.35 : 0);
        return player.position().add(behind.x, height, behind.z);
    }

    @Override
    public Class<? extends Enum<?>> getModes() {
        return Mode.class;
    }

    @Override
    public boolean canSwitch(ItemStack stack) {
        return true;
    }

    @Override
    public Mode getMode(ItemStack stack) {
        Mode[] modes = Mode.values();
        int mode = Utils.getMode(stack);
        return modes[Math.floorMod(mode, modes.length)];
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isDiscrete()) {
            if (!level.isClientSide()) {
                switchMode(stack);
                setSelectedTarget(stack, -1);
                getStorage(player).target = null;
                player.sendOverlayMessage(Component.translatable("selvitec.arcana.matchlock.mode."
                        + getMode(stack).name().toLowerCase(Locale.ROOT)));
            }
            return InteractionResult.SUCCESS;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
        if (level.isClientSide() || !(living instanceof Player player)) {
            return;
        }
        Mode mode = getMode(stack);
        MatchlockUserStorage storage = getStorage(player);
        if (mode == Mode.BEAMS) {
            // Beams are made by the client's requests; no guns in this mode.
            dismissGuns(storage);
            storage.isFiring = false;
            return;
        }
        raiseGuns(level, player, storage);
        if (storage.target != null && storage.target.left().isPresent() && !storage.target.left().get().isAlive()) {
            storage.target = null;
            setSelectedTarget(stack, -1);
        }
        int usedFor = getUseDuration(stack, living) - remainingUseDuration;
        boolean volley = storage.isFiring;
        if (mode == Mode.BARRAGE && storage.target != null && usedFor > 0 && usedFor % BARRAGE_INTERVAL == 0) {
            volley = true;
        }
        if (volley) {
            storage.isFiring = false;
            if (mode != Mode.VOLLEY && storage.target == null) {
                return;
            }
            if (storage.target != null) {
                Vec3 at = storage.target.map(Entity::getEyePosition, Vec3::atCenterOf);
                if (at.distanceTo(player.getEyePosition()) < MIN_TARGET_DISTANCE) {
                    PlayerHelp.sendHelpMessage(player, PlayerHelp.Message.MATCHLOCK_FURTHER_AWAY);
                    return;
                }
            }
            fireGuns(player, storage);
        }
    }

    /** Every listed gun shoots once, as long as the user can pay for each shot. */
    public static int fireGuns(Player player, MatchlockUserStorage storage) {
        int shots = 0;
        for (GunEntity gun : storage.guns.values()) {
            if (!gun.isAlive()) {
                continue;
            }
            if (!doShotMana(player)) {
                break;
            }
            if (gun.fire(storage.target) != null) {
                shots++;
            }
        }
        if (shots > 0) {
            ModTriggers.MATCHLOCK.get().trigger((ServerPlayer) player);
        }
        return shots;
    }

    /** Fills the user's empty gun slots with new guns. */
    public static void raiseGuns(Level level, Player player, MatchlockUserStorage storage) {
        storage.guns.values().removeIf(g -> !g.isAlive());
        float[] colors = getColor(player, 0);
        for (int slot = 0; slot < GUN_COUNT; slot++) {
            if (!storage.guns.containsKey(slot)) {
                GunEntity gun = new GunEntity(ModEntities.GUN_ENTITY.get(), level, player, slot, GUN_COUNT, colors);
                storage.guns.put(slot, gun);
                level.addFreshEntity(gun);
            }
        }
    }

    public static void dismissGuns(MatchlockUserStorage storage) {
        for (GunEntity gun : storage.guns.values()) {
            gun.discard();
        }
        storage.guns.clear();
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        if (!level.isClientSide() && living instanceof Player player) {
            release(player, stack);
        }
        return true;
    }

    /** Dismisses the user's guns and forgets the locked target. */
    public static void release(Player player, ItemStack stack) {
        MatchlockUserStorage storage = player_storage.remove(player.getUUID());
        if (storage != null) {
            dismissGuns(storage);
        }
        if (stack != null && stack.getItem() instanceof Matchlock) {
            setSelectedTarget(stack, -1);
        }
    }

    /** Called when the user leaves or the server stops: nothing of theirs may stay behind. */
    public static void forget(UUID player) {
        MatchlockUserStorage storage = player_storage.remove(player);
        if (storage != null) {
            dismissGuns(storage);
        }
    }

    /**
     * What the server keeps for one matchlock user: the locked target (entity or block), whether
     * the fire key asked for a volley, and the guns by slot.
     */
    public static class MatchlockUserStorage {
        public Either<Entity, BlockPos> target = null;
        public boolean isFiring = false;
        public Map<Integer, GunEntity> guns = new ConcurrentHashMap<>();
    }
}
