/*
 * Plain get/set holder for one party, with every field settable. The certificate number is free
 * text, and Utils.iDCardValidate can check an identity-card number of 15 or 18 characters.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.PropertyDictSimple;

import java.io.Serializable;

/**
 * 当事人：姓名、证件类型及号码、联系方式、住址
 */
public class MainParties implements Serializable {
	private static final long serialVersionUID = 1L;
	private String partyName;
	/**
	 * A dictionary entry, unlike the free-text number below.
	 */
	private PropertyDictSimple certifivateType;
	private String certifivateNumber;
	/**
	 * Free-text contact field. Utils.validateMobile accepts only eleven digits starting with 1.
	 */
	private String partyLinkPattern;
	private String partyAddress;

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public PropertyDictSimple getCertifivateType() {
		return certifivateType;
	}

	public void setCertifivateType(PropertyDictSimple certifivateType) {
		this.certifivateType = certifivateType;
	}

	public String getCertifivateNumber() {
		return certifivateNumber;
	}

	public void setCertifivateNumber(String certifivateNumber) {
		this.certifivateNumber = certifivateNumber;
	}

	public String getPartyLinkPattern() {
		return partyLinkPattern;
	}

	public void setPartyLinkPattern(String partyLinkPattern) {
		this.partyLinkPattern = partyLinkPattern;
	}

	public String getPartyAddress() {
		return partyAddress;
	}

	public void setPartyAddress(String partyAddress) {
		this.partyAddress = partyAddress;
	}
}
