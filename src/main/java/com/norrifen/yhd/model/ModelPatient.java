/*
 * Holds one patient's record and keeps it serializable, with one get/set pair per field and no
 * logic beyond storage. The three constructors fill every field except the completion pair, or
 * only the id with the completion pair, or nothing at all. Fields a constructor does not fill keep
 * their Java defaults. Identity rests on patientId alone, because equals and hashCode ignore every
 * other field, so records with the same id stand in for one another in sets and maps. The nested
 * Latest24HoursTest carries three measurement counts and renders itself as JSON through Gson.
 */
package com.norrifen.yhd.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的患者信息
 */
public class ModelPatient implements Serializable{
	
	/**
	 * Fixed so Java serialization can read back stored instances after compatible changes to the
	 * class; changing the value makes those older instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8813861672281072125L;
	private String                         patientId;                  //5.用户编号
	/**
	 * Held as ints rather than booleans, and neither the long constructor nor the setters check
	 * the values they are given.
	 */
	private int                            isNewUser;                  //11.是否是新添加的病人
	private int                            medicinePlanUpdated;        //12.服药方案是否更新
	private int                            status;                     //6.用户状态
	/**
	 * The no-arg and three-argument constructors leave this at 0, not the -1 used for no group, so
	 * code that builds an empty patient must set it to mean ungrouped.
	 */
	private int                            groupId;                    //7.用户所在组编号，没有所属组返回-1
	private String                         mobile;                     //8.注册手机/账号
	private String                         name;                       //9.姓名
	private String                         imgUrl;                     
	private String                         sex;                        //相当微信平台的sex
	private int                            age;
	private int                            diabetesType;               //1为1型，2为二型
	private int                            diabetesYear;
	/**
	 * Stored by reference from the constructor or setter and may be null; nothing here copies or
	 * checks the list.
	 */
	private List<String>                   complicateDiseases;         //21.patient表中，这是个list，数据为List<String>，也可以用gson转为json格式。json格式例子：{"complicateDiseases": ["冠心病","各种患"]}， 
	private int                            patientType;                //用户类型（1：糖尿病综合管理，2：个人诊疗手册）
	private String                         medicalRecordNo;            //病历号（住院号/ 门诊号）
	private String                         medicalArchiveNo;           //医疗档案号
	private String                         diagnosisHospital;          //确诊医院
	/**
	 * Null unless the long constructor or the setter supplies it, so callers of
	 * getLatest24HoursTest must handle null.
	 */
	private Latest24HoursTest              latest24HoursTest;          //最近24小时测量状态
	private int                            specialAttention;
	private String                         memo;
	/**
	 * Stored as given with no conversion, and 0 until set.
	 */
	private long                           patientLastSee;
	/**
	 * These three upload-result ints are 0 until set; only the long constructor and their own
	 * setters change them.
	 */
	private int                            patientIsUpdatepatientSuccess;
	private int                            patientIsSetpatientattributesSuccess;
	private int                            patientIsDeletepatientSuccess;
	private String                         selfAddDisease;
	/**
	 * Codes outside the listed range for smoke or drink are stored as given, because nothing here
	 * checks them.
	 */
	private int smoke;   //0：无，1：吸烟，2：吸烟有害健康，3拒绝吸烟
	private int drink;  //0：无，1：经常饮酒，2：偶尔饮酒，3：拒绝喝酒，
	/**
	 * Height is whole centimetres while weight keeps a fraction, for example 170 and 65.5; neither
	 * is checked for zero or negative values.
	 */
	private int height; //cm
	private float weight; //千克
	
	/**
	 * Only the three-argument constructor and setIsComplete write this field. The no-arg and long
	 * constructors leave it at 0, which the legend reads as rejected, so set it explicitly when
	 * building a record that way.
	 */
	private int isComplete; // 是否是完善过的（1：是，-1：否，0: 驳回）
	/**
	 * Left null by the no-arg and long constructors.
	 */
	private String reason;   // 原因（当is_completed为-1，0时才存在）
	
	/**
	 * 服务器返回的患者信息
	 */
	public ModelPatient() {
		// Leaves every reference field null and every number 0, including groupId and isComplete.
		super();
	}
	
	/**
	 * Builds a record that carries only the completion state: desc goes into reason, and every
	 * other field keeps its Java default.
	 */
	public ModelPatient(String patientId, int isComplete, String desc) {
		super();
		this.patientId = patientId;
		this.isComplete = isComplete;
		this.reason=desc;
	}

	/**
	 * @param patientId           5.用户编号
	 * @param isNewUser           11.是否是新添加的病人
	 * @param medicinePlanUpdated 12.服药方案是否更新
	 * @param status              6.用户状态
	 * @param groupId             7.用户所在组编号，没有所属组返回-1
	 * @param mobile              8.注册手机/账号
	 * @param name                9.姓名
	 * @param sex                 相当微信平台的sex
	 * @param diabetesType        1为1型，2为二型
	 * @param complicateDiseases  21.patient表中，这是个list，数据为List<String>，也可以用gson转为json格式。json格式例子：{"complicateDiseases": ["冠心病","各种患"]} 
	 * @param patientType         用户类型（1：糖尿病综合管理，2：个人诊疗手册）
	 * @param medicalRecordNo     病历号（住院号/ 门诊号）
	 * @param medicalArchiveNo    医疗档案号
	 * @param diagnosisHospital   确诊医院
	 * @param latest24HoursTest   最近24小时测量状态
	 */
	public ModelPatient(String patientId, int isNewUser, int medicinePlanUpdated, int status, int groupId,
			String mobile, String name, String imgUrl, String sex, int age, int diabetesType, int diabetesYear,
			List<String> complicateDiseases, int patientType, String medicalRecordNo, String medicalArchiveNo,
			String diagnosisHospital, Latest24HoursTest latest24HoursTest,int specialAttention, String memo, long patientLastSee ,
			int patientIsUpdatepatientSuccess  , int patientIsSetpatientattributesSuccess , int patientIsDeletepatientSuccess,
			String selfAddDisease, int smoke,int drink,int height, float weight) {
		// Copies each argument straight into its field and keeps the caller's list and
		// Latest24HoursTest by reference, so later changes to them show through here. isComplete
		// and reason are not parameters, so they stay 0 and null.
		super();
		this.patientId = patientId;
		this.isNewUser = isNewUser;
		this.medicinePlanUpdated = medicinePlanUpdated;
		this.status = status;
		this.groupId = groupId;
		this.mobile = mobile;
		this.name = name;
		this.imgUrl = imgUrl;
		this.sex = sex;
		this.age = age;
		this.diabetesType = diabetesType;
		this.diabetesYear = diabetesYear;
		this.complicateDiseases = complicateDiseases;
		this.patientType = patientType;
		this.medicalRecordNo = medicalRecordNo;
		this.medicalArchiveNo = medicalArchiveNo;
		this.diagnosisHospital = diagnosisHospital;
		this.latest24HoursTest = latest24HoursTest; 
		this.specialAttention = specialAttention;
		this.memo = memo;
		this.patientLastSee = patientLastSee;
		this.patientIsUpdatepatientSuccess = patientIsUpdatepatientSuccess;
		this.patientIsSetpatientattributesSuccess = patientIsSetpatientattributesSuccess;
		this.patientIsDeletepatientSuccess = patientIsDeletepatientSuccess;
		this.selfAddDisease = selfAddDisease;
		this.smoke = smoke;
		this.drink=drink;
		this.height=height;
		this.weight=weight;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public int getIsNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(int isNewUser) {
		this.isNewUser = isNewUser;
	}

	public int getMedicinePlanUpdated() {
		return medicinePlanUpdated;
	}

	public void setMedicinePlanUpdated(int medicinePlanUpdated) {
		this.medicinePlanUpdated = medicinePlanUpdated;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getDiabetesType() {
		return diabetesType;
	}

	public void setDiabetesType(int diabetesType) {
		this.diabetesType = diabetesType;
	}

	public int getDiabetesYear() {
		return diabetesYear;
	}

	public void setDiabetesYear(int diabetesYear) {
		this.diabetesYear = diabetesYear;
	}

	/**
	 * Returns the stored list itself, possibly null, so adding to it changes this patient.
	 */
	public List<String> getComplicateDiseases() {
		return complicateDiseases;
	}

	public void setComplicateDiseases(List<String> complicateDiseases) {
		this.complicateDiseases = complicateDiseases;
	}

	public String getMedicalRecordNo() {
		return medicalRecordNo;
	}

	public void setMedicalRecordNo(String medicalRecordNo) {
		this.medicalRecordNo = medicalRecordNo;
	}

	public String getMedicalArchiveNo() {
		return medicalArchiveNo;
	}

	public void setMedicalArchiveNo(String medicalArchiveNo) {
		this.medicalArchiveNo = medicalArchiveNo;
	}

	public String getDiagnosisHospital() {
		return diagnosisHospital;
	}

	public void setDiagnosisHospital(String diagnosisHospital) {
		this.diagnosisHospital = diagnosisHospital;
	}

	public Latest24HoursTest getLatest24HoursTest() {
		return latest24HoursTest;
	}

	public void setLatest24HoursTest(Latest24HoursTest latest24HoursTest) {
		this.latest24HoursTest = latest24HoursTest;
	}
	
	public int getSpecialAttention() {
		return specialAttention;
	}

	public void setSpecialAttention(int specialAttention) {
		this.specialAttention = specialAttention;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getPatientIsUpdatepatientSuccess() {
		return patientIsUpdatepatientSuccess;
	}

	public void setPatientIsUpdatepatientSuccess(int patientIsUpdatepatientSuccess) {
		this.patientIsUpdatepatientSuccess = patientIsUpdatepatientSuccess;
	}

	public int getPatientIsSetpatientattributesSuccess() {
		return patientIsSetpatientattributesSuccess;
	}

	public void setPatientIsSetpatientattributesSuccess(int patientIsSetpatientattributesSuccess) {
		this.patientIsSetpatientattributesSuccess = patientIsSetpatientattributesSuccess;
	}

	public int getPatientIsDeletepatientSuccess() {
		return patientIsDeletepatientSuccess;
	}

	public void setPatientIsDeletepatientSuccess(int patientIsDeletepatientSuccess) {
		this.patientIsDeletepatientSuccess = patientIsDeletepatientSuccess;
	}
	
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public long getPatientLastSee() {
		return patientLastSee;
	}

	public void setPatientLastSee(long patientLastSee) {
		this.patientLastSee = patientLastSee;
	}

	public String getSelfAddDisease() {
		return selfAddDisease;
	}

	public void setSelfAddDisease(String selfAddDisease) {
		this.selfAddDisease = selfAddDisease;
	}

	public int getSmoke() {
		return smoke;
	}

	public void setSmoke(int smoke) {
		this.smoke = smoke;
	}

	public int getDrink() {
		return drink;
	}

	public void setDrink(int drink) {
		this.drink = drink;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(int isComplete) {
		this.isComplete = isComplete;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by patientId only, so two records with id p1 but different names are equal,
		// and two records with null ids are equal as well. The getClass check means a subclass
		// instance never equals a plain ModelPatient.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ModelPatient other = (ModelPatient) obj;
		// A null id on this side matches only a null id on the other side; otherwise String.equals
		// compares the text exactly, case included.
		if (patientId == null) {
			if (other.patientId != null)
				return false;
		} else if (!patientId.equals(other.patientId))
			return false;
		return true;
	}

	/** Hashes the patientId alone, so patients that are equal hash alike. */
	@Override
	public int hashCode() {
		return patientId == null ? 0 : patientId.hashCode();
	}

	public int getPatientType() {
		return patientType;
	}

	public void setPatientType(int patientType) {
		this.patientType = patientType;
	}

	/**
	 * 最近24小时测量状态
	 */
	public static class Latest24HoursTest implements Serializable {
		/**
		 * Fixed for the same reason as the outer class's value, since the nested class is
		 * serialized as its own object and needs its own value.
		 */
		private static final long serialVersionUID = -1001901776655169168L;
		/**
		 * All three counts are 0 after the no-arg constructor, and no setter rejects negative
		 * values.
		 */
		private int normalNum;     //正常数量
		private int outTargetNum;  //异常数量
		private int criticalNum;   //重度异常数量

		/**
		 * 最近24小时测量状态
		 * 
		 * 以下格式更容易阅读
		 * {
		 *	   "normalNum": 2,
		 *     "outTargetNum": 1,
		 *     "criticalNum": 2
		 *  }
		 */
		public Latest24HoursTest() {
			super();
		}
		
		public Latest24HoursTest(int normalNum, int outTargetNum, int criticalNum) {
			super();
			this.normalNum = normalNum;
			this.outTargetNum = outTargetNum;
			this.criticalNum = criticalNum;
		}

		@Override
		public String toString() {
			// Builds a fresh Gson on each call and emits the three instance counts, skipping the
			// static serialVersionUID. For example, new Latest24HoursTest(2, 1, 2) prints
			// {"normalNum":2,"outTargetNum":1,"criticalNum":2}.
			return new Gson().toJson(this);
		}

		public void setNormalNum(int normalNum) {
			this.normalNum = normalNum;
		}

		public void setOutTargetNum(int outTargetNum) {
			this.outTargetNum = outTargetNum;
		}

		public void setCriticalNum(int criticalNum) {
			this.criticalNum = criticalNum;
		}

		public int getNormalNum() {
			return normalNum;
		}

		public int getOutTargetNum() {
			return outTargetNum;
		}

		public int getCriticalNum() {
			return criticalNum;
		}

	}

}
