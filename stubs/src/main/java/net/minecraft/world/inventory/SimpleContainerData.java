// Stand-in for Minecraft's SimpleContainerData: ContainerData held in an int array.
package net.minecraft.world.inventory;

/**
 * A fixed-length int array, all zeros at first.
 */
public class SimpleContainerData implements ContainerData {
    private final int[] values;

    public SimpleContainerData(int count) {
        this.values = new int[count];
    }

    @Override
    public int get(int index) {
        return values[index];
    }

    @Override
    public void set(int index, int value) {
        values[index] = value;
    }

    @Override
    public int getCount() {
        return values.length;
    }
}
