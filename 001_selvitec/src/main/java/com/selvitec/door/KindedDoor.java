package com.selvitec.door;

/**
 * A block that carries a {@link SelvitecDoorKind}, so {@link SelvitecDoorBlockEntity}
 * can read the kind with a single instanceof.
 */
public interface KindedDoor {
	/**
	 * A null kind makes the block entity treat the door as immovable.
	 */
	SelvitecDoorKind kind();
}
