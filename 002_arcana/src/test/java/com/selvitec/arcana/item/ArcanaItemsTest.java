/*
 * Exercises Arcana's items other than scrolls the way a player uses them: through the SpellKit
 * helpers, the client game mode, the ability packet, or by calling the damage and lightning hooks
 * directly with built DamageContainer and LightningBolt objects. Most tests stand the player at
 * their own x between 11000 and 11800 and place the target skeleton a few blocks ahead along +z,
 * so pulls and pushes show as changes in z. Launcher.tick between steps lets the server side and
 * timed effects catch up. Entities the tests make are discarded at the end.
 */
package com.selvitec.arcana.item;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.entity.arcane_circle.LightningEntity;
import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.entity.venom.VenomEntity;
import com.selvitec.arcana.item.playwright.Playwright;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.networking.ItemAbilityPacket;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.junit.jupiter.api.Test;

/**
 * Arcana's weapons, tools and foods beside the scrolls, each used as the player uses it.
 */
class ArcanaItemsTest extends SpellKit {

    @Test
    void aScrollCaseCastsItsChosenScrollAndTheFirstArtKeepsIt() {
        // Both cases are checked against the same scroll, which gives the fay-sight effect when
        // cast.
        var p = ready();
        stand(11700.5, 0, 0.5);
        ItemStack spell = scroll(new BlockPos(11700, 0, -3), ModItems.powderedEye.get(), ModItems.powderedEye.get(), ModItems.powderedEye.get());
        // The first pass uses a plain scroll case and the second a first-art case. Only their
        // counts and wear differ.
        for (ItemStack box : new ItemStack[] {new ItemStack(ModItems.scroll_case.get()), new ItemStack(ModItems.scrollCaseFirstArt.get())}) {
            // Without clearing effects, the first pass's fay sight would satisfy the second pass's
            // check.
            p.removeAllEffects();
            // A copy goes into slot 0 of each case, so the original scroll is never spent and can
            // load both cases.
            Utils.getMCInventory(box).setStackInSlot(box, 0, spell.copy());
            // Slot 0 is selected as the scroll the case casts.
            ScrollCase.setSlot(box, 0);
            cast(box);
            assertTrue(p.hasEffect(ModEffects.FAY_SIGHT_EYES.getDelegate()));
            boolean firstArt = box.is(ModItems.scrollCaseFirstArt.get());
            // The plain case spends its scroll (count 0) and takes no wear. The first-art case
            // keeps the scroll (count 1) and takes 1 damage instead.
            assertEquals(firstArt ? 1 : 0, Utils.getMCInventory(box).getStackInSlot(box, 0).getCount());
            assertEquals(firstArt ? 1 : 0, box.getDamageValue(), "the first art pays in wear");
        }
    }

    @Test
    void kingsbrandDrawsTheUndeadInAndSmitesThem() {
        var p = ready();
        stand(11000.5, 0, 0.5);
        // The skeleton starts eight blocks ahead along +z.
        Skeleton sk = spawn(EntityTypes.SKELETON, 11000.5, 0, 8.5);
        use(new ItemStack(ModItems.kingsbrand.get()));
        Launcher.tick(5);
        p.releaseUsingItem();
        // After five ticks of use and a release, the player moves toward +z and the skeleton
        // toward -z, so they are drawn together.
        assertTrue(p.getDeltaMovement().z > 0 && sk.getDeltaMovement().z < 0, "pulled together");
        // The smite is started by the client sending the KINGSBRAND ability packet; the 40 ticks
        // let it land.
        ClientPlayNetworking.send(new ItemAbilityPacket(ItemAbilityPacket.ABILITY.KINGSBRAND));
        Launcher.tick(40);
        assertTrue(sk.getHealth() < sk.getMaxHealth(), "smitten");
        // The cooldown effect shows the ability was spent.
        assertTrue(p.hasEffect(ModEffects.CM_COOLDOWN.getDelegate()));
        sk.discard();
    }

    @Test
    void theUndeadNearAPlayerHoldingKingsbrandFleeInFear() {
        var p = ready();
        stand(11050.5, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 11050.5, 0, 3.5);
        // Kingsbrand is only held, never used.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.kingsbrand.get()));
        playerTicks(20);
        assertTrue(sk.hasEffect(ModEffects.FEAR.getDelegate()));
        // The skeleton starts three blocks away and must end more than ten away.
        assertTrue(sk.distanceTo(p) > 10, "it runs from the player");
        sk.discard();
    }

    @Test
    void aGrownMistmotherBallSpikesWhatIsNearIt() {
        var p = ready();
        stand(11100.5, 0, 0.5);
        // The player looks down 60 degrees, toward the skeleton three blocks ahead.
        p.setXRot(60);
        Skeleton sk = spawn(EntityTypes.SKELETON, 11100.5, 0, 3.5);
        use(new ItemStack(ModItems.mistmother.get()));
        // Sixty ticks of use grow the ball before release; the forty ticks after let it spike the
        // skeleton.
        Launcher.tick(60);
        p.releaseUsingItem();
        Launcher.tick(40);
        assertTrue(sk.getHealth() < sk.getMaxHealth());
        sk.discard();
    }

    @Test
    void usurpersEdgeIsForgedInDragonBreathAndStoresWhatItBlocks() {
        var p = ready();
        stand(11200.5, 0, 0.5);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Only a tempered sword turns into the edge.
        StrengtheningSpellEffect.setStrengthened(sword, level());
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // The cloud sits one block ahead of the player with radius 3, so the player stands inside
        // it.
        AreaEffectCloud breath = new AreaEffectCloud(level(), 11200.5, 0, 1.5);
        // A raw cast makes the typed constructor accept the ender dragon's entity type. The dragon
        // is never added to the level; it only serves as the cloud's owner.
        @SuppressWarnings({"unchecked", "rawtypes"})
        EnderDragon dragon = new EnderDragon((EntityType) EntityTypes.ENDER_DRAGON, level());
        breath.setOwner(dragon);
        breath.setRadius(3);
        level().addFreshEntity(breath);
        var mc = Minecraft.getInstance();
        // The use goes through the client, so one tick passes before the server-side conversion is
        // read.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        // The main-hand stack is read again because the conversion puts a different item there.
        ItemStack edge = p.getMainHandItem();
        assertSame(ModItems.usurpers_edge.get(), edge.getItem());
        breath.discard();

        // Blocking with it stores part of the blow; its next hit adds that and wounds.
        use(edge);
        Launcher.tick(1);
        Skeleton sk = spawn(EntityTypes.SKELETON, 11200.5, 0, 2.5);
        // While blocking, a 10-point mob attack on the player passes through the damage hook, and
        // part of it is stored on the sword.
        CommonHooks.onEntityIncomingDamage(p, new DamageContainer(p.damageSources().mobAttack(sk), 10));
        p.releaseUsingItem();
        assertTrue(Utils.getSwordArcana(edge).getAttackDamage() > 0);
        // A 1-point player attack on the skeleton must come out of the hook above 1, with the
        // stored damage added, and leave it wounded.
        DamageContainer hit = new DamageContainer(p.damageSources().playerAttack(p), 1);
        CommonHooks.onEntityIncomingDamage(sk, hit);
        assertTrue(hit.getNewDamage() > 1);
        assertTrue(sk.hasEffect(ModEffects.WOUNDED.getDelegate()));
        sk.discard();
    }

    @Test
    void aTemperedStickStruckByLightningBecomesTheSagesRod() {
        var p = ready();
        stand(11300.5, 0, 0.5);
        ItemStack stick = new ItemStack(Items.STICK);
        StrengtheningSpellEffect.setStrengthened(stick, level());
        p.setItemInHand(InteractionHand.OFF_HAND, stick);
        // The game's bolt strikes the player: what the lightning mixin calls as the bolt hits it.
        EventHooks.onEntityStruckByLightning(p, new LightningBolt(EntityTypes.LIGHTNING_BOLT, level()));
        // The off-hand stack is read again because it has become the rod.
        ItemStack rod = p.getOffhandItem();
        assertSame(ModItems.sageStaff.get(), rod.getItem());
        // Held in use, it chains lightning to the creatures around.
        Skeleton sk = spawn(EntityTypes.SKELETON, 11300.5, 0, 6.5);
        // The use is made on the server game mode directly, with the server level, and held for
        // 100 ticks.
        p.gameMode.useItem(p, level(), rod, InteractionHand.OFF_HAND);
        Launcher.tick(100);
        p.releaseUsingItem();
        assertTrue(sk.getHealth() < sk.getMaxHealth());
        // The lightning entities the rod made within 30 blocks are removed.
        discard(level().getEntitiesOfClass(LightningEntity.class, p.getBoundingBox().inflate(30)));
        sk.discard();
    }

    @Test
    void theMirrorBulwarkPushesAwayThenShrugsOffWhatItHasLearnt() {
        var p = ready();
        stand(11400.5, 0, 0.5);
        // The skeleton starts at z = 2.5 and must be past z = 4 after two ticks.
        Skeleton sk = spawn(EntityTypes.SKELETON, 11400.5, 0, 2.5);
        use(new ItemStack(ModItems.replica.get()));
        Launcher.tick(2);
        assertTrue(sk.getZ() > 4, "pushed away");
        float[] dealt = new float[2];
        // Two 5-point falls go through the hook while the bulwark is still raised. The first
        // passes in full and teaches it; the second is cut to 0.
        for (int i = 0; i < 2; i++) {
            DamageContainer fall = new DamageContainer(p.damageSources().fall(), 5);
            CommonHooks.onEntityIncomingDamage(p, fall);
            dealt[i] = fall.getNewDamage();
        }
        assertArrayEquals(new float[] {5, 0}, dealt, "the first fall teaches it, the second does nothing");
        // Released only after the falls, so both land while the bulwark is up.
        p.releaseUsingItem();
        sk.discard();
    }

    @Test
    void aVenomJarReleasesItsSwarm() {
        var p = ready();
        stand(11500.5, 0, 0.5);
        ItemStack jar = new ItemStack(ModItems.venom.get());
        // The jar is used on the ground block three ahead and one below the feet.
        useOn(new BlockPos(11500, -1, 3), jar);
        // Using it empties the stack.
        assertTrue(jar.isEmpty());
        var swarms = level().getEntitiesOfClass(VenomEntity.class, p.getBoundingBox().inflate(10));
        assertEquals(1, swarms.size());
        discard(swarms);
    }

    /** A left or right click on a slot of the player's own menu, as the client sends it. */
    private static void click(int slot, int button) {
        // The menu is addressed by the player's inventory menu containerId. Button 0 is a left
        // click and 1 a right click. The tick lets the server apply the click.
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleContainerInput(mc.player.inventoryMenu.containerId, slot, button, ContainerInput.PICKUP, mc.player);
        Launcher.tick(1);
    }

    @Test
    void powdersAreGroundInTheCraftingGridWhichKeepsTheTool() {
        // No ready() call here; only the player's inventory menu is used.
        var p = player();
        var menu = p.inventoryMenu;
        // Inventory indexes 9 to 11 are main-row slots, which are also menu slots 9 to 11.
        p.getInventory().setItem(9, new ItemStack(ModItems.mortar.get()));
        p.getInventory().setItem(10, new ItemStack(ModItems.pestle.get()));
        p.getInventory().setItem(11, new ItemStack(Items.DIAMOND));
        // Menu slot 0 is the result, 1-4 the grid, 9-35 the inventory's main rows.
        click(9, 0);
        // Mortar into grid slot 1, pestle into slot 2, then taking the result leaves the combined
        // tool carried.
        click(1, 0);
        click(10, 0);
        click(2, 0);
        click(0, 0);
        assertTrue(menu.getCarried().is(ModItems.mortarAndPestle.get()));
        // The carried tool goes back into grid slot 1 and the diamond into slot 2; taking the
        // result then gives the powder.
        click(1, 0);
        click(11, 0);
        click(2, 0);
        click(0, 0);
        assertTrue(menu.getCarried().is(ModItems.powderedDiamond.get()));
        // The tool remains in slot 1 as a remainder, while the diamond in slot 2 is used up.
        assertTrue(menu.getSlot(1).getItem().is(ModItems.mortarAndPestle.get()), "the tool stays in the grid");
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        // The carried stack and grid slot 1 are cleared so later tests do not find the tool.
        menu.setCarried(ItemStack.EMPTY);
        menu.getSlot(1).set(ItemStack.EMPTY);
    }

    @Test
    void faeCakeKeepsTheFaeAway() {
        var p = ready();
        Utils.getPlayerArcana(p).setFaeSpawn(true);
        // Food is lowered below full so that the cake can be eaten.
        p.getFoodData().setFoodLevel(10);
        use(new ItemStack(ModItems.faecake.get()));
        // Forty ticks let the eating finish before the fae flag and food are checked.
        Launcher.tick(40);
        assertFalse(Utils.getPlayerArcana(p).getFaeSpawn());
        assertTrue(p.getFoodData().getFoodLevel() > 10);
    }

    @Test
    void thePlaywrightsQuillTurnsABookIntoAFictionThatSetsUpItsTheater() {
        var p = ready();
        stand(11800.5, 0, 0.5);
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // A one-page written book titled "Tale" by "Player", generation 0, already resolved.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough("Tale"), "Player", 0,
                List.of(Filterable.passThrough(Component.literal("Once upon a time a brave knight rode out, and the dark was kind to him."))), true));
        // The book goes in the off hand; using the quill turns it into the fiction that ends up in
        // the main hand.
        p.setItemInHand(InteractionHand.OFF_HAND, book);
        use(new ItemStack(ModItems.playwright.get()));
        ItemStack fiction = p.getMainHandItem();
        assertTrue(Playwright.isFiction(fiction));
        // Used on the ground three blocks ahead, the fiction sets up exactly one theater nearby.
        useOn(new BlockPos(11800, -1, 3), fiction);
        var theaters = level().getEntitiesOfClass(PlaywrightEntity.class, p.getBoundingBox().inflate(10));
        assertEquals(1, theaters.size());
        discard(theaters);
    }
}
