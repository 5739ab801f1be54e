/*
 * Immutable value object behind the CallRecord contact interface. The constructor stores twenty
 * values, of which only id is required, and each getter returns its stored value unchanged. equals
 * accepts any CallRecord and compares it field by field through that record's getters. hashCode
 * mixes the same twenty values in the same order, and toString prints them all.
 */
package com.jalrovik.contact.model;

import com.google.gson.annotations.SerializedName;

abstract class ContactBase extends CallRecord {
	/**
	 * Never null after construction, which lets equals and hashCode call methods on it without a
	 * null check.
	 */
	private final String id;

	ContactBase(String id, String name, String namePinyin, String phone,
			String avatar, String email, String number, Long type,
			long clientType, long localContact, long showHome,
			String nameInitials, String cCode, String callNum,
			String position, String departmentId, String groupId,
			Long orderKey, String uri, String departments) {
		// Only id is checked; every other reference argument may be null, including the Long type
		// and orderKey.
		if (id == null) {
			throw new NullPointerException("Null id");
		}
		this.id = id;
		this.name = name;
		this.namePinyin = namePinyin;
		this.phone = phone;
		this.avatar = avatar;
		this.email = email;
		this.number = number;
		this.type = type;
		this.clientType = clientType;
		this.localContact = localContact;
		this.showHome = showHome;
		this.nameInitials = nameInitials;
		this.cCode = cCode;
		this.callNum = callNum;
		this.position = position;
		this.departmentId = departmentId;
		this.groupId = groupId;
		this.orderKey = orderKey;
		this.uri = uri;
		this.departments = departments;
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
	public String getNamePinyin() {
		return namePinyin;
	}

	@Override
	public String getPhone() {
		return phone;
	}

	@Override
	public String getAvatar() {
		return avatar;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public Long getType() {
		return type;
	}

	@Override
	public long getClientType() {
		return clientType;
	}

	@Override
	public long getLocalContact() {
		return localContact;
	}

	@Override
	public long getShowHome() {
		return showHome;
	}

	@Override
	public String getNameInitials() {
		return nameInitials;
	}

	@Override
	public String getCCode() {
		return cCode;
	}

	@Override
	public String getCallNum() {
		return callNum;
	}

	@Override
	public String getPosition() {
		return position;
	}

	@Override
	public String getDepartmentId() {
		return departmentId;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Returns orderKey; the annotation gives this accessor the serialized name "order", which
	 * differs from the field name.
	 */
	@Override
	@SerializedName("order")
	public Long getOrder() {
		return orderKey;
	}

	/**
	 * Returns uri under the serialized name "callUri".
	 */
	@Override
	@SerializedName("callUri")
	public String getCallUri() {
		return uri;
	}

	@Override
	public String getDepartments() {
		return departments;
	}

	private final String name;
	private final String namePinyin;
	private final String phone;
	private final String avatar;
	private final String email;
	private final String number;
	private final Long type;
	private final long clientType;
	private final long localContact;
	private final long showHome;
	private final String nameInitials;
	private final String cCode;
	private final String callNum;
	private final String position;
	private final String departmentId;
	private final String groupId;
	private final Long orderKey;
	private final String uri;
	private final String departments;

	/**
	 * The comparison is against the CallRecord interface, so a different implementation whose
	 * getters return equal results also compares equal. Nullable fields match when both are null
	 * or when equals holds, while the three primitive longs are compared with ==.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof CallRecord) {
			CallRecord that = (CallRecord) o;
			return (this.id.equals(that.getId()))
					&& (this.name == null ? that.getName() == null : this.name
							.equals(that.getName()))
					&& (this.namePinyin == null ? that.getNamePinyin() == null
							: this.namePinyin.equals(that.getNamePinyin()))
					&& (this.phone == null ? that.getPhone() == null : this.phone
							.equals(that.getPhone()))
					&& (this.avatar == null ? that.getAvatar() == null : this.avatar
							.equals(that.getAvatar()))
					&& (this.email == null ? that.getEmail() == null : this.email
							.equals(that.getEmail()))
					&& (this.number == null ? that.getNumber() == null : this.number
							.equals(that.getNumber()))
					&& (this.type == null ? that.getType() == null : this.type
							.equals(that.getType()))
					&& (this.clientType == that.getClientType())
					&& (this.localContact == that.getLocalContact())
					&& (this.showHome == that.getShowHome())
					&& (this.nameInitials == null ? that.getNameInitials() == null
							: this.nameInitials.equals(that.getNameInitials()))
					&& (this.cCode == null ? that.getCCode() == null : this.cCode
							.equals(that.getCCode()))
					&& (this.callNum == null ? that.getCallNum() == null
							: this.callNum.equals(that.getCallNum()))
					&& (this.position == null ? that.getPosition() == null
							: this.position.equals(that.getPosition()))
					&& (this.departmentId == null ? that.getDepartmentId() == null
							: this.departmentId.equals(that.getDepartmentId()))
					&& (this.groupId == null ? that.getGroupId() == null
							: this.groupId.equals(that.getGroupId()))
					&& (this.orderKey == null ? that.getOrder() == null
							: this.orderKey.equals(that.getOrder()))
					&& (this.uri == null ? that.getCallUri() == null
							: this.uri.equals(that.getCallUri()))
					&& (this.departments == null ? that.getDepartments() == null
							: this.departments.equals(that.getDepartments()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then
		// XORs in that field's hash, using 0 for null. Int overflow wraps silently. Example: with
		// only id set to "a" (hash 97) and everything else null or 0, h after id is 1000003 ^ 97 =
		// 999970. Each later step then multiplies and XORs 0.
		int h = 1;
		h *= 1000003;
		h ^= id.hashCode();
		h *= 1000003;
		h ^= (name == null) ? 0 : name.hashCode();
		h *= 1000003;
		h ^= (namePinyin == null) ? 0 : namePinyin.hashCode();
		h *= 1000003;
		h ^= (phone == null) ? 0 : phone.hashCode();
		h *= 1000003;
		h ^= (avatar == null) ? 0 : avatar.hashCode();
		h *= 1000003;
		h ^= (email == null) ? 0 : email.hashCode();
		h *= 1000003;
		h ^= (number == null) ? 0 : number.hashCode();
		h *= 1000003;
		h ^= (type == null) ? 0 : type.hashCode();
		h *= 1000003;
		// Each primitive long is folded as (x >>> 32) ^ x, the same formula Long.hashCode uses,
		// and the compound XOR keeps its low 32 bits. For example, clientType 2^32 + 7 folds to 1
		// ^ 7 = 6.
		h ^= (clientType >>> 32) ^ clientType;
		h *= 1000003;
		h ^= (localContact >>> 32) ^ localContact;
		h *= 1000003;
		h ^= (showHome >>> 32) ^ showHome;
		h *= 1000003;
		h ^= (nameInitials == null) ? 0 : nameInitials.hashCode();
		h *= 1000003;
		h ^= (cCode == null) ? 0 : cCode.hashCode();
		h *= 1000003;
		h ^= (callNum == null) ? 0 : callNum.hashCode();
		h *= 1000003;
		h ^= (position == null) ? 0 : position.hashCode();
		h *= 1000003;
		h ^= (departmentId == null) ? 0 : departmentId.hashCode();
		h *= 1000003;
		h ^= (groupId == null) ? 0 : groupId.hashCode();
		h *= 1000003;
		h ^= (orderKey == null) ? 0 : orderKey.hashCode();
		h *= 1000003;
		h ^= (uri == null) ? 0 : uri.hashCode();
		h *= 1000003;
		h ^= (departments == null) ? 0 : departments.hashCode();
		return h;
	}

	@Override
	public String toString() {
		// The output is labelled "Contact{" and lists every field, with null printed as "null".
		return "Contact{"
				+ "id=" + id + ", "
				+ "name=" + name + ", "
				+ "namePinyin=" + namePinyin + ", "
				+ "phone=" + phone + ", " + "avatar=" + avatar + ", "
				+ "email=" + email + ", " + "number=" + number + ", "
				+ "type=" + type + ", " + "clientType=" + clientType + ", "
				+ "localContact=" + localContact + ", " + "showHome="
				+ showHome + ", " + "nameInitials=" + nameInitials + ", "
				+ "cCode=" + cCode + ", " + "callNum=" + callNum + ", "
				+ "position=" + position + ", " + "departmentId="
				+ departmentId + ", " + "groupId=" + groupId + ", "
				+ "orderKey=" + orderKey + ", " + "uri=" + uri + ", "
				+ "departments=" + departments + "}";
	}
}
