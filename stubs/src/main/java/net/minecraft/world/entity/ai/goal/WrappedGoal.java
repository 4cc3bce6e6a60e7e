// Stand-in for Minecraft's WrappedGoal: a goal as its selector holds it, with its priority and running state.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private final boolean running;

    public WrappedGoal(int priority, Goal goal, boolean running) {
        this.priority = priority;
        this.goal = goal;
        this.running = running;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean canUse() {
        return goal.canUse();
    }

    @Override
    public void stop() {
        goal.stop();
    }
}
