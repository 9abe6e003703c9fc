/*
 * Holds one organization record as plain fields: registration and credit codes,
 * legal-representative and safety-contact details, classification dictionaries, validity and
 * deregistration dates, staff and member counts, and GIS, image and ID-card data, on top of
 * whatever LocationBaseInfo carries. Nearly every accessor reads or writes its field directly with
 * no checks. Three places add logic: getStateStr computes a display label from state, and the two
 * pinyin setters cut their input to a fixed maximum length before storing it.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.issue.GisInfo;

import java.util.Date;

/**
 * Members come in getter/setter pairs matched to the fields below. The boolean flags use isHaveX
 * and setHaveX names, so under JavaBeans naming each property name is the field name without its
 * leading "is".
 */
public class NewSocietyOrganizations extends LocationBaseInfo {

	private String name;
	private String registrationNumber;
	/**
	 * Date fields are mutable objects stored by reference, so changing a Date after passing it to
	 * a setter also changes what the getter returns.
	 */
	private Date approvalDate;
	private String mainDuty;
	private String residence;
	private String legalPersonName;
	private String fullPinyin;
	private String simplePinyin;
	/**
	 * A nullable wrapper, so getStateStr has three cases to handle: null, 0, and any other value.
	 */
	private Integer state; // 状态，1人存在，0表示不存在
	/**
	 * Coordinates are kept as strings, with no parsing or range checking in this class.
	 */
	private String longitude; // 经度
	private String latitude; // 纬度
	private String stateStr; // 页面显示用的
	private String legalPersonTelephone; // 法定代表人固定电话
	private String legalPersonMobileNumber; // 法定代表人移动电话
	/**
	 * The safety-contact trio mirrors the legal-representative name, telephone and mobile fields
	 * and is stored the same way, with no format checks on any number.
	 */
	private String legalSafePerson;
	private String legalSafePersonTelephone;
	private String legalSafePersonMobileNumber;
	private String buildingid;
	private String chargeUnit;
	private String moneySource; // 经费来源
	private Date validityStartDate; // 有效期限始
	private Date validityEndDate; // 有效期限终
	private String introduction; // 机构介绍
	private String honor; // 获奖情况
	// 非公信息
	private String legalPerson; // 法定代表人
	/**
	 * Three separate registration identifiers are kept side by side without any format or
	 * cross-check, and registrationNumbers is a different field from registrationNumber above.
	 */
	private String registrationManagementCode; // 工商管理登记码
	private String unifiedSocialCreditCode; // 社会统一信用码
	private String registrationNumbers; // 登记证书号
	private String address; // 联系地址
	private String orgInternalCode;
	private String remark;
	/**
	 * Both dictionary fields are set independently; this class does not tie subType to type.
	 */
	private PropertyDict type; // 非公有制经济组织分类字典
	private PropertyDict subType; // 非公有制经济组织子分类字典
	/**
	 * The deregistration reason and time are independent fields; setting one does not set or clear
	 * the other.
	 */
	private String logOutReason;// 停用原因
	private Date logOutTime;// 停用时间
	/**
	 * Counts use Long, so an unset count reads as null rather than 0, unlike the primitive boolean
	 * flags below.
	 */
	private Long personNum;
	private Long partyNum;
	/**
	 * Primitive booleans default to false, so a record that never had a flag set reports the "no"
	 * case.
	 */
	private boolean isHaveOrganization; // 是否有工会组织,true 有,false 无
	private boolean isHaveOrganizationCondition; // 工会是否健全,true 健全,false 无
	private boolean isHaveGuild; // 是否有共青团组织,true 有,false 无
	/**
	 * Membership counts sit beside their flags but are not tied to them: a count can be set while
	 * the matching flag is false.
	 */
	private Long theMemeberOfGuild; // 共青团员人数
	private boolean isHaveGroup; // 是否有妇女代表小组,true 有,false 无
	private Long theMemeberOfGroup; // 妇女代表小组人数
	private boolean isHaveWomenFederation; // 是否有妇女联合会,true 有,false 无
	private Long theMemeberOfWomenFederation; // 参加妇女联合会人数
	/**
	 * GIS data is held as an object, separate from the string longitude and latitude fields above;
	 * neither setter updates the other.
	 */
	private GisInfo gisInfo;// gis信息
	private String imgUrl;// 图片信息
	/**
	 * cardType holds the ID type as a dictionary entry while cardNo holds the number as free text;
	 * nothing checks one against the other.
	 */
	private PropertyDict cardType; // 证件类型
	private String cardNo; // 证件号码
	private boolean isHaveOverSea;// 是否境外组织

	/**
	 * Computes the label from state on every call: null gives an empty string, 0 gives the "does
	 * not exist" label, and any other value, such as 1 or 2, gives the "exists" label.
	 */
	public String getStateStr() {
		// The null check must come first, because comparing a null Integer with 0 unboxes it and
		// throws NullPointerException.
		if (getState() == null) {
			return "";
		} else {
			if (getState() == 0) {
				return "不存在";
			} else {
				return "存在";
			}
		}
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getUnifiedSocialCreditCode() {
		return unifiedSocialCreditCode;
	}

	public void setUnifiedSocialCreditCode(String unifiedSocialCreditCode) {
		this.unifiedSocialCreditCode = unifiedSocialCreditCode;
	}

	public String getRegistrationNumbers() {
		return registrationNumbers;
	}

	public void setRegistrationNumbers(String registrationNumbers) {
		this.registrationNumbers = registrationNumbers;
	}

	public String getRegistrationManagementCode() {
		return registrationManagementCode;
	}

	public void setRegistrationManagementCode(String registrationManagementCode) {
		this.registrationManagementCode = registrationManagementCode;
	}

	public String getLegalPersonName() {
		return legalPersonName;
	}

	public void setLegalPersonName(String legalPersonName) {
		this.legalPersonName = legalPersonName;
	}

	public String getResidence() {
		return residence;
	}

	public void setResidence(String residence) {
		this.residence = residence;
	}

	public Date getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

	public String getMainDuty() {
		return mainDuty;
	}

	public void setMainDuty(String mainDuty) {
		this.mainDuty = mainDuty;
	}

	public boolean isHaveOrganizationCondition() {
		return isHaveOrganizationCondition;
	}

	public void setHaveOrganizationCondition(boolean isHaveOrganizationCondition) {
		this.isHaveOrganizationCondition = isHaveOrganizationCondition;
	}

	public boolean isHaveOrganization() {
		return isHaveOrganization;
	}

	public void setHaveOrganization(boolean isHaveOrganization) {
		this.isHaveOrganization = isHaveOrganization;
	}

	public boolean isHaveGuild() {
		return isHaveGuild;
	}

	public void setHaveGuild(boolean isHaveGuild) {
		this.isHaveGuild = isHaveGuild;
	}

	public Long getTheMemeberOfGuild() {
		return theMemeberOfGuild;
	}

	public void setTheMemeberOfGuild(Long theMemeberOfGuild) {
		this.theMemeberOfGuild = theMemeberOfGuild;
	}

	public boolean isHaveGroup() {
		return isHaveGroup;
	}

	public void setHaveGroup(boolean isHaveGroup) {
		this.isHaveGroup = isHaveGroup;
	}

	public Long getTheMemeberOfGroup() {
		return theMemeberOfGroup;
	}

	public void setTheMemeberOfGroup(Long theMemeberOfGroup) {
		this.theMemeberOfGroup = theMemeberOfGroup;
	}

	public boolean isHaveWomenFederation() {
		return isHaveWomenFederation;
	}

	public void setHaveWomenFederation(boolean isHaveWomenFederation) {
		this.isHaveWomenFederation = isHaveWomenFederation;
	}

	public Long getTheMemeberOfWomenFederation() {
		return theMemeberOfWomenFederation;
	}

	public void setTheMemeberOfWomenFederation(
			Long theMemeberOfWomenFederation) {
		this.theMemeberOfWomenFederation = theMemeberOfWomenFederation;
	}

	public PropertyDict getType() {
		return type;
	}

	public void setType(PropertyDict type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public void setLegalPerson(String legalPerson) {
		this.legalPerson = legalPerson;
	}

	public String getLegalPersonTelephone() {
		return legalPersonTelephone;
	}

	public void setLegalPersonTelephone(String legalPersonTelephone) {
		this.legalPersonTelephone = legalPersonTelephone;
	}

	public String getLegalPersonMobileNumber() {
		return legalPersonMobileNumber;
	}

	public void setLegalPersonMobileNumber(String legalPersonMobileNumber) {
		this.legalPersonMobileNumber = legalPersonMobileNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	/**
	 * Longer input is cut to its first 30 chars before storing. For example, a 42-char pinyin
	 * string keeps chars 0 to 29, while null and strings of 30 or fewer chars pass through
	 * unchanged.
	 */
	public void setFullPinyin(String fullPinyin) {
		// The null check guards length(); the limit is in UTF-16 code units as counted by length()
		// and substring().
		if (fullPinyin != null && fullPinyin.length() > 30) {
			fullPinyin = fullPinyin.substring(0, 30);
		}
		this.fullPinyin = fullPinyin;
	}

	public String getSimplePinyin() {
		return simplePinyin;
	}

	/**
	 * Works the same way as setFullPinyin but with a 10-char cap: "abcdefghijkl" (12 chars) is
	 * stored as "abcdefghij".
	 */
	public void setSimplePinyin(String simplePinyin) {
		if (simplePinyin != null && simplePinyin.length() > 10) {
			simplePinyin = simplePinyin.substring(0, 10);
		}
		this.simplePinyin = simplePinyin;
	}

	public String getOrgInternalCode() {
		return orgInternalCode;
	}

	public void setOrgInternalCode(String orgInternalCode) {
		this.orgInternalCode = orgInternalCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getChargeUnit() {
		return chargeUnit;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setChargeUnit(String chargeUnit) {
		this.chargeUnit = chargeUnit;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public PropertyDict getSubType() {
		return subType;
	}

	public void setSubType(PropertyDict subType) {
		this.subType = subType;
	}

	public Date getValidityStartDate() {
		return validityStartDate;
	}

	public Date getValidityEndDate() {
		return validityEndDate;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getHonor() {
		return honor;
	}

	public void setValidityStartDate(Date validityStartDate) {
		this.validityStartDate = validityStartDate;
	}

	public void setValidityEndDate(Date validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}

    public String getLogOutReason() {
        return logOutReason;
    }

    public Date getLogOutTime() {
        return logOutTime;
    }

    public void setLogOutReason(String logOutReason) {
        this.logOutReason = logOutReason;
    }

    public void setLogOutTime(Date logOutTime) {
        this.logOutTime = logOutTime;
    }

    public Long getPersonNum() {
        return personNum;
    }

    public Long getPartyNum() {
        return partyNum;
    }

    public void setPersonNum(Long personNum) {
        this.personNum = personNum;
    }

    public void setPartyNum(Long partyNum) {
        this.partyNum = partyNum;
    }

    public GisInfo getGisInfo() {
        return gisInfo;
    }

    public void setGisInfo(GisInfo gisInfo) {
        this.gisInfo = gisInfo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public PropertyDict getCardType() {
        return cardType;
    }

    public void setCardType(PropertyDict cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getMoneySource() {
        return moneySource;
    }

    public void setMoneySource(String moneySource) {
        this.moneySource = moneySource;
    }

    public boolean isHaveOverSea() {
        return isHaveOverSea;
    }

    public void setHaveOverSea(boolean isHaveOverSea) {
        this.isHaveOverSea = isHaveOverSea;
    }
    public String getLegalSafePerson() {
        return legalSafePerson;
    }

    public void setLegalSafePerson(String legalSafePerson) {
        this.legalSafePerson = legalSafePerson;
    }

    public String getLegalSafePersonTelephone() {
        return legalSafePersonTelephone;
    }

    public void setLegalSafePersonTelephone(String legalSafePersonTelephone) {
        this.legalSafePersonTelephone = legalSafePersonTelephone;
    }

    public String getLegalSafePersonMobileNumber() {
        return legalSafePersonMobileNumber;
    }

    public void setLegalSafePersonMobileNumber(
            String legalSafePersonMobileNumber) {
        this.legalSafePersonMobileNumber = legalSafePersonMobileNumber;
    }

    public String getBuildingid() {
        return buildingid;
    }

    public void setBuildingid(String buildingid) {
        this.buildingid = buildingid;
    }

}
