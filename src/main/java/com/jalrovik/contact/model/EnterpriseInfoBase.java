/*
 * Immutable EnterpriseType value wrapping one int, which equals compares with any EnterpriseType's
 * getEnterpriseType.
 */
package com.jalrovik.contact.model;

abstract class EnterpriseInfoBase extends EnterpriseType {
	private final int enterpriseType;

	EnterpriseInfoBase(
			int enterpriseType
	) {
		this.enterpriseType = enterpriseType;
	}

	@Override
	public int getEnterpriseType() {
		return enterpriseType;
	}

	@Override
	public String toString() {
		return "EnterpriseInfo{" +
				"enterpriseType=" + enterpriseType +
				"}";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof EnterpriseType) {
			EnterpriseType that = (EnterpriseType) o;
			return
					(this.enterpriseType == that.getEnterpriseType());
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		// hashCode is 1000003 XOR the value; for example, enterpriseType 5 gives 1000003 ^ 5 =
		// 1000006.
		h ^= this.enterpriseType;
		return h;
	}
}
