/*
 * Tracks a refillable budget: each tick() adds max/20, capped at ceil(max), and use() spends one
 * whole unit only when at least one is available.
 */
package com.selvitec.avatar.utils;

public class RefilledNumber {
	
	private double max;
	private double add;
	private double current;
	
	public RefilledNumber() {
		this(0);
	}
	
	public RefilledNumber(double max) {
		this(max, max);
	}
	
	public RefilledNumber(double max, double initial) {
		set(max);
		current = initial;
	}
	
	public void tick() {
		// Example: max 10 gives add 0.5, so from 0 two ticks reach 1.0 and use() succeeds.
		current = Math.min(current + add, Math.ceil(max));
	}
	
	public boolean use() {
		boolean check = check();
		if(check) current--;
		return check;
	}
	
	public boolean check() {
		return current >= 1;
	}
	
	public int peek() {
		return (int) Math.floor(current);
	}
	
	public void set(double max) {
		this.max = max;
		this.add = max / 20;
		this.current = Math.min(current, Math.ceil(max));
	}
}
