/*
 * Holds a selected slot number, a color int and three slot names as a component. copy() rebuilds
 * it from all five fields, and equals and hashCode cover the same fields.
 */
package com.selvitec.arcana.datacomponents.scroll_case;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class ScrollCaseData implements CopyComponent<ScrollCaseData>{
    /**
     * slot and color start at 0, and the constructor and setters store any int without checking.
     */
    int slot = 0;
    int color = 0; 

    /**
     * Each slot name starts as "SLOT_EMPTY" rather than null.
     */
    String slot1 = "SLOT_EMPTY";
    String slot2 = "SLOT_EMPTY";
    String slot3 = "SLOT_EMPTY";

    public ScrollCaseData(){}

    public ScrollCaseData(int slot, int color, String slot1, String slot2, String slot3){
        this.slot = slot;
        this.color = color;
        this.slot1 = slot1;
        this.slot2 = slot2;
        this.slot3 = slot3;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSlot1() {
        return slot1;
    }

    public void setSlot1(String slot1) {
        this.slot1 = slot1;
    }

    public String getSlot2() {
        return slot2;
    }

    public void setSlot2(String slot2) {
        this.slot2 = slot2;
    }

    public String getSlot3() {
        return slot3;
    }

    public void setSlot3(String slot3) {
        this.slot3 = slot3;
    }

    @Override
    public ScrollCaseData copy() {
        // Sharing the three name strings is enough, because the setters replace a field instead of
        // altering the string it points to.
        return new ScrollCaseData(this.slot, this.color, this.slot1, this.slot2, this.slot3);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null elements, so a null slot name hashes without error.
        return Objects.hash(this.slot, this.color, this.slot1, this.slot2, this.slot3);
    }

    @Override
    public boolean equals(Object obj) {
        // Slot names compare by content, and two null names match.
        // These are the fields hashed above.
        return obj instanceof ScrollCaseData b ? (b.slot == this.slot && b.color == this.color && Objects.equals(b.slot1, this.slot1) && Objects.equals(b.slot2, this.slot2) && Objects.equals(b.slot3, this.slot3)) : false;
    }
}
