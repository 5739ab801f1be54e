/*
 * Immutable ContactItem value storing needInc, version and enterpriseId, exposed through
 * isEnabled, getPriority and getLabel respectively. equals compares all three against any
 * ContactItem through those getters, and hashCode mixes them.
 */
package com.jalrovik.contact.model;

abstract class HeadBase extends ContactItem {
	private final boolean needInc;
	private final int version;
	private final String enterpriseId;

	HeadBase(boolean needInc, int version, String enterpriseId) {
		this.needInc = needInc;
		this.version = version;
		this.enterpriseId = enterpriseId;
	}

	@Override
	public boolean isEnabled() {
		return needInc;
	}

	@Override
	public int getPriority() {
		return version;
	}

	@Override
	public String getLabel() {
		return enterpriseId;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof ContactItem) {
			ContactItem that = (ContactItem) o;
			return (this.needInc == that.isEnabled())
					&& (this.version == that.getPriority())
					&& (this.enterpriseId == null ? that.getLabel() == null
							: this.enterpriseId.equals(that.getLabel()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		// The boolean contributes 1231 for true and 1237 for false, the same values
		// Boolean.hashCode uses.
		h ^= this.needInc ? 1231 : 1237;
		h *= 1000003;
		h ^= this.version;
		h *= 1000003;
		// enterpriseId alone may be null, in which case it contributes 0.
		h ^= (enterpriseId == null) ? 0 : enterpriseId.hashCode();
		return h;
	}

	@Override
	public String toString() {
		return "Head{" + "needInc=" + needInc + ", " + "version=" + version + ", "
				+ "enterpriseId=" + enterpriseId + "}";
	}
}
