/*
 * Immutable Participant value with a required id, an optional name and conference number, and two
 * Boolean flags that may each be true, false or null. equals compares against any Participant
 * through its getters, and hashCode mixes the same five values in declaration order.
 */
package com.jalrovik.contact.model;

abstract class GroupBase extends Participant {
	private final String id;
	private final String name;
	/**
	 * These flags are boxed, so an absent flag stays null rather than defaulting to false; equals
	 * treats null and false as different.
	 */
	private final Boolean callable;
	private final Boolean visible;
	private final String confNumber;

	GroupBase(String id, String name, Boolean callable, Boolean visible,
			String confNumber) {
		if (id == null) {
			throw new NullPointerException("Null id");
		}
		this.id = id;
		this.name = name;
		this.callable = callable;
		this.visible = visible;
		this.confNumber = confNumber;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Boolean getCallable() {
		return callable;
	}

	@Override
	public Boolean getVisible() {
		return visible;
	}

	@Override
	public String getConfNumber() {
		return confNumber;
	}

	@Override
	public String toString() {
		return "Group{" + "id=" + id + ", " + "name=" + name + ", "
				+ "callable=" + callable + ", " + "visible=" + visible + ", "
				+ "confNumber=" + confNumber + "}";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof Participant) {
			Participant that = (Participant) o;
			// id is compared directly because the constructor rejects null; the other four fields
			// use null-safe equality.
			return (this.id.equals(that.getId()))
					&& (this.name == null ? that.getName() == null : this.name
							.equals(that.getName()))
					&& (this.callable == null ? that.getCallable() == null
							: this.callable.equals(that.getCallable()))
					&& (this.visible == null ? that.getVisible() == null
							: this.visible.equals(that.getVisible()))
					&& (this.confNumber == null ? that.getConfNumber() == null
							: this.confNumber.equals(that.getConfNumber()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		h ^= id.hashCode();
		h *= 1000003;
		h ^= (name == null) ? 0 : name.hashCode();
		h *= 1000003;
		// Boolean.hashCode gives 1231 for true and 1237 for false, and null contributes 0, so the
		// three states hash differently.
		h ^= (callable == null) ? 0 : callable.hashCode();
		h *= 1000003;
		h ^= (visible == null) ? 0 : visible.hashCode();
		h *= 1000003;
		h ^= (confNumber == null) ? 0 : confNumber.hashCode();
		return h;
	}
}
