/*
 * Carries an anvil combination to listeners. The two input stacks, the player and the requested
 * name are fixed at construction. Output and cost are the only values with setters, so they are
 * the only results a listener can replace.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilUpdateEvent extends Event {
    private ItemStack left;
    private ItemStack right;
    private Player player;
    private ItemStack output;
    private int cost;
    private String name;

    /**
     * All six values are stored as given, and none is checked for null.
     */
    public AnvilUpdateEvent(ItemStack left, ItemStack right, Player player,
                            ItemStack output, int cost, String name) {
        this.left = left;
        this.right = right;
        this.player = player;
        this.output = output;
        this.cost = cost;
        this.name = name;
    }

    public ItemStack getLeft() { return left; }
    public ItemStack getRight() { return right; }
    public Player getPlayer() { return player; }
    public ItemStack getOutput() { return output; }
    public void setOutput(ItemStack newOutput) { this.output = newOutput; }
    public int getCost() { return cost; }
    public void setCost(int newCost) { this.cost = newCost; }
    public String getName() { return name; }
}
