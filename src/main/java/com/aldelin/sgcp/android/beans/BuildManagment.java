/*
 * A serializable container that pairs a list of BuildLayout cells with one Builddatas object. It
 * has no serialVersionUID, so Java computes a default one, and Builddatas must itself be
 * serializable for the whole object to serialize.
 */
package com.aldelin.sgcp.android.beans;

import java.io.Serializable;
import java.util.List;

public class BuildManagment implements Serializable {
	private List<BuildLayout> buildLayoutList;
	private Builddatas builddatas;
	

	
	public List<BuildLayout> getBuildLayoutList() {
		return buildLayoutList;
	}

	public void setBuildLayoutList(List<BuildLayout> buildLayoutList) {
		this.buildLayoutList = buildLayoutList;
	}

	public Builddatas getBuilddatas() {
		return builddatas;
	}

	public void setBuilddatas(Builddatas builddatas) {
		this.builddatas = builddatas;
	}
	
}
