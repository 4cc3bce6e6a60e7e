/*
 * Reports a turned book page to the server by sending its number in a TurnedPagePacket.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.TurnedPagePacket;

public class PlaywrightClientEffect {

    public static void bookPageDetection(int page) {
        PacketHandler.sendToServer(new TurnedPagePacket(page));
    }
}
