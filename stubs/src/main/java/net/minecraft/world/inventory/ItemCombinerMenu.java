// Stand-in for Minecraft's ItemCombinerMenu: input slots, a result slot made from them, then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final Container resultSlots = new SimpleContainer(1);
    private final int inputs;

    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access, int inputs) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        this.inputs = inputs;
        this.inputSlots = new SimpleContainer(inputs) {
            @Override public void setChanged() {
                slotsChanged(this);
            }
        };
        for (int i = 0; i < inputs; i++) {
            int at = i;
            addSlot(new Slot(inputSlots, i, 27 + i * 49, 47) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return mayPlaceInput(at, stack);
                }
            });
        }
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override public boolean mayPickup(Player taker) {
                return mayPickupResult(taker);
            }

            @Override public void onTake(Player taker, ItemStack stack) {
                takeResult(taker, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public int getResultSlot() {
        return inputs;
    }

    protected boolean mayPlaceInput(int slot, ItemStack stack) {
        return true;
    }

    protected boolean mayPickupResult(Player taker) {
        return true;
    }

    /** Taking the result uses up one of each input. */
    protected void takeResult(Player taker, ItemStack stack) {
        for (int i = 0; i < inputs; i++) inputSlots.removeItem(i, 1);
    }

    /** Works out the result from the inputs. */
    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        if (container == inputSlots) createResult();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here; Minecraft's menu checks that the block is still the right kind and
        // within reach.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return moveBetween(player, index, inputs + 1);
    }

    /** The inputs go back to the player when the menu closes. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Inputs always go back into the inventory here, while Minecraft drops them when the
        // player is dead or gone.
        for (int i = 0; i < inputs; i++) {
            ItemStack left = inputSlots.removeItemNoUpdate(i);
            if (!left.isEmpty()) player.getInventory().placeItemBackInInventory(left);
        }
    }
}
