/*
 * Wires the mod's client-side visuals into the platform's registration events: a GUI layer, key
 * mappings, standalone and special item models, a select-model property, menu screens, item, fluid
 * and effect client extensions, block entity and entity renderers, the venom model layer, particle
 * providers, render pipelines and render state modifiers. Each method marked with SubscribeEvent
 * takes one event type. It either registers entries directly or passes the event to the class that
 * owns those entries. The only state is the VENOM key, which registerExtraModels uses as the
 * storage location of the venom layer definition. No handler calls another, so their relative
 * order is set only by whoever fires the events.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.client.itemmodel.SlotSelectProperty;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.fluids.FluidClientExtensions;
import com.selvitec.arcana.fluids.ModFluids;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.client.gui.VanillaGuiLayers;
import com.selvitec.arcana.platform.event.EntityRenderersEvent;
import com.selvitec.arcana.platform.event.ModelEvent;
import com.selvitec.arcana.platform.event.RegisterClientExtensionsEvent;
import com.selvitec.arcana.platform.event.RegisterFluidModelsEvent;
import com.selvitec.arcana.platform.event.RegisterGuiLayersEvent;
import com.selvitec.arcana.platform.event.RegisterKeyMappingsEvent;
import com.selvitec.arcana.platform.event.RegisterMenuScreensEvent;
import com.selvitec.arcana.platform.event.RegisterParticleProvidersEvent;
import com.selvitec.arcana.platform.event.RegisterRenderPipelinesEvent;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;
import com.selvitec.arcana.platform.event.RegisterSelectItemModelPropertyEvent;
import com.selvitec.arcana.platform.event.RegisterSpecialModelRendererEvent;
import com.selvitec.arcana.platform.event.SubscribeEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.potion.NoShowMobEffectExtensions;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.enchant.RenderProjectorEnchant;
import com.selvitec.arcana.render.entity.RenderAOEArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderArcanaBolt;
import com.selvitec.arcana.render.entity.RenderAuthorityArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderBeamProjectileEntity;
import com.selvitec.arcana.render.entity.RenderButterfly;
import com.selvitec.arcana.render.entity.RenderFaeEntity;
import com.selvitec.arcana.render.entity.RenderGateChainEntity;
import com.selvitec.arcana.render.entity.RenderGateWeaponProjectile;
import com.selvitec.arcana.render.entity.RenderGunBeamProjectile;
import com.selvitec.arcana.render.entity.RenderGunEntity;
import com.selvitec.arcana.render.entity.RenderHexBoltEntity;
import com.selvitec.arcana.render.entity.RenderIsleSpireEntity;
import com.selvitec.arcana.render.entity.RenderLightDownpourBeamEntity;
import com.selvitec.arcana.render.entity.RenderLightDownpourEntity;
import com.selvitec.arcana.render.entity.RenderLightningEntity;
import com.selvitec.arcana.render.entity.RenderMentalDisplacement;
import com.selvitec.arcana.render.entity.RenderMistmotherBallEntity;
import com.selvitec.arcana.render.entity.RenderMysticStaffArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderMysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderPlaywrightEntity;
import com.selvitec.arcana.render.entity.RenderReplicaTeleportEntity;
import com.selvitec.arcana.render.entity.RenderSevenfoldBloomArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderSmiteEntity;
import com.selvitec.arcana.render.entity.RenderSpatialDisorientationArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderWeaponProjectile;
import com.selvitec.arcana.render.entity.familiar.RenderFamiliarEntity;
import com.selvitec.arcana.render.entity.venom.ModelVenom;
import com.selvitec.arcana.render.entity.venom.RenderVenom;
import com.selvitec.arcana.render.gui.ArcanaGui;
import com.selvitec.arcana.render.gui.ModScreens;
import com.selvitec.arcana.render.item.ArcanaSpecialItemModel;
import com.selvitec.arcana.render.item.ArcaneCircleItemStackRenderer;
import com.selvitec.arcana.render.item.ArcaneCircleProjectorItemStackRenderer;
import com.selvitec.arcana.render.item.FogProjectorItemStackRenderer;
import com.selvitec.arcana.render.item.HoardGateGauntletRenderer;
import com.selvitec.arcana.render.item.KingsbrandRenderer;
import com.selvitec.arcana.render.item.MagicalItemRender;
import com.selvitec.arcana.render.item.ManaCircuitItemStackRenderer;
import com.selvitec.arcana.render.item.MatchlockRenderer;
import com.selvitec.arcana.render.item.MistmotherRenderer;
import com.selvitec.arcana.render.item.MysticStaffRenderer;
import com.selvitec.arcana.render.item.PactbreakerRenderer;
import com.selvitec.arcana.render.item.PlaywrightRenderer;
import com.selvitec.arcana.render.item.ProximityProjectionKeysRenderer;
import com.selvitec.arcana.render.item.ReplicaRenderer;
import com.selvitec.arcana.render.item.ScrollCaseFirstArtRenderer;
import com.selvitec.arcana.render.item.ScrollCaseRenderer;
import com.selvitec.arcana.render.item.SpatialStaffRenderer;
import com.selvitec.arcana.render.item.StaffSageRenderer;
import com.selvitec.arcana.render.item.UsurpersEdgeRenderer;
import com.selvitec.arcana.render.item.WeaponProjectileBowRenderer;
import com.selvitec.arcana.render.overlay.RenderBlackBurning;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.render.shader.ModShaders;
import com.selvitec.arcana.render.tile.ArcaneCircleProjectorRenderer;
import com.selvitec.arcana.render.tile.ArcaneCircleRenderer;
import com.selvitec.arcana.render.tile.FogProjectorRenderer;
import com.selvitec.arcana.render.tile.InvisibleBarrierBlockRenderer;
import com.selvitec.arcana.render.tile.ManaCircuitMagitechRenderer;
import com.selvitec.arcana.render.tile.ManaCircuitRenderer;
import com.selvitec.arcana.tile.ModTileEntities;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.Identifier;

/**
 * Holds the client registration handlers as instance methods, so they run on the particular
 * instance handed to the event bus, and VENOM is likewise a per-instance field rather than a
 * shared constant. Adding a new renderer, model, screen or key usually means adding one line to
 * the matching handler below, or to the delegate it calls.
 */
public class ClientHandlerModEventBus {

    /**
     * Key of the venom model layer, "selvitec:venom" with layer name "main". The definition
     * registered in registerExtraModels is stored under this exact location, so any code that
     * bakes or looks up the venom model must build an equal location. A different namespace, path
     * or layer name will not find the definition.
     */
    ModelLayerLocation VENOM = new ModelLayerLocation(Identifier.fromNamespaceAndPath("selvitec", "venom"), "main");

    /**
     * Inserts the mod's HUD layer directly above the vanilla effects layer, so it is drawn after
     * that layer and can cover it. The layer is keyed by ArcanaGui.ID, so that identifier must be
     * unique among GUI layers.
     */
    @SubscribeEvent
    public void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.EFFECTS,ArcanaGui.ID,new ArcanaGui());
    }
    /**
     * The key mappings are defined and registered inside Keybinds; this handler only passes the
     * event along, so new bindings belong there.
     */
    @SubscribeEvent
    public void registerKeyMappings(RegisterKeyMappingsEvent event)
    {
        Keybinds.register(event);
    }
    /**
     * Standalone models are models loaded and baked even though no block or item definition points
     * to them. RenderBaseItem decides which ones to add to the event.
     */
    @SubscribeEvent
    public void registerModels(ModelEvent.RegisterStandalone event) {
        RenderBaseItem.registerOtherModels(event);
    }
    /**
     * Maps ArcanaSpecialItemModel.TYPE_ID to the codec of its Unbaked form. An item model
     * definition that names this type id is decoded through that codec. Without this line, such a
     * definition would not find a decoder for its type.
     */
    @SubscribeEvent
    public void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event){
        event.register(ArcanaSpecialItemModel.TYPE_ID, ArcanaSpecialItemModel.Unbaked.MAP_CODEC);
    }
    /**
     * Makes SlotSelectProperty available to select-type item models under SlotSelectProperty.ID.
     * TYPE carries the property's type object, so the id here must match the one used in model
     * definitions.
     */
    @SubscribeEvent
    public void registerSelectItemModelProperties(RegisterSelectItemModelPropertyEvent event){
        event.register(SlotSelectProperty.ID, SlotSelectProperty.TYPE);
    }
    /**
     * The pairing of each menu type with its screen factory happens inside ModScreens; this
     * handler only forwards the event.
     */
    @SubscribeEvent
    public void menuScreensRegister(RegisterMenuScreensEvent event)
    {
        ModScreens.register(event);
    }

    /**
     * Each item is paired with a MagicalItemRender built from a factory, either a constructor
     * reference or a no-argument lambda, which behave the same for these constructors.
     * Construction is left to MagicalItemRender rather than done here. Entries from ModItems are
     * fetched with get(), so their registry holders must already be filled when this event fires.
     * The same method also registers the fluid type and the effect helpers below.
     */
    @SubscribeEvent
    public void registerItemRenderers(RegisterClientExtensionsEvent event){
        event.registerItem(new MagicalItemRender(MysticStaffRenderer::new),ModItems.explosionStaff.get());
        event.registerItem(new MagicalItemRender(() -> new StaffSageRenderer()),ModItems.sageStaff.get());
        event.registerItem(new MagicalItemRender(SpatialStaffRenderer::new),ModItems.spatialStaff.get());
        event.registerItem(new MagicalItemRender(() -> new MatchlockRenderer()),ModItems.matchlock.get());
        event.registerItem(new MagicalItemRender(() -> new PlaywrightRenderer()),ModItems.playwright.get());
        event.registerItem(new MagicalItemRender(() -> new ProximityProjectionKeysRenderer()), ModItems.proximityProjectionKeys.get());
        event.registerItem(new MagicalItemRender(ReplicaRenderer::new), ModItems.replica.get());
        event.registerItem(new MagicalItemRender(() -> new KingsbrandRenderer()), ModItems.kingsbrand.get());
        event.registerItem(new MagicalItemRender(MistmotherRenderer::new), ModItems.mistmother.get());
        event.registerItem(new MagicalItemRender(PactbreakerRenderer::new), ModItems.pactbreaker.get());
        event.registerItem(new MagicalItemRender(() -> new WeaponProjectileBowRenderer()), ModItems.weaponShooterBow.get());
        event.registerItem(new MagicalItemRender(UsurpersEdgeRenderer::new), ModItems.usurpers_edge.get());
        event.registerItem(new MagicalItemRender(() -> new HoardGateGauntletRenderer()), ModItems.hoardGateGauntlet.get());
        // These five block items are read as plain fields on ModBlocks, not through get(), so each
        // field must already hold its item when this line runs. The two mana circuit items,
        // manaCircuitBlockItem and manaCircuitMagitechBlockItem, share
        // ManaCircuitItemStackRenderer, but each one gets its own MagicalItemRender wrapper.
        event.registerItem(new MagicalItemRender(FogProjectorItemStackRenderer::new),ModBlocks.fogProjectorBlockItem);
        event.registerItem(new MagicalItemRender(ArcaneCircleProjectorItemStackRenderer::new),ModBlocks.arcaneCircleProjectorBlockItem);
        event.registerItem(new MagicalItemRender(ManaCircuitItemStackRenderer::new),ModBlocks.manaCircuitBlockItem);
        event.registerItem(new MagicalItemRender(ManaCircuitItemStackRenderer::new),ModBlocks.manaCircuitMagitechBlockItem);
        event.registerItem(new MagicalItemRender(ArcaneCircleItemStackRenderer::new),ModBlocks.arcaneCircleBlockItem);
        event.registerItem(new MagicalItemRender(ScrollCaseRenderer::new), ModItems.scroll_case.get());
        event.registerItem(new MagicalItemRender(ScrollCaseFirstArtRenderer::new), ModItems.scrollCaseFirstArt.get());

        // Client-side fluid properties for the murky fluid come from FluidClientExtensions. That
        // class also supplies the fluid models in registerFluidModels, so both handlers must run
        // for the fluid to be drawn.
        event.registerFluidType(new FluidClientExtensions(), ModFluids.MURKY_FLUID.get());
        // The same helper is applied to eight effects: seven cooldowns plus BLEEDING. An effect
        // left out of this list keeps the default client handling for mob effects. A new effect
        // that needs the same treatment needs its own line here.
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.BA_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.CM_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.REPLICA_SHOCKWAVE_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.FOGVEIL_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.ZAP_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.FOGVEIL_INVIS_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.SELECTIVE_DISPLACEMENT_COOLDOWN);
        NoShowMobEffectExtensions.registerHelper(event, ModEffects.BLEEDING);
        // The jousting part registers its client extensions on this same event.
        // SelvitecArcanaMod.jousting must already be set when this runs.
        SelvitecArcanaMod.jousting.registerRenderer(event);
    }

    /**
     * Fluid model registration is kept in FluidClientExtensions next to the fluid's other client
     * extensions.
     */
    @SubscribeEvent
    public void registerFluidModels(RegisterFluidModelsEvent event) {
        FluidClientExtensions.registerModels(event);
    }

    /**
     * Block entity types come first, then entity types. Every type fetched with get() must already
     * be registered when this event fires. Each call gives the event a renderer factory, a
     * constructor reference, rather than a renderer instance.
     */
    @SubscribeEvent
    public void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event){
        // The first five block entity types get renderers of their own. Each one renders a type
        // whose visuals differ from the generic circle.
        event.registerBlockEntityRenderer(ModTileEntities.invisibleBarrier.get(), InvisibleBarrierBlockRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.projector.get(), ArcaneCircleProjectorRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.fogProjector.get(), FogProjectorRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.circuitMagitech.get(), ManaCircuitMagitechRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.circuit.get(), ManaCircuitRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.arcane_circle.get(), ArcaneCircleRenderer::new);
        // From here to the end of the block entity list, every type shares ArcaneCircleRenderer
        // with arcane_circle. So that renderer must cope with each of these block entity types,
        // and a change to it affects every one of them. A new circle type that looks like the
        // others only needs one more line in this run.
        event.registerBlockEntityRenderer(ModTileEntities.alarmBoundary.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.displacementBoundary.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.drainLifeBoundary.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.gravityBoundary.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.raiseEnclosureBoundary.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.tangibleBoundary.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.weaponShooter.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.strengthening.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.projection.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.hoard_gate.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.inner_realm.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.powerConsolidation.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.proximityProjection.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.ascension.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.equivalentDisplacement.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.mentalDisplacement.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.orderedDisplacement.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.projectileDisplacement.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.protectiveDisplacement.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.scrying.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.alchemicalExchange.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.catalystExchange.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.chronalExchange.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.contract.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.damageExchange.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.durabilityExchange.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.immunityExchange.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.bindingEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.blackFlameEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.clairvoyanceEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.deathCollectionEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.faySightEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.reversionEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.insightEyes.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.borrowedAuthority.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.chalice_of_dawn.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.damageReplication.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.mysticStaff.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.spatialDisorientation.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.sevenfold_bloom.get(), ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.summonFamiliar.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.sharedVision.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.recallFamiliar.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.swapFamiliar.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.familiarsGarden.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.butterflyEffect.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.retribution.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.presenceConcealment.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.hex_bolt.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.binding_vow.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.light_downpour.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.probabilityAlter.get(),ArcaneCircleRenderer::new);
        event.registerBlockEntityRenderer(ModTileEntities.selectiveDisplacement.get(),ArcaneCircleRenderer::new);

        // Each entity type is paired with exactly one renderer factory. An entity type whose
        // renderer is missing here is left without a renderer once rendering starts.
        event.registerEntityRenderer(ModEntities.WEAPON_PROJECTILE.get(), RenderWeaponProjectile::new);
        event.registerEntityRenderer(ModEntities.GATE_WEAPON_PROJECTILE.get(), RenderGateWeaponProjectile::new);
        event.registerEntityRenderer(ModEntities.MENTAL_DISPLACEMENT.get(), RenderMentalDisplacement::new);
        event.registerEntityRenderer(ModEntities.FAMILIAR.get(), RenderFamiliarEntity::new);
        event.registerEntityRenderer(ModEntities.EXPLOSION_ARCANE_CIRCLE.get(), RenderMysticStaffArcaneCircleEntity::new);
        event.registerEntityRenderer(ModEntities.BEAM_ARCANE_CIRCLE.get(), RenderMysticStaffBeamArcaneCircleEntity::new);
        event.registerEntityRenderer(ModEntities.SEVENFOLD_BLOOM.get(), RenderSevenfoldBloomArcaneCircleEntity::new);
        event.registerEntityRenderer(ModEntities.SPATIAL_DISORIENTATION.get(), RenderSpatialDisorientationArcaneCircleEntity::new);
        event.registerEntityRenderer(ModEntities.AUTHORITY.get(), RenderAuthorityArcaneCircleEntity::new);
        event.registerEntityRenderer(ModEntities.FAE.get(), RenderFaeEntity::new);
        // The venom entity is drawn by RenderVenom. The venom model layer is registered
        // separately, in registerExtraModels, under the VENOM key.
        event.registerEntityRenderer(ModEntities.VENOM.get(), RenderVenom::new);
        event.registerEntityRenderer(ModEntities.GATE_CHAIN.get(), RenderGateChainEntity::new);
        event.registerEntityRenderer(ModEntities.SMITE.get(), RenderSmiteEntity::new);
        event.registerEntityRenderer(ModEntities.MISTMOTHER_BALL.get(), RenderMistmotherBallEntity::new);
        // LIGHTNING and LIGHTNING_BOLT are separate entity types, and each is paired with a
        // different renderer.
        event.registerEntityRenderer(ModEntities.LIGHTNING.get(), RenderLightningEntity::new);
        event.registerEntityRenderer(ModEntities.LIGHTNING_BOLT.get(), RenderArcanaBolt::new);
        event.registerEntityRenderer(ModEntities.BUTTERFLY.get(), RenderButterfly::new);
        event.registerEntityRenderer(ModEntities.HEX_BOLT.get(), RenderHexBoltEntity::new);
        event.registerEntityRenderer(ModEntities.BEAM_PROJECTILE.get(), RenderBeamProjectileEntity::new);
        event.registerEntityRenderer(ModEntities.LIGHT_DOWNPOUR.get(), RenderLightDownpourEntity::new);
        event.registerEntityRenderer(ModEntities.LIGHT_DOWNPOUR_BEAM.get(), RenderLightDownpourBeamEntity::new);
        event.registerEntityRenderer(ModEntities.ISLE_SPIRE.get(), RenderIsleSpireEntity::new);
        event.registerEntityRenderer(ModEntities.PLAYWRIGHT.get(), RenderPlaywrightEntity::new);
        event.registerEntityRenderer(ModEntities.REPLICA_TELEPORT.get(), RenderReplicaTeleportEntity::new);
        // The AOE explosion circle uses its own renderer class rather than the one for
        // EXPLOSION_ARCANE_CIRCLE, even though both entities are explosion arcane circles.
        event.registerEntityRenderer(ModEntities.AOE_EXPLOSION_ARCANE_CIRCLE.get(), RenderAOEArcaneCircleEntity::new);
        event.registerEntityRenderer(ModEntities.GUN_ENTITY.get(), RenderGunEntity::new);
        event.registerEntityRenderer(ModEntities.GUN_BEAM_PROJECTILE.get(), RenderGunBeamProjectile::new);
    }
    /**
     * This is the only layer definition registered in this class. The venom model's layer is
     * supplied as a reference to ModelVenom.createBodyLayer, so the method is called by whoever
     * consumes the event rather than here.
     */
    @SubscribeEvent
    public void registerExtraModels(EntityRenderersEvent.RegisterLayerDefinitions event) {

        // Uses this instance's VENOM field as the storage key. A location built elsewhere finds
        // this definition only if it has the same namespace, path and layer name.
        event.registerLayerDefinition(VENOM, ModelVenom::createBodyLayer);
    }
    /**
     * Particle providers are tied to their particle types inside ModParticles; this handler only
     * forwards the event.
     */
    @SubscribeEvent
    public void registerParticles(RegisterParticleProvidersEvent evt) {
        ModParticles.registerFactories(evt);
    }

    /**
     * Render pipelines are created and registered inside ModShaders. Renderers that rely on those
     * pipelines need this event to have run before they draw.
     */
    @SubscribeEvent
    public void registerShaders(RegisterRenderPipelinesEvent event) {
        ModShaders.registerShaders(event);
    }
    /**
     * Four separate modules each add their own render state modifiers to the same event.
     * ItemUseRenderBridge and ActingClientEffect come from this class's own package, while the
     * other two come from the render packages. Each call is independent of the others, so a new
     * modifier only needs one more call here.
     */
    @SubscribeEvent
    public void registerRenderStateModifiers(RegisterRenderStateModifiersEvent event) {
        ItemUseRenderBridge.registerRenderState(event);
        ActingClientEffect.registerActingRenderState(event);
        RenderProjectorEnchant.registerProjectorRenderState(event);
        RenderBlackBurning.registerBlackBurningRenderState(event);
    }
}
