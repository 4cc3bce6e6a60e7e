// Stand-in for Minecraft's StructurePiecesBuilder: collects the pieces of a structure start.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import java.util.ArrayList;
import java.util.List;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) {
        pieces.add(piece);
    }

    public StructurePiece findCollisionPiece(BoundingBox box) {
        for (StructurePiece p : pieces) if (p.getBoundingBox().intersects(box)) return p;
        return null;
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public void clear() {
        pieces.clear();
    }

    public List<StructurePiece> pieces() {
        return List.copyOf(pieces);
    }
}
