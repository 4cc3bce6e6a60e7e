/*
 * Sets up the client side of the mod at startup. It registers renderers, menu screens, HUD layers,
 * reload listeners and key bindings, plus receivers that pass server payloads to client holders
 * such as ClientSkills, FxManager, CreatureAbilities and CreatureBossBars. Tick callbacks
 * registered here read keys and send payloads back to the server. The disconnect handler empties
 * the holders that those receivers fill. Common-side classes get client behaviour only through
 * hooks assigned here, such as CreatureEffects, CraftedDoorBlock.padOpener and the two MagicItem
 * fields. The one static field carries the use key's state from one tick to the next.
 */
package com.selvitec;

import com.selvitec.airdrop.client.AirdropClient;
import com.selvitec.avatar.client.AvatarSoundFiles;
import com.selvitec.client.AvatarSoundBuffers;
import com.selvitec.client.blade.BladeClient;
import com.selvitec.client.blade.BladeKeys;
import com.selvitec.client.blade.render.BladeEntityRenderInit;
import com.selvitec.client.blade.render.BladeItemRenderInit;
import com.selvitec.client.blade.render.BladeLayerInit;
import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.creature.SelvitecCreatureEffects;
import com.selvitec.client.creature.boss.CreatureBossBars;
import com.selvitec.client.creature.cliffwyrm.CliffWyrmRenderer;
import com.selvitec.client.creature.cliffwyrm.PoisonSpitRenderer;
import com.selvitec.client.creature.colossus.ForgeboundColossusRenderer;
import com.selvitec.client.creature.colossus.GreataxeSwingRenderer;
import com.selvitec.client.creature.cragling.CraglingRenderer;
import com.selvitec.client.creature.duskprowler.DuskprowlerRenderer;
import com.selvitec.client.creature.effect.FallingBlockEffectRenderer;
import com.selvitec.client.creature.effect.GroundFissurePieceRenderer;
import com.selvitec.client.creature.effect.StoneSpikeRenderer;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.client.creature.gemback.GembackRenderer;
import com.selvitec.client.creature.geomancy.BoulderRenderer;
import com.selvitec.client.creature.geomancy.RisingPillarRenderer;
import com.selvitec.client.creature.glimmerwisp.GlimmerwispRenderer;
import com.selvitec.client.creature.masked.SunmaskRaiderFollowerRenderer;
import com.selvitec.client.creature.masked.SunmaskRaiderRenderer;
import com.selvitec.client.creature.masked.SunmaskRenderer;
import com.selvitec.client.creature.masked.SunmaskSeerRenderer;
import com.selvitec.client.creature.masked.SunmaskTradeScreen;
import com.selvitec.client.creature.particle.CreatureParticlesClient;
import com.selvitec.client.creature.rimefang.IceBallRenderer;
import com.selvitec.client.creature.rimefang.RimefangRenderer;
import com.selvitec.client.creature.snaremaw.SnaremawRenderer;
import com.selvitec.client.creature.snaremaw.SnaremawSproutRenderer;
import com.selvitec.client.creature.stoneshaper.StoneshaperEffects;
import com.selvitec.client.creature.stoneshaper.StoneshaperRenderer;
import com.selvitec.client.creature.stoneshaper.StoneshaperTradeScreen;
import com.selvitec.client.creature.sunchieftain.BlessedChord;
import com.selvitec.client.creature.sunchieftain.SolarBeamRenderer;
import com.selvitec.client.creature.sunchieftain.SunChieftainRenderer;
import com.selvitec.client.creature.sunchieftain.SunChieftainTradeScreen;
import com.selvitec.client.creature.sunchieftain.SunEffectSounds;
import com.selvitec.client.creature.sunchieftain.SunstrikeRenderer;
import com.selvitec.client.creature.sunchieftain.SupernovaRenderer;
import com.selvitec.client.door.CraftedDoorItemRenderer;
import com.selvitec.client.door.DoorModels;
import com.selvitec.client.door.DoorObjModels;
import com.selvitec.client.door.SelvitecDoorRenderer;
import com.selvitec.client.door.VeilRenderer;
import com.selvitec.client.fx.CastTitles;
import com.selvitec.client.fx.FxManager;
import com.selvitec.client.item.RemoteRenderer;
import com.selvitec.client.magic.ClientSkills;
import com.selvitec.client.magic.SkillHud;
import com.selvitec.client.magic.SkillKeys;
import com.selvitec.client.render.FxPipelines;
import com.selvitec.client.render.PostFxRenderer;
import com.selvitec.client.rifle.RifleClient;
import com.selvitec.client.star.gravitia.GravitiaWorldPass;
import com.selvitec.client.structure.monastery.GongRenderer;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.ability.CreatureAbilities;
import com.selvitec.creature.anim.CreatureAnimations;
import com.selvitec.creature.boss.CreatureBossBar;
import com.selvitec.creature.masked.SunmaskTrade;
import com.selvitec.creature.stoneshaper.StoneshaperTrade;
import com.selvitec.creature.structure.monastery.gong.MonasteryGongs;
import com.selvitec.creature.sunchieftain.BlessingPowers;
import com.selvitec.creature.sunchieftain.SunChieftainTradeMenu;
import com.selvitec.creature.sunchieftain.SunsBlessing;
import com.selvitec.door.SelvitecDoorBlockEntity;
import com.selvitec.door.SelvitecDoors;
import com.selvitec.magic.Skill;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.CastSkillPayload;
import com.selvitec.network.CooldownPayload;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.star.gravitia.GravitiaSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Fabric calls onInitializeClient once on client start; every other method is static and is
 * reached only through the callbacks registered there.
 */
public final class SelvitecClient implements ClientModInitializer {

    /** Whether the use key was down on the previous client tick. */
    private static boolean blessedUseDown;

    /**
     * Fabric invokes the callbacks of one event in the order they were registered. Each client
     * tick therefore runs the blessed-power check, then BlessedChord, SunEffectSounds, supernova
     * darkening, tick and FrozenRendering.clientTick, in that order.
     */
    @Override
    public void onInitializeClient() {
        // Set up the FX post pipelines first.
        FxPipelines.init();
        RifleClient.init();
        AirdropClient.init();
        // Hands AvatarSoundFiles a sink as a method reference, so it can pass buffers to
        // AvatarSoundBuffers.put without naming that client class.
        AvatarSoundFiles.setBufferSink(AvatarSoundBuffers::put);
        CreatureParticlesClient.init();
        // The common CreatureEffects class gets its client implementation here; until this call it
        // has no SelvitecCreatureEffects instance to call.
        CreatureEffects.install(new SelvitecCreatureEffects());
        StoneshaperEffects.init();
        BladeItemRenderInit.init();
        BladeEntityRenderInit.init();
        BladeLayerInit.init();
        BladeClient.init();
        RemoteRenderer.register();
        DoorModels.register();
        DoorObjModels.registerReload();
        // The factory ignores the context and builds a fresh SelvitecDoorRenderer for each
        // renderer context.
        BlockEntityRendererRegistry.register(SelvitecDoors.DOOR_BLOCK_ENTITY, ctx -> new SelvitecDoorRenderer());
        // The crafted door shares the plain door's renderer.
        BlockEntityType<SelvitecDoorBlockEntity> crafted = (BlockEntityType) SelvitecDoors.CRAFTED_DOOR_BLOCK_ENTITY;
        // The unchecked cast on the line above gives the crafted type the SelvitecDoorBlockEntity
        // parameter this register call needs for SelvitecDoorRenderer.
        BlockEntityRendererRegistry.register(crafted, ctx -> new SelvitecDoorRenderer());
        // Maps CraftedDoorItemRenderer.TYPE to its codec, so item models that name that type can
        // be decoded into this special renderer.
        SpecialModelRenderers.ID_MAPPER.put(CraftedDoorItemRenderer.TYPE, CraftedDoorItemRenderer.Unbaked.MAP_CODEC);
        net.minecraft.client.gui.screens.MenuScreens.register(
            com.selvitec.door.SelvitecDoors.DOORWRIGHT_BENCH_MENU, com.selvitec.client.door.DoorwrightBenchScreen::new);
        // The common door block holds only a function; setting it to DoorCodeScreen::show lets the
        // block open the code screen without naming client code.
        com.selvitec.door.CraftedDoorBlock.padOpener = com.selvitec.client.door.DoorCodeScreen::show;
        // The server's CodeResult reply goes to DoorCodeScreen.answer, the counterpart of the show
        // hook set on the line above.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
            com.selvitec.door.DoorNetwork.CodeResult.TYPE,
            (payload, ctx) -> com.selvitec.client.door.DoorCodeScreen.answer(payload));
        EntityRendererRegistry.register(SelvitecCreatures.GLIMMERWISP, GlimmerwispRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SNAREMAW, SnaremawRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SNAREMAW_SPROUT, SnaremawSproutRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.GEMBACK, GembackRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.FORGEBOUND_COLOSSUS, ForgeboundColossusRenderer::new);
        // Camera shakes have no visuals of their own.
        EntityRendererRegistry.register(SelvitecCreatures.CAMERA_SHAKE, NoopRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.FALLING_BLOCK_EFFECT, FallingBlockEffectRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.GREATAXE_SWING, GreataxeSwingRenderer::new);
        com.selvitec.client.creature.colossus.ColossusHelmRenderer.register();
        EntityRendererRegistry.register(SelvitecCreatures.RIMEFANG, RimefangRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.ICE_BALL, IceBallRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.CLIFF_WYRM, CliffWyrmRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.POISON_SPIT, PoisonSpitRenderer::new);
        // Invisible carrier entities get no renderer of their own.
        EntityRendererRegistry.register(SelvitecCreatures.ICE_BREATH, NoopRenderer::new);
        // TEMPORARY_BLOCK, TUNNELING_BLOCK and FROZEN_HOLD are also registered with NoopRenderer,
        // so the game has a renderer for each type and draws nothing for it.
        EntityRendererRegistry.register(SelvitecCreatures.TEMPORARY_BLOCK, NoopRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.TUNNELING_BLOCK, NoopRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.FROZEN_HOLD, NoopRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.DUSKPROWLER, DuskprowlerRenderer::new);
        // One renderer serves both prowler kinds.
        EntityRendererRegistry.register(SelvitecCreatures.DUSKPROWLER_HOWLER, DuskprowlerRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.CRAGLING, CraglingRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SUNMASK, SunmaskRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SUNMASK_RAIDER, SunmaskRaiderRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SUNMASK_RAIDER_FOLLOWER, SunmaskRaiderFollowerRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SUNMASK_SEER, SunmaskSeerRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SUN_CHIEFTAIN, SunChieftainRenderer::new);
        // An empty main hand under the Sun's Blessing casts a blessed power: solar beam when sneaking,
        // sunstrike otherwise.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This runs on the client when the use key goes down, with an empty main hand and the
            // blessing active; with the attack key also down it is BlessedChord's supernova. The
            // power is sent by its ordinal, so reordering BlessingPowers.Power changes which power
            // each number means.
            LocalPlayer player = client.player;
            // Edge detection: pressed is true only on the tick the key goes from up to down. If
            // the key is held for five ticks, pressed is true on the first tick and false on the
            // other four.
            boolean down = client.options.keyUse.isDown();
            boolean pressed = down && !blessedUseDown;
            // The field is updated on every tick, even with no player or an open screen. A press
            // held while a screen closes therefore never counts as a new press later.
            blessedUseDown = down;
            // All of these must hold on the same tick: a fresh press, a player, no open screen,
            // the attack key up, an empty main hand and the Sun's Blessing effect.
            if (pressed && player != null && client.gui.screen() == null
                && !client.options.keyAttack.isDown()
                && player.getMainHandItem().isEmpty() && player.hasEffect(SunsBlessing.SUNS_BLESSING)) {
                ClientPlayNetworking.send(new BlessingPowers.BlessedPowerPayload(
                    player.isShiftKeyDown() ? BlessingPowers.Power.SOLAR_BEAM.ordinal()
                                            : BlessingPowers.Power.SUNSTRIKE.ordinal()));
            }
            // The key press is only observed, so normal use and other handlers still run.
        });
        EntityRendererRegistry.register(SelvitecCreatures.SOLAR_BEAM, SolarBeamRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.SUPERNOVA, SupernovaRenderer::new);
        // These two tick after the blessed-power check above and before the darkening pass below.
        ClientTickEvents.END_CLIENT_TICK.register(BlessedChord::tick);
        ClientTickEvents.END_CLIENT_TICK.register(SunEffectSounds::tick);
        // While a supernova is near, push the boss-overlay world darkening up each tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no level or player, for example on the title screen, there is nothing to
            // search, so the pass is skipped.
            if (client.level == null || client.player == null) return;
            // The box search is a coarse filter: the player's box is grown by 31 blocks on each
            // side. Only supernova entities inside it are tested further.
            net.minecraft.world.phys.AABB near = client.player.getBoundingBox().inflate(31.0);
            for (var nova : client.level.getEntitiesOfClass(
                    com.selvitec.creature.sunchieftain.SupernovaEntity.class, near)) {
                // The squared-distance test narrows the box to a sphere of about 31.6 blocks,
                // since 31.6 squared is about 1000. A nova 30 blocks away gives 900 and passes;
                // one at 31 blocks along two axes gives 1922 and fails, even though it is inside
                // the box.
                if (nova.distanceToSqr(client.player) < 1000.0) {
                    // The game renderer is cast to the mixin accessor interface through Object,
                    // because the compiler does not know that GameRenderer implements that
                    // interface.
                    var go = (com.selvitec.mixin.client.GameRendererAccessor) (Object) client.gameRenderer;
                    // Each nova in range raises the darkening by 0.06, capped at 1.0. Starting at
                    // 0.5 the new value is 0.56; at 0.97 it becomes 1.0. Two novas in range add
                    // 0.12 in the same tick.
                    float darkness = Math.min(go.selvitec$getBossOverlayWorldDarkening() + 0.06F, 1.0F);
                    // The previous-frame value is set one step below the new one, so frame
                    // interpolation blends across this 0.06 step. For example it blends 0.50 to
                    // 0.56, or 0.94 to 1.0 at the cap.
                    go.selvitec$setBossOverlayWorldDarkeningO(darkness - 0.06F);
                    go.selvitec$setBossOverlayWorldDarkening(darkness);
                }
            }
        });
        EntityRendererRegistry.register(SelvitecCreatures.SUNSTRIKE, SunstrikeRenderer::new);
        com.selvitec.client.creature.stoneshaper.StoneshaperItemRenderers.install();
        EntityRendererRegistry.register(SelvitecCreatures.STONESHAPER, StoneshaperRenderer::new);
        // RisingPillarRenderer serves TRIAL_PILLAR, GAUNTLET_PILLAR and RISING_PILLAR.
        EntityRendererRegistry.register(SelvitecCreatures.TRIAL_PILLAR, RisingPillarRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.GAUNTLET_PILLAR, RisingPillarRenderer::new);
        // BoulderRenderer serves ROCK_SLING here and, through the lambdas below, the boulder
        // projectile and both trial platform types.
        EntityRendererRegistry.register(SelvitecCreatures.ROCK_SLING, BoulderRenderer::new);
        // Each menu type is paired with its screen constructor, so the client opens that screen
        // when the server opens a menu of that type.
        MenuScreens.register(StoneshaperTrade.TRADE_MENU, StoneshaperTradeScreen::new);
        MenuScreens.register(SunChieftainTradeMenu.TRADE_MENU, SunChieftainTradeScreen::new);
        MenuScreens.register(SunmaskTrade.TRADE_MENU, SunmaskTradeScreen::new);
        // The fissure itself draws nothing; only its GROUND_FISSURE_PIECE entities get a visible
        // renderer.
        EntityRendererRegistry.register(SelvitecCreatures.GROUND_FISSURE, NoopRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.GROUND_FISSURE_PIECE, GroundFissurePieceRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.STONE_SPIKE, StoneSpikeRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.RISING_PILLAR, RisingPillarRenderer::new);
        EntityRendererRegistry.register(SelvitecCreatures.PILLAR_PIECE, NoopRenderer::new);
        // The lambda with the diamond lets the compiler infer BoulderRenderer's type argument
        // separately for each entity type.
        EntityRendererRegistry.register(SelvitecCreatures.BOULDER_PROJECTILE, ctx -> new BoulderRenderer<>(ctx));
        EntityRendererRegistry.register(SelvitecCreatures.TRIAL_PLATFORM, ctx -> new BoulderRenderer<>(ctx));
        EntityRendererRegistry.register(SelvitecCreatures.CRUMBLING_TRIAL_PLATFORM, ctx -> new BoulderRenderer<>(ctx));
        // Creature ability packets are applied to the player's level.
        ClientPlayNetworking.registerGlobalReceiver(CreatureAbilities.Use.TYPE,
            (payload, ctx) -> CreatureAbilities.apply(ctx.player().level(), payload));
        ClientPlayNetworking.registerGlobalReceiver(CreatureAbilities.Interrupt.TYPE,
            (payload, ctx) -> CreatureAbilities.apply(ctx.player().level(), payload));
        ClientPlayNetworking.registerGlobalReceiver(CreatureAbilities.JumpToSection.TYPE,
            (payload, ctx) -> CreatureAbilities.apply(ctx.player().level(), payload));
        ClientPlayNetworking.registerGlobalReceiver(CreatureAbilities.Sync.TYPE,
            (payload, ctx) -> CreatureAbilities.apply(ctx.player().level(), payload));
        com.selvitec.client.creature.frozen.FrozenRendering.init();
        // Boss bar skins go to CreatureBossBars, which the disconnect handler below clears.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
            CreatureBossBar.Skin.TYPE,
            (payload, ctx) -> CreatureBossBars.apply(payload));
        // END_LEVEL_TICK fires only while a client level is ticking, so the boss music player does
        // not tick on menus, unlike the END_CLIENT_TICK callbacks.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_LEVEL_TICK
            .register(level -> com.selvitec.client.creature.boss.BossMusicPlayer.tick());
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
            CreatureAnimations.Sync.TYPE,
            (payload, ctx) -> CreatureAnimations.apply(ctx.player().level(), payload));
        BlockEntityRendererRegistry.register(SelvitecDoors.VEIL_BLOCK_ENTITY, c -> new VeilRenderer());
        // The gong's model layer is registered with its body-layer factory, so GongRenderer can
        // bake that layer from its context when it is constructed.
        ModelLayerRegistry.registerModelLayer(GongRenderer.LAYER, GongRenderer::createBodyLayer);
        BlockEntityRendererRegistry.register(MonasteryGongs.GONG_BLOCK_ENTITY, GongRenderer::new);
        // Magic FX render through the mod's own post pipeline; its shaders reload with the client resources.
        FxManager.setRenderer(new PostFxRenderer());
        // The Boolean carries no data: prepare does no work and returns TRUE, and the only effect
        // is the shader reload in apply after client resources reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(SelvitecMaxMod.id("fx"),
        new SimpleReloadListener<Boolean>() {
            @Override protected Boolean prepare(PreparableReloadListener.SharedState shared) { return Boolean.TRUE; }
            @Override protected void apply(Boolean prepared, PreparableReloadListener.SharedState shared) {
                FxManager.reloadShaders();
            }
        });

        SkillKeys.register();
        BladeKeys.register();
        CutsceneDirector.load();
        // Cooldown payloads update ClientSkills, which onUse reads through remaining before it
        // allows a cast.
        ClientPlayNetworking.registerGlobalReceiver(CooldownPayload.TYPE, (payload, ctx) -> ClientSkills.apply(payload));
        // Each spell FX payload starts an effect in FxManager, which FxManager.tick advances and
        // the spell_fx HUD layer draws.
        ClientPlayNetworking.registerGlobalReceiver(SpellFxPayload.TYPE, (payload, ctx) -> FxManager.start(payload));
        // Gravitia data replaces the world map held by GravitiaWorldPass; the disconnect handler
        // resets it to an empty map.
        ClientPlayNetworking.registerGlobalReceiver(GravitiaSyncPayload.TYPE,
                (payload, ctx) -> GravitiaWorldPass.setData(payload.worlds()));

        // Leaving a server drops cooldowns, Gravitia data, active FX and boss bars.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> {
            ClientSkills.clear();
            // An empty immutable map is passed rather than null, so GravitiaWorldPass is given a
            // map, not null, after a disconnect.
            GravitiaWorldPass.setData(java.util.Map.of());
            FxManager.clear();
            com.selvitec.client.creature.boss.CreatureBossBars.clear();
        });

        // The main tick runs after the blessed, supernova and sound callbacks registered above,
        // and before FrozenRendering.clientTick.
        ClientTickEvents.END_CLIENT_TICK.register(SelvitecClient::tick);
        ClientTickEvents.END_CLIENT_TICK.register(FrozenRendering::clientTick);
        // addLast appends each layer, so these draw in the order added: spell FX, cast titles,
        // skill card and then the cutscene layer on top.
        HudElementRegistry.addLast(SelvitecMaxMod.id("spell_fx"),
                (g, tickCounter) -> FxManager.renderHud(g, tickCounter.getGameTimeDeltaPartialTick(true)));
        HudElementRegistry.addLast(SelvitecMaxMod.id("cast_titles"),
                (g, tickCounter) -> CastTitles.render(g, tickCounter.getGameTimeDeltaPartialTick(true)));
        HudElementRegistry.addLast(SelvitecMaxMod.id("skill_card"), SkillHud::extract);
        HudElementRegistry.addLast(SelvitecMaxMod.id("cutscene"),
                (g, tickCounter) -> CutsceneDirector.renderHud(g, tickCounter.getGameTimeDeltaPartialTick(true)));
        // Item classes stay client-safe by holding hooks instead of naming client code.
        com.selvitec.magic.MagicItem.clientUseHook = SelvitecClient::onUse;
        // Gives item code a way to get a skill key's label from SkillKeys without naming that
        // client class.
        com.selvitec.magic.MagicItem.skillKeyName = SkillKeys::label;
        // Using a magic item on a block casts on the client and fails so the block itself is not used.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // The server side and spectators pass, so vanilla block use and other handlers run as
            // usual for them.
            if (!level.isClientSide() || player.isSpectator()) return InteractionResult.PASS;
            Item held = player.getItemInHand(hand).getItem();
            // Any item that is not a MagicItem passes, leaving block use unchanged.
            if (!(held instanceof com.selvitec.magic.MagicItem carrier)) return InteractionResult.PASS;
            onUse(player, carrier);
            // The swing is played locally because the interaction is cancelled, so the game does
            // not swing for it.
            player.swing(hand, SwingAnimation.DEFAULT, false);
            // FAIL stops further processing. On the client it also keeps Fabric from sending the
            // block-use packet, so the cast reaches the server only through onUse's own payload.
            return InteractionResult.FAIL;
        });
        SelvitecMaxMod.LOGGER.info("Selvitec client online: the Stellar Remote answers to its wielder");
    }

    /**
     * Per client tick: advances skill cooldowns, cutscenes and FX, handles the cutscene key, and selects a
     * skill when its key is pressed while the player holds that skill set's item.
     */
    private static void tick(Minecraft mc) {
        // ClientSkills.tick is outside the pause check, so it also runs on paused ticks.
        ClientSkills.tick();
        // Cutscenes and FX freeze while the game is paused.
        boolean paused = mc.isPaused();
        if (!paused) CutsceneDirector.tick();
        // The cutscene key toggles or skips the current cutscene.
        LocalPlayer skipper = mc.player;
        // The loop drains every press queued since the last tick. Two presses in one tick call
        // toggleOrSkip twice; with no player the message is dropped but the press is still
        // consumed.
        while (SkillKeys.cutscenes.consumeClick()) {
            Component message = CutsceneDirector.toggleOrSkip();
            if (message != null && skipper != null) {
                skipper.sendOverlayMessage(message.copy().withStyle(ChatFormatting.GOLD));
            }
        }
        // FX advance after the cutscene key is handled, and neither advances while paused.
        if (!paused) FxManager.tick(mc);
        // Every skill key is drained on every tick, even when no set item is held or a screen is
        // open, so rejected presses never carry over to a later tick.
        for (SkillSet ss : SkillSet.all()) {
            for (Skill skill : ss.skills) {
                KeyMapping key = SkillKeys.of(skill);
                while (key.consumeClick()) {
                    // Only select while no screen is open and the player holds this set's item.
                    if (mc.gui.screen() == null
                            && com.selvitec.magic.MagicItem.holds(mc.player, ss)) {
                        ClientSkills.select(skill);
                    }
                }
            }
        }
    }

    /** Right-click while holding a skill item: cycle with shift, otherwise cast if its cooldown allows. */
    private static void onUse(Player player, com.selvitec.magic.MagicItem carrier) {
        // The selected skill is read before the shift branch; the shift branch itself uses next
        // instead.
        Skill active = ClientSkills.selected(carrier.skills);
        if (player.isShiftKeyDown()) {
            // Shift-use only moves the selection to the next skill of this item's set and never
            // casts.
            ClientSkills.select(ClientSkills.next(carrier.skills));
            return;
        }

        // remaining is a count of ticks, from cooldowns applied through CooldownPayload.
        int remaining = ClientSkills.remaining(active);
        if (remaining > 0) {
            // Rounds ticks up to whole seconds at 20 ticks per second: 1 or 20 ticks show 1
            // second, 21 shows 2, 40 shows 2.
            int seconds = (remaining + 19) / 20;
            // The message goes to Minecraft.getInstance().player, the local player, and not to the
            // player parameter.
            Minecraft.getInstance().player.sendOverlayMessage(Component
                    .translatable("message.selvitec.skill.recharging", active.title(), seconds)
                    .withStyle(ChatFormatting.DARK_PURPLE));
        } else if (ClientPlayNetworking.canSend(CastSkillPayload.TYPE)) {
            // The skill is sent as its index from SkillSet.indexOf, so the server must resolve
            // indexes in the same order as the client.
            ClientPlayNetworking.send(new CastSkillPayload(SkillSet.indexOf(active)));
        }
    }
}
