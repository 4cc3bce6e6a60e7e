package com.selvitec.star;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.registry.SelvitecBlocks;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The four strikes of the Stellar Remote, cast by a creative caster (whom they never kill) looking
 * straight down, so each lands under his feet.
 */
class StarSpellsTest extends Launched {

    @AfterEach
    void cleanUp() {
        StarEngineTest.reset();
    }

    private static void castAt(StarSkill skill, double x, double z) {
        player.teleportTo(x, 0, z);
        player.setXRot(90);
        creative(true);
        assertTrue(StarEngine.cast(player, skill));
    }

    /** The abilities the creative game mode gives, or takes back. */
    static void creative(boolean on) {
        var abilities = player.getAbilities();
        abilities.instabuild = abilities.invulnerable = abilities.mayfly = on;
        abilities.flying &= on;
    }

    private static BlockState at(double x, int y, double z) {
        return level.getBlockState(BlockPos.containing(x, y, z));
    }

    @Test
    void theRailgunCarvesItsColumnToTheBottomAndErasesWhatStandsInTheBeam() {
        Creeper inBeam = StarEngineTest.creeper(-30060.5, 0.5);
        castAt(StarSkill.THE_SHOOTING_STAR, -30000.5, 0.5);
        Launcher.tick(OrbitalRailgunSpell.IMPACT + 1);
        assertTrue(at(-30000.5, -30, 0.5).isAir() && at(-30000.5, -64, 0.5).isAir(), "the column is cut through the bedrock");
        assertTrue(at(-29700.5, -30, 0.5).is(Blocks.STONE), "outside the beam the ground stays");
        assertFalse(inBeam.isAlive());
        assertTrue(player.hasEffect(MobEffects.RESISTANCE) && player.hasEffect(MobEffects.FIRE_RESISTANCE), "the caster is warded");
    }

    @Test
    void gungnirLeavesASpireInAScorchedCraterAndThrowsWhatIsPastTheRim() {
        Creeper near = StarEngineTest.creeper(-40100.5, 0.5), far = StarEngineTest.creeper(-39400.5, 0.5);
        castAt(StarSkill.GUNGNIR, -40000.5, 0.5);
        Launcher.tick(GungnirSpell.IMPACT + 1);
        for (int y : new int[] {-64, 0, 319}) {
            BlockState spire = at(-40000.5, y, 0.5);
            assertTrue(spire.is(SelvitecBlocks.GUNGNIR_HULL) || spire.is(SelvitecBlocks.GUNGNIR_SEAM), "spire at " + y);
        }
        Launcher.tick(72);
        // Twenty blocks out the crater floor lies at the world's bottom, its face scorched.
        assertTrue(at(-39980.5, -30, 0.5).isAir());
        assertFalse(at(-39980.5, -62, 0.5).is(Blocks.STONE));
        assertFalse(near.isAlive());
        assertTrue(far.isAlive() && far.getHealth() < far.getMaxHealth() && far.getX() > -39400.5, "the blast hurts and throws");
    }

    @Test
    void sevenStarsLandsCratersWithACoreAndCutsATraceAlongEachLink() {
        castAt(StarSkill.SEVEN_STARS, -50000.5, 0.5);
        double[] first = Dipper.node(0, 0), second = Dipper.node(1, 0);
        double x0 = -50000.5 + first[0], z0 = 0.5 + first[1];
        Creeper underFirst = StarEngineTest.creeper(x0 + 10, z0);
        Launcher.tick(SevenStarsSpell.landTick(0) + 1);
        assertFalse(underFirst.isAlive());
        int base = (int) Math.floor(-1 - Dipper.craterDepth(0));
        assertTrue(at(x0, base + 1, z0).is(SelvitecBlocks.STAR_CORE), "the crystal spine");
        Launcher.tick(SevenStarsSpell.linkTick(0) + SevenStarsSpell.LINK_RUN - SevenStarsSpell.landTick(0));
        assertTrue(at(x0 + 30, -10, z0).isAir(), "the crater");
        // The middle of the first link: the trench floor, 48 below the ground, is the star trace.
        double mx = -50000.5 + (first[0] + second[0]) / 2, mz = 0.5 + (first[1] + second[1]) / 2;
        assertTrue(at(mx, -49, mz).is(SelvitecBlocks.STAR_TRACE) && at(mx, -40, mz).isAir());
    }

    @Test
    void aLongFallHurtsASurvivalPlayerButNotACreativeOneNorACasterWardedBySevenStars() {
        assertTrue(fallHurts(), "unwarded, the fall hurts");
        creative(true);
        assertFalse(fallHurts(), "creative, it does not");
        creative(false);
        player.setXRot(90);
        assertTrue(StarEngine.cast(player, StarSkill.SEVEN_STARS));
        assertFalse(fallHurts(), "warded, it does not");
        assertTrue(player.hasEffect(MobEffects.RESISTANCE));
    }

    /** Drops the player fifteen blocks to the ground and heals him again; answers whether the landing hurt. */
    private static boolean fallHurts() {
        player.teleportTo(-70000.5, 15, 0.5);
        Launcher.tick(40);
        assertTrue(player.onGround());
        boolean hurt = player.getHealth() < player.getMaxHealth();
        player.setHealth(player.getMaxHealth());
        return hurt;
    }

    @Test
    void theTesseractCarvesItsCellsLiftsTheirGroundAndItsWaveErasesWhatStandsThere() throws InterruptedException {
        castAt(StarSkill.TESSERACT, -60000.5, 0.5);
        // Slider 1 gives a 640-block cage of 80-block cells around the nearest chunk corner.
        int minX = -60320, minZ = -320, cell = 80;
        int x0 = minX + 4 * cell, z0 = minZ + 3 * cell;
        Creeper inRingZero = StarEngineTest.creeper(x0 + 40.5, z0 + 40.5);
        Launcher.tick(TesseractMath.START);
        // Cell plans are built on the spell's own threads; the server ticks on while they are.
        // A cell's plan is written over several ticks: waited for until its lifted ground is in place.
        for (int i = 0; i < 600 && !(level.getBlockState(new BlockPos(x0 + 40, -30, z0 + 40)).isAir() && lifted(x0 + 40, z0 + 40)); i++) {
            Launcher.tick(1);
            Thread.sleep(10);
        }
        assertEquals(SelvitecBlocks.TESSERACT_LATTICE, level.getBlockState(new BlockPos(x0, -63, z0)).getBlock(), "the cell's floor edge");
        assertTrue(level.getBlockState(new BlockPos(x0 + 40, -30, z0 + 40)).isAir(), "the cell is carved");
        assertTrue(lifted(x0 + 40, z0 + 40), "its ground hangs above it");
        assertFalse(inRingZero.isAlive());
    }

    private static boolean lifted(int x, int z) {
        for (int y = 100; y < 320; y++) if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.STONE)) return true;
        return false;
    }
}
