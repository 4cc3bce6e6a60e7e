/*
 * Holds a scroll's optional caster UUID, caster name and an NBT tag of spell data as a copyable
 * component with value equality. Setters wrap values with Optional.of, which throws
 * NullPointerException on null, so once a field is set, only the constructor can make an instance
 * with it absent.
 */
package com.selvitec.arcana.datacomponents.scrollarcana;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class ScrollArcana implements CopyComponent<ScrollArcana>{
	
	private Optional<UUID> casterUUID = Optional.empty();
	private Optional<CompoundTag> spellStorage = Optional.empty();
    private Optional<String> caster = Optional.empty();

	public ScrollArcana(){}
	/**
	 * The Optionals and the tag inside them are stored as passed, with no copy; copy() is the path
	 * that detaches the tag.
	 */
	public ScrollArcana(Optional<UUID> uuid, Optional<CompoundTag> storage, Optional<String> name){
		this.casterUUID = uuid;
		this.spellStorage = storage;
        this.caster = name;
        
	}

	public Optional<UUID> getCasterUUID(){
		return this.casterUUID;
	}

	public void setCasterUUID(UUID casterUUID){
		this.casterUUID = Optional.of(casterUUID);
	}

    public Optional<String> getCasterName(){
		return this.caster;
	}

	public void setCasterName(String caster){
		this.caster = Optional.of(caster);
	}

	public Optional<CompoundTag> getSpellStorage(){
		return this.spellStorage;
	}

	public void setSpellStorage(CompoundTag spellStorage){
		this.spellStorage = Optional.of(spellStorage);
	}

	@Override
    public ScrollArcana copy() {
        // Only the tag is copied, because CompoundTag is mutable; UUID and String are immutable
        // and can be shared safely between copies.
        return new ScrollArcana(this.casterUUID,this.spellStorage.isEmpty() ? Optional.empty() : Optional.of(this.spellStorage.get().copy()),this.caster);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.caster, this.casterUUID, this.spellStorage);
    }

    @Override
    public boolean equals(Object obj) {
        // Each field matches when both sides are absent or both hold equal values, which agrees
        // with hashCode hashing the same three Optionals.
        return obj instanceof ScrollArcana other
                ? ((other.casterUUID.isEmpty() && this.casterUUID.isEmpty()) || other.casterUUID.equals(this.casterUUID)) && 
				((other.caster.isEmpty() && this.caster.isEmpty()) || other.caster.equals(this.caster)) && 
				((other.spellStorage.isEmpty() && this.spellStorage.isEmpty()) || other.spellStorage.equals(this.spellStorage))
                : false;
    }
    
}
