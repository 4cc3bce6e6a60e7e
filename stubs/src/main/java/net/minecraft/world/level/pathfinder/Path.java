// Stand-in for Minecraft's Path: the nodes a mob walks through to reach its target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public void setNextNodeIndex(int index) {
        nextNodeIndex = index;
    }

    public void advance() {
        nextNodeIndex++;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean canReach() {
        return reached;
    }

    public Node getEndNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }
}
