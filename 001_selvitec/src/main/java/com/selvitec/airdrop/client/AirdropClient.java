package com.selvitec.airdrop.client;

import com.selvitec.airdrop.AirdropEntities;
import com.selvitec.airdrop.KeypadEntry;
import com.selvitec.airdrop.KeypadNetwork;
import com.selvitec.airdrop.SupplyCrateBlocks;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;

/**
 * Registers client-only rendering and UI: the Supply Crate menu screen, the falling-crate, Supply
 * Aircraft and flare entity renderers, and the keypad packet receivers.
 */
public final class AirdropClient {
    /** The keypad the local player has open, or null. Read when its server reply arrives. */
    private static KeypadScreen openKeypad;

    private AirdropClient() {
    }

    /** Wires menu screens, entity renderers and keypad receivers once the client is running. */
    public static void init() {
        MenuScreens.register(SupplyCrateBlocks.SUPPLY_CRATE_MENU, SupplyCrateScreen::new);
        EntityRendererRegistry.register(
                AirdropEntities.SUPPLY_CRATE_FALL,
                context -> new SupplyCrateFallRenderer(context));
        EntityRendererRegistry.register(
                AirdropEntities.SUPPLY_PLANE,
                context -> new SupplyAircraftRenderer(context));
        EntityRendererRegistry.register(
                AirdropEntities.FLARE,
                context -> new FlareRocketRenderer(context));

        // The server tells the client which crate's keypad to show.
        ClientPlayNetworking.registerGlobalReceiver(KeypadNetwork.OpenKeypad.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Kept so the reply receiver can check which crate the open keypad belongs to,
                    // and a newer open replaces it. Both receivers move onto the client thread
                    // through execute before touching screens.
                    openKeypad = new KeypadScreen(payload.pos());
                    Minecraft.getInstance().setScreenAndShow(openKeypad);
                }));

        // ...and answers a code entry with what happened, so the keypad can react (or shut).
        ClientPlayNetworking.registerGlobalReceiver(KeypadNetwork.Reply.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Replies for another crate or a keypad no longer shown are dropped, as are
                    // replies that arrive before any keypad was opened. The reply travels as an
                    // ordinal, so the order of the KeypadEntry.Reply constants must be the same on
                    // both sides.
                    if (openKeypad != null && context.client().gui.screen() == openKeypad
                            && openKeypad.crate().equals(payload.pos()))
                        openKeypad.onReply(KeypadEntry.Reply.values()[payload.reply()]);
                }));
    }
}
