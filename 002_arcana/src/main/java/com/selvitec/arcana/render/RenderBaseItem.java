/*
 * Declares standalone item models in the "selvitec" namespace as identifier/key pairs, registers
 * them with the standalone model event, and submits the quads of a loaded QuadCollection as custom
 * geometry. Each pair's key is built once when the class initialises. registerOtherModels hands
 * that same key, together with an unbaked quad-collection model for the pair's identifier, to the
 * event. render takes a QuadCollection, picks a render type and lighting from its flags, and
 * writes every quad through one shared QuadInstance.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.model.SimpleUnbakedStandaloneModel;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.platform.event.ModelEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import net.fabricmc.fabric.api.client.model.loading.v1.UnbakedExtraModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

/**
 * Holds the standalone model keys for item models in the "selvitec" namespace and submits their baked
 * quads.
 */
public class RenderBaseItem {
    /**
     * This is the translucent item sheet wrapped for full-bright drawing. render falls back to it
     * only when no explicit type is given and isAdditive is true.
     */
    private static final RenderType FULL_BRIGHT_ITEM =
            ArcanaWrappedRenderTypes.wrapFullBright(
                    Sheets.translucentItemSheet(),
                    "selvitec_fullbright_item"
            );

    /**
     * Each field pairs an identifier with a key built from it at class load. These four point at
     * the bow's standby and pulling_0 to pulling_2 models.
     */
    public static ModelKeyPair standby = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/weapon_projectile_bow_standby"));
    public static ModelKeyPair pulling0 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/weapon_projectile_bow_pulling_0"));
    public static ModelKeyPair pulling1 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/weapon_projectile_bow_pulling_1"));
    public static ModelKeyPair pulling2 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/weapon_projectile_bow_pulling_2"));

    public static ModelKeyPair kingsbrand = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/kingsbrand_model"));

    public static ModelKeyPair redkeymodel = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/proximity_projection_key"));

    public static ModelKeyPair hoardGauntlet = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/hoard_gate_gauntlet_model"));

    public static ModelKeyPair mistmother = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/mistmother_model"));

    public static ModelKeyPair usurpers_edge = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/usurpers_edge_model"));

    public static ModelKeyPair usurpersEdgeBlocking = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/usurpers_edge_blocking2_model"));

    /**
     * The scroll case models come as a base model, three numbered ones and an "ister" one. The
     * same five appear in a plain set and in a first_art set.
     */
    public static ModelKeyPair scroll_case = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_model"));

    public static ModelKeyPair scroll_case1 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_1"));

    public static ModelKeyPair scroll_case2 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_2"));

    public static ModelKeyPair scroll_case3 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_3"));

    public static ModelKeyPair scrollCaseIster = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_ister"));

    public static ModelKeyPair scrollCaseFirstArt = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_first_art_model"));

    public static ModelKeyPair scrollCaseFirstArt1 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_first_art_1"));

    public static ModelKeyPair scrollCaseFirstArt2 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_first_art_2"));

    public static ModelKeyPair scrollCaseFirstArt3 = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_first_art_3"));

    public static ModelKeyPair scrollCaseFirstArtIster = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/scroll_case_first_art_ister"));

    public static ModelKeyPair staff = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/staff_sage_model"));

    public static ModelKeyPair isle_spire = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/isle_spire_model"));

    public static ModelKeyPair replica = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/replica_model"));

    public static ModelKeyPair replicaBlocking = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/replica_blocking_model"));

    public static ModelKeyPair pactbreaker = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/pactbreaker_model"));

    public static ModelKeyPair spatial_staff = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/spatial_disorientation_staff_model"));

    public static ModelKeyPair mystic_staff = new ModelKeyPair(
            Identifier.fromNamespaceAndPath("selvitec", "item/mystic_staff_model"));

    /**
     * Couples a model identifier with the standalone key registered for it. The key is derived in
     * the constructor, so both fields describe the same model unless one is reassigned later,
     * which the public non-final fields allow.
     */
    public static class ModelKeyPair{
        public StandaloneModelKey<QuadCollection> key;
        public Identifier id;

        public ModelKeyPair(Identifier id){
            this.id = id;
            key = getMRL(id);
        }
    }

    /**
     * Makes a new key whose name supplier returns the identifier's debug file name, so each call
     * yields a separate key object even for the same identifier.
     */
    public static StandaloneModelKey<QuadCollection> getMRL(Identifier rl){
        return new StandaloneModelKey<>(() -> rl.toDebugFileName());
    }

    /**
     * The key registered is the one already stored in the pair, not a fresh getMRL result.
     */
    public static void registerModel(ModelEvent.RegisterStandalone event, ModelKeyPair modelKeyPair){
        UnbakedExtraModel<QuadCollection> model = SimpleUnbakedStandaloneModel.quadCollection(modelKeyPair.id);
        event.register(modelKeyPair.key, model);
    }
    /**
     * Registers every ModelKeyPair field declared above. A new pair needs its own line here to be
     * registered with the event.
     */
    public static void registerOtherModels(ModelEvent.RegisterStandalone event) {

        registerModel(event,standby);
        registerModel(event,pulling0);
        registerModel(event,pulling1);
        registerModel(event,pulling2);

        registerModel(event,redkeymodel);

        registerModel(event,hoardGauntlet);

        registerModel(event,kingsbrand);
        registerModel(event,mistmother);

        registerModel(event,usurpers_edge);
        registerModel(event,usurpersEdgeBlocking);

        registerModel(event,scroll_case);
        registerModel(event,scroll_case1);
        registerModel(event,scroll_case2);
        registerModel(event,scroll_case3);
        registerModel(event,scrollCaseIster);

        registerModel(event,scrollCaseFirstArt);
        registerModel(event,scrollCaseFirstArt1);
        registerModel(event,scrollCaseFirstArt2);
        registerModel(event,scrollCaseFirstArt3);
        registerModel(event,scrollCaseFirstArtIster);

        registerModel(event,staff);
        registerModel(event,isle_spire);

        registerModel(event,replica);
        registerModel(event,replicaBlocking);
        registerModel(event,pactbreaker);

        registerModel(event,spatial_staff);
        registerModel(event,mystic_staff);
    }

    public static void render(
            QuadCollection model,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            RenderType type,
            boolean isAdditive
    ) {
        // One QuadInstance carries the light and overlay for every quad written below.
        QuadInstance instance = new QuadInstance();

        // Full-bright light is set whenever isAdditive is true, even when an explicit type is
        // passed. Otherwise the light stays at whatever QuadInstance starts with.
        if (isAdditive) {
            // full block and sky light
            instance.setLightCoords(LightTexture.FULL_BRIGHT);
        }

        instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);

        // A non-null type always wins. With null, isAdditive true picks FULL_BRIGHT_ITEM and false
        // picks the plain translucent item sheet. For example, render(model, stack, collector,
        // null, true) draws through FULL_BRIGHT_ITEM at full brightness.
        RenderType renderType = type != null
                ? type
                : isAdditive
                ? FULL_BRIGHT_ITEM
                : Sheets.translucentItemSheet();

        submitNodeCollector.submitCustomGeometry(
                poseStack,
                renderType,
                (pose, buffer) -> {
                    // A null model still submits a geometry node, but that node writes no
                    // vertices.
                    if (model != null) {
                        for (BakedQuad quad : model.getAll()) {
                            buffer.putBakedQuad(pose, quad, instance);
                        }
                    }
                }
        );
    }
}
