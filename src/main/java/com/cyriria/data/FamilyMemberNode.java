/*
 * Mutable holder for one family member's user name, cellphone, admin flag, relation and group
 * name, all kept as strings.
 */
package com.cyriria.data;

public class FamilyMemberNode {
	private String UserName;

	private String Cellphone;

	private String IsAdmin;

	private String Relation;
	
	private String GroupName;

	public String getGroupName() {
		return this.GroupName;
	}

	public void setGroupName(String groupName) {
		this.GroupName = groupName;
	}
    
	/**
	 * Reads the same field as getGroupName, and setGUID writes it, so the group name and the GUID
	 * are always one value.
	 */
	public String getGUID() {
		return GroupName;
	}

	public void setGUID(String guid) {
		this.GroupName = guid;
	}
	
	public String getUserName() {
		return this.UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getCellphone() {
		return Cellphone;
	}

	public void setCellphone(String cellphone) {
		Cellphone = cellphone;
	}

	public String getIsAdmin() {
		return IsAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}

	public String getRelation() {
		return Relation;
	}

	public void setRelation(String relation) {
		Relation = relation;
	}

	/**
	 * GroupName is left out of this text, and null fields print as "null", e.g. "UserName: null ;
	 * Cellphone: ...".
	 */
	@Override
	public String toString() {
		String ret = "";
		ret += "UserName: " + this.UserName + " ; " + "Cellphone: "
				+ this.Cellphone + " ; " + "IsAdmin: " + this.IsAdmin + " ; "
				+ "Relation: " + this.Relation + " ; ";
		return ret;
	}
}
