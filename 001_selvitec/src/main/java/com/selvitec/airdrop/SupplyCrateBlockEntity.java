package com.selvitec.airdrop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** The supply crate: 27 slots of grade loot, plus an optional keypad and the ageing timeline. */
public class SupplyCrateBlockEntity extends BlockEntity {

    /**
     * One loot table per grade. {@link #lootFor} clamps the grade first, so any value resolves
     * to one of these three.
     */
    static final ResourceKey<LootTable> LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, SupplyCrateBlocks.id("chests/supply_crate"));
    static final ResourceKey<LootTable> LOOT_GRADE_2 =
            ResourceKey.create(Registries.LOOT_TABLE, SupplyCrateBlocks.id("chests/supply_crate_2"));
    static final ResourceKey<LootTable> LOOT_GRADE_3 =
            ResourceKey.create(Registries.LOOT_TABLE, SupplyCrateBlocks.id("chests/supply_crate_3"));

    private static final String KEY_GRADE = "grade";
    private static final String KEY_OPENED = "opened";
    private static final String KEY_LOCKED = "keypad_locked";
    private static final String KEY_CODE = "keypad_code";
    private static final String KEY_LOCKS = "keypad_locks";
    private static final String KEY_AGE = "age";
    private static final String KEY_SMOKE = "smoke_pulses";
    private static final String KEY_THEFT = "theft_enabled";

    /**
     * Pulses fall on ages 80, 160, ... 2960 while age stays within SMOKE_UNTIL, so a crate emits
     * at most 37 pulses.
     */
    static final int SMOKE_INTERVAL = 80; // 4 seconds
    static final int SMOKE_UNTIL = 3000; // 2 and a half minutes
    /**
     * Theft scans run only on ages divisible by this; 6000 is a multiple of 20, so the first scan
     * lands exactly at age 6000.
     */
    static final int THEFT_CHECK_INTERVAL = 20; // one second between player scans
    /**
     * Half-width of a square around the block centre on X and Z; height is ignored, so a player
     * far above or below within that square still counts as nearby.
     */
    static final int THEFT_AREA_BLOCKS = 50;

    private final SimpleContainer contents = new SimpleContainer(SupplyCrateMenu.SIZE);
    private boolean opened;
    private int age;
    private int smokePulses;
    private boolean theftEnabled = false; // off by default
    private boolean keypadLocked;
    private int grade = 1; // the grade persists on the block entity
    /**
     * Stays empty until setKeypadLocked runs, and is restored from disk on load.
     */
    private String code = "";
    /**
     * Per-player keypad state keyed by UUID, saved as one encoded string under KEY_LOCKS.
     */
    private final Map<UUID, KeypadLock> locks = new HashMap<>();

    public SupplyCrateBlockEntity(BlockPos pos, BlockState state) {
        super(SupplyCrateBlocks.SUPPLY_CRATE_BLOCK_ENTITY, pos, state);
    }

    public Container contents() {
        return contents;
    }

    public boolean hasBeenOpened() {
        return opened;
    }

    /** This crate's loot grade. */
    public int grade() {
        return grade;
    }

    public void setGrade(int value) {
        grade = AirdropRules.clampGrade(value);
        setChanged();
    }

    /** The loot table for a grade, with out-of-range grades clamped first. */
    static ResourceKey<LootTable> lootFor(int grade) {
        return switch (AirdropRules.clampGrade(grade)) {
            case 2 -> LOOT_GRADE_2;
            case 3 -> LOOT_GRADE_3;
            default -> LOOT;
        };
    }

    public boolean isKeypadLocked() {
        return keypadLocked;
    }

    /** The keypad's six-digit code, or empty for an unlocked crate. */
    public String keypadCode() {
        return code;
    }

    /** Arms the keypad with a fresh six-digit code rolled from the given random source. */
    public void setKeypadLocked(RandomSource random) {
        keypadLocked = true;
        // Each digit is rolled 0-9 independently, so leading zeros occur and the code must stay a
        // String; that gives 1,000,000 possible codes.
        StringBuilder digits = new StringBuilder(AirdropRules.KEYPAD_CODE_LENGTH);
        for (int i = 0; i < AirdropRules.KEYPAD_CODE_LENGTH; i++) {
            digits.append(random.nextInt(10));
        }
        code = digits.toString();
        setChanged();
    }

    /**
     * The panel's one entry point: judges a code from this player and opens the crate if it is
     * the right one.
     */
    public KeypadLock.Result enterCode(ServerLevel level, UUID player, String entered, long gameTime) {
        // Any attempt creates this player's lock entry, which then persists with the crate.
        KeypadLock lock = locks.computeIfAbsent(player, id -> new KeypadLock());
        // Once opened, or if never armed, even matching digits are reported to the lock as not
        // correct.
        boolean correct = !opened && keypadLocked && code.equals(entered);
        KeypadLock.Result result = lock.attempt(correct, gameTime);
        // Only this result opens the crate, and openOnce still refuses a second roll.
        if (result == KeypadLock.Result.CORRECT_OPENED) {
            openOnce(level);
        }
        return result;
    }

    /** Strip the keypad code from the synced tag so the client can't read it before solving. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        CompoundTag tag = super.getUpdateTag(lookup);
        // Removed after the parent builds the tag; saveAdditional still writes the code to disk.
        tag.remove(KEY_CODE);
        return tag;
    }

    public int wrongTriesFor(UUID player) {
        // Read-only: an unknown player gets 0 and no lock entry is created.
        KeypadLock lock = locks.get(player);
        return lock == null ? 0 : lock.wrongTries();
    }

    /** Fills the container from this crate's grade loot table. True only for the first opening — loot stays single-use. */
    public boolean openOnce(ServerLevel level) {
        if (opened) {
            return false;
        }
        // Marked opened and dirty before rolling, so every later call returns false and the table
        // is never rolled twice.
        opened = true;
        setChanged();
        BlockPos pos = getBlockPos();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(lootFor(grade));
        // Only the origin is supplied; no player is passed to the roll.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        table.getRandomItems(params, stack -> {
            // A crate too full for everything spills the remainder next to the chest.
            ItemStack left = contents.addItem(stack);
            if (!left.isEmpty()) {
                dropBeside(level, left);
            }
        });
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        opened = input.getBooleanOr(KEY_OPENED, false);
        keypadLocked = input.getBooleanOr(KEY_LOCKED, false);
        code = input.getStringOr(KEY_CODE, "");
        // Cleared first so a reload replaces the map rather than merging into stale entries.
        locks.clear();
        decodeLocks(input.getStringOr(KEY_LOCKS, ""));
        // Slots missing from the saved data stay empty.
        NonNullList<ItemStack> loaded = NonNullList.withSize(SupplyCrateMenu.SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, loaded);
        for (int slot = 0; slot < SupplyCrateMenu.SIZE; slot++) {
            contents.setItem(slot, loaded.get(slot));
        }
        age = input.getIntOr(KEY_AGE, 0);
        smokePulses = input.getIntOr(KEY_SMOKE, 0);
        theftEnabled = input.getBooleanOr(KEY_THEFT, false);
        // Clamped on load, so an out-of-range saved grade still maps to one of the three tables.
        grade = AirdropRules.clampGrade(input.getIntOr(KEY_GRADE, 1));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean(KEY_OPENED, opened);
        output.putBoolean(KEY_LOCKED, keypadLocked);
        output.putString(KEY_CODE, code);
        output.putString(KEY_LOCKS, encodeLocks());
        NonNullList<ItemStack> saved = NonNullList.withSize(SupplyCrateMenu.SIZE, ItemStack.EMPTY);
        for (int slot = 0; slot < SupplyCrateMenu.SIZE; slot++) {
            saved.set(slot, contents.getItem(slot));
        }
        ContainerHelper.saveAllItems(output, saved);
        output.putInt(KEY_AGE, age);
        output.putInt(KEY_SMOKE, smokePulses);
        output.putBoolean(KEY_THEFT, theftEnabled);
        output.putInt(KEY_GRADE, grade);
    }

    /**
     * Format is uuid|wrongTries|lockedUntilTick per player, joined by ';'. UUID text holds only
     * hex digits and hyphens, so neither separator can appear inside a field.
     */
    private String encodeLocks() {
        StringBuilder out = new StringBuilder();
        for (var entry : locks.entrySet()) {
            if (out.length() > 0) out.append(';');
            out.append(entry.getKey()).append('|')
                    .append(entry.getValue().wrongTries()).append('|')
                    .append(entry.getValue().lockedUntilTick());
        }
        return out.toString();
    }

    private void decodeLocks(String raw) {
        // An empty string means no locks; it is also the default when the key is absent.
        if (raw.isEmpty()) return;
        for (String part : raw.split(";")) {
            String[] fields = part.split("\\|");
            // Entries without exactly three fields are dropped.
            if (fields.length != 3) continue;
            // NumberFormatException and a bad UUID string both raise IllegalArgumentException, so
            // one catch covers all three fields.
            try {
                locks.put(UUID.fromString(fields[0]), KeypadLock.restore(
                        Integer.parseInt(fields[1]), Long.parseLong(fields[2])));
            } catch (IllegalArgumentException ignored) {
                // A corrupt entry is skipped, not fatal. The next save no longer contains it.
            }
        }
    }

    public int age() {
        return age;
    }

    public int smokePulses() {
        return smokePulses;
    }

    public void setTheftEnabled(boolean enabled) {
        theftEnabled = enabled;
        setChanged();
    }

    public void tickTimeline(ServerLevel level) {
        advanceTimeline(level, 1);
    }

    /**
     * Advances the ageing timeline by {@code dt} ticks. Returns false once the crate has expired
     * (taken after five minutes with no player nearby, or at full age), so the caller can stop
     * ticking it.
     */
    public boolean advanceTimeline(ServerLevel level, int dt) {
        // Stepping one tick at a time hits every multiple of SMOKE_INTERVAL and
        // THEFT_CHECK_INTERVAL inside a large dt. A dt of zero or less does nothing and returns
        // true.
        for (int step = 0; step < dt; step++) {
            age++;
            if (age % SMOKE_INTERVAL == 0 && age <= SMOKE_UNTIL) {
                smokePulses++;
                BlockPos pos = getBlockPos();
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        12, 0.2, 0.5, 0.2, 0.01);
            }
            // From five minutes on, a crate with no player nearby may be taken.
            if (theftEnabled && age >= AirdropRules.THEFT_AFTER_TICKS
                    && age % THEFT_CHECK_INTERVAL == 0
                    && !playerNearby(level)) {
                // Expiry ends the loop at once; the steps left in dt are not applied.
                expire(level);
                return false;
            }
            // 20000 ticks is 1000 seconds at 20 ticks per second.
            if (age >= AirdropRules.EXPIRY_AFTER_TICKS) {
                expire(level);
                return false;
            }
        }
        return true;
    }

    private boolean playerNearby(ServerLevel level) {
        BlockPos pos = getBlockPos();
        for (ServerPlayer player : level.players()) {
            if (Math.abs(player.getX() - (pos.getX() + 0.5)) <= THEFT_AREA_BLOCKS
                    && Math.abs(player.getZ() - (pos.getZ() + 0.5)) <= THEFT_AREA_BLOCKS) {
                return true;
            }
        }
        return false;
    }

    /** The crate expires: its loot drops where it stood and the block is removed. */
    private void expire(ServerLevel level) {
        // Rolls the loot first if nobody opened the crate, so an expired crate still drops its
        // full table; any overflow from that roll is already spilled.
        openOnce(level);
        for (int slot = 0; slot < contents.getContainerSize(); slot++) {
            // removeItemNoUpdate empties each slot as it goes, so a stack is not both dropped and
            // kept.
            ItemStack stack = contents.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                dropBeside(level, stack);
            }
        }
        // Items drop before the block becomes air; flag 3 notifies neighbours and sends the change
        // to clients.
        level.setBlock(getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
    }

    private void dropBeside(ServerLevel level, ItemStack stack) {
        BlockPos pos = getBlockPos();
        // Spawns at the centre of the block's top face.
        level.addFreshEntity(new ItemEntity(
                level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack));
    }
}
