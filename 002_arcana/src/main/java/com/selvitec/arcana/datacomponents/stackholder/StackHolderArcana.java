/*
 * Holds an optional ItemStack that the component owns: the constructor and setStack copy any
 * incoming stack and store null or empty stacks as absent. Equality uses ItemStack.matches and
 * hashing uses hashItemAndComponents, with absent treated as ItemStack.EMPTY on both sides so the
 * two stay consistent.
 */
package com.selvitec.arcana.datacomponents.stackholder;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class StackHolderArcana implements CopyComponent<StackHolderArcana>{
	
	/**
	 * Writing this public field directly skips the copying and the empty-to-absent step applied
	 * elsewhere.
	 */
	public Optional<ItemStack> stack = Optional.empty();
	
	public StackHolderArcana(){}
	public StackHolderArcana(Optional<ItemStack> maybeStack){
		this.stack = maybeStack.isPresent() && !maybeStack.get().isEmpty() ? Optional.of(maybeStack.get().copy()) : Optional.empty();
	}
	
	/**
	 * Returns the held stack itself, not a copy, so changing it changes this component.
	 */
	public Optional<ItemStack> getStack(){
		return this.stack;
	}

	public void setStack(ItemStack itemStack){
		this.stack = itemStack != null && !itemStack.isEmpty() ? Optional.of(itemStack.copy()) : Optional.empty();
	}
	
	@Override
    public StackHolderArcana copy() {
        // The stack is copied here and then copied again by the constructor.
        return new StackHolderArcana(!this.stack.isEmpty() ? (!this.stack.get().isEmpty() ? Optional.of(this.stack.get().copy()) : Optional.empty())  : Optional.empty());
    }

    @Override
    public int hashCode() {
        // Absent maps to ItemStack.EMPTY, the same substitution equals makes.
        return Objects.hash(ItemStack.hashItemAndComponents(this.stack.orElse(ItemStack.EMPTY)));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StackHolderArcana other
                ? ItemStack.matches(other.stack.orElse(ItemStack.EMPTY), this.stack.orElse(ItemStack.EMPTY))
                : false;
    }
    
}
