/*
 * A serializable bean with four string fields: type, name, address and id. Each has a getter and a
 * setter, and the setters assign to the upper-case field through a parameter whose name differs
 * only in letter case.
 */
package com.aldelin.sgcp.android.beans;

import java.io.Serializable;

public class HouseManagement implements Serializable {
	private String TYPES;

	private String NAME;

	private String ADDRESS;

	private String ID;

	public String getTYPES() {
		return TYPES;
	}

	public void setTYPES(String tYPES) {
		TYPES = tYPES;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}
}
