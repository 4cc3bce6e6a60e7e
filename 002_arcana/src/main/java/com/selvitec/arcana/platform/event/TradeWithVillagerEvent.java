/*
 * Tells listeners that a player completed a trade, carrying the player, the merchant offer and the
 * villager. The values are fixed and cannot be cancelled.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

public class TradeWithVillagerEvent extends Event {
    private Player player;
    private MerchantOffer offer;
    private AbstractVillager villager;

    public TradeWithVillagerEvent(Player player, MerchantOffer offer, AbstractVillager villager) {
        this.player = player;
        this.offer = offer;
        this.villager = villager;
    }

    /**
     * Returns the trading player, even though the method is named getEntity.
     */
    public Player getEntity() { return player; }
    public MerchantOffer getMerchantOffer() { return offer; }
    public AbstractVillager getAbstractVillager() { return villager; }
}
