/*
 * Falling supply crate. On its first server tick it plans the whole descent through CrateDescent
 * and despawns when no landing qualifies. Otherwise it may take a force-loaded chunk ticket from
 * the world's ledger, then drops FALL_BLOCKS_PER_TICK each tick until it reaches the planned Y.
 * There it places the supply crate block, hands the grade and the optional keypad lock to the
 * block entity, and discards itself. Every removal path releases any held ticket. Save data keeps
 * landY, age and grade, so a reloaded crate with a saved landing skips replanning.
 */
package com.selvitec.airdrop;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The falling supply crate: plans its landing once, descends a fixed step per tick, then places the crate block. */
public class AirdropCrateEntity extends Entity {
    /**
     * Save-data keys, used by both the read and write methods below.
     */
    private static final String KEY_LAND_Y = "airdrop_land_y";
    private static final String KEY_AGE = "airdrop_age";
    private static final String KEY_GRADE = "airdrop_grade";

    private int age;
    /**
     * Integer.MIN_VALUE marks "not planned yet"; readAdditionalSaveData derives planned from it.
     */
    private int landY = Integer.MIN_VALUE;
    /**
     * Ensures the column scan runs at most once per entity instance.
     */
    private boolean planned;
    private boolean landed;
    private boolean keypadLocked;
    /**
     * Kept within 1..SUPPLY_GRADES (3) by clampGrade on every set and load.
     */
    private int grade = 1;
    /** Whether this drop holds a force-loaded chunk ticket while it descends. */
    private boolean chunkTicket = false;
    /**
     * ticketChunk is a key packed by SupplyDropTickets.chunkKey and only means anything while
     * ticketHeld is true.
     */
    private boolean ticketHeld;
    private long ticketChunk;

    public AirdropCrateEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // no collision with blocks; the single per-tick Y step plus the planned stop are the whole physics
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // the crate cannot be damaged
    }

    /** Opt this drop into holding a force-loaded chunk ticket. */
    public void setChunkTicket(boolean on) {
        this.chunkTicket = on;
    }

    public boolean holdsTicket() {
        return ticketHeld;
    }

    // Every removal of this crate releases its chunk ticket first; releasing twice is a no-op.
    @Override
    public void remove(Entity.RemovalReason reason) {
        releaseTicket();
        super.remove(reason);
    }

    private void acquireTicket(ServerLevel world) {
        // The arithmetic shift floors to the chunk coordinate: block x=37 gives chunk 2, block
        // x=-1 gives chunk -1.
        int cx = blockPosition().getX() >> 4;
        int cz = blockPosition().getZ() >> 4;
        long chunk = SupplyDropTickets.chunkKey(cx, cz);
        TicketLedger ledger = SupplyDropTickets.ledgerFor(world);
        // The chunk is forced only when the ledger grants it, which keeps forced chunks in step
        // with the ledger's count.
        if (ledger.acquire(chunk)) {
            world.setChunkForced(cx, cz, true);
            ticketHeld = true;
            ticketChunk = chunk;
        } else {
            SelvitecMaxMod.LOGGER.info("SELVITEC-AIRDROP force-load ticket refused: world at its cap");
        }
    }

    private void releaseTicket() {
        // ticketHeld is cleared before the world calls, so a second release returns at once.
        if (!ticketHeld) return;
        ticketHeld = false;
        // The forced flag is dropped only when the ledger's release returns true.
        if (level() instanceof ServerLevel world && SupplyDropTickets.ledgerFor(world).release(ticketChunk)) {
            world.setChunkForced(SupplyDropTickets.chunkX(ticketChunk), SupplyDropTickets.chunkZ(ticketChunk), false);
        }
    }

    /** When set, the crate block placed on landing is locked behind a keypad code. */
    public void setKeypadLocked(boolean locked) {
        this.keypadLocked = locked;
    }

    public int grade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = AirdropRules.clampGrade(grade);
    }

    public boolean hasLanded() {
        return landed;
    }

    public int landY() {
        return landY;
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies and already-landed crates do nothing.
        if (!(level() instanceof ServerLevel world) || landed) {
            return;
        }
        age++;
        if (!planned) {
            planned = true;
            BlockPos pos = blockPosition();
            // Both predicates read the crate's own block column at its spawn x and z.
            CrateDescent.Plan plan = CrateDescent.plan(
                    pos.getY(), world.getMinY(),
                    y -> isSolidAt(world, pos.getX(), y, pos.getZ()),
                    y -> canBeReplacedAt(world, pos.getX(), y, pos.getZ()));
            // Example: spawned at y=200 with ground at y=63 gives landY 64, fell 136 and 340
            // ticks, which is within the 2400 cap. Any landing more than 960 blocks below times
            // out and is discarded.
            if (plan.outcome() != CrateDescent.Outcome.LANDED) {
                SelvitecMaxMod.LOGGER.info("SELVITEC-AIRDROP crate cancelled: {}", plan.outcome());
                remove(Entity.RemovalReason.DISCARDED); // no landing, or ground too far below: it despawns
                return;
            }
            landY = plan.landY();
            // Taken only after a successful plan, so a cancelled drop never holds a ticket.
            if (chunkTicket) acquireTicket(world);
        }

        double ny = getY() - CrateDescent.FALL_BLOCKS_PER_TICK;
        // Example: at y=64.3, the next y is 63.9, which is at or below 64, so the crate snaps to
        // 64 and lands this tick.
        if (ny <= landY) {
            setPos(getX(), landY, getZ());
            landed = true;
            world.setBlock(BlockPos.containing(getX(), landY, getZ()), SupplyCrateBlocks.SUPPLY_CRATE.defaultBlockState(), Block.UPDATE_ALL);
            // Grade and lock are applied only if the placed block produced a
            // SupplyCrateBlockEntity at that position.
            if (world.getBlockEntity(BlockPos.containing(getX(), landY, getZ())) instanceof SupplyCrateBlockEntity crate) {
                crate.setGrade(grade);
                if (keypadLocked) {
                    // Server-generated keypad code.
                    crate.setKeypadLocked(world.getRandom());
                }
            }
            remove(Entity.RemovalReason.DISCARDED);
        } else {
            setPos(getX(), ny, getZ());
        }
    }

    private static boolean isSolidAt(ServerLevel world, int x, int y, int z) {
        return world.getBlockState(new BlockPos(x, y, z)).isSolid();
    }

    private static boolean canBeReplacedAt(ServerLevel world, int x, int y, int z) {
        return world.getBlockState(new BlockPos(x, y, z)).canBeReplaced();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to defaults; a missing land Y leaves the crate unplanned, so it
        // rescans on its next tick.
        landY = input.getInt(KEY_LAND_Y).orElse(Integer.MIN_VALUE);
        age = input.getInt(KEY_AGE).orElse(0);
        grade = AirdropRules.clampGrade(input.getInt(KEY_GRADE).orElse(1));
        planned = landY != Integer.MIN_VALUE;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt(KEY_LAND_Y, landY);
        output.putInt(KEY_AGE, age);
        output.putInt(KEY_GRADE, grade);
    }
}
