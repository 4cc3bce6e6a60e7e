// Stand-in for Minecraft's LevelHeightAccessor: a world's height range and its 16-block sections.
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }

    default int getMinSectionY() {
        return SectionPos.blockToSectionCoord(getMinY());
    }

    default int getMaxSectionY() {
        return SectionPos.blockToSectionCoord(getMaxY());
    }

    /** The index of the section holding block height y, counted from the bottom section. */
    default int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(SectionPos.blockToSectionCoord(y));
    }

    default int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSectionY();
    }

    default int getSectionYFromSectionIndex(int index) {
        return index + getMinSectionY();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }
}
