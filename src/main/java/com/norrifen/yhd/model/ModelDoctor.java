/*
 * A doctor's profile, filled either by the full constructor or by the empty constructor plus
 * reflection. The same object serves for server data and the local table. Two upload flags mark
 * local edits to the profile and to the photo that have not yet been sent. Only the id, age,
 * experience and the two flags have setters. Every other field keeps the value it was built with.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

/**
 * 医生信息（服务器getDoctorInfo返回，本地保存在doctor表）
 */
public class ModelDoctor implements Serializable {

	/**
	 * Fixed at 1, so data serialized earlier still reads back as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String doctorId;// 医生编号
	private String mobile;// 手机号/账号
	private String name;// 姓名
	private String imgUrl;// 头像地址
	private String sex;// 性别
	private int age;// 年龄，小于等于0表示未填写
	private String section;// 科室
	private String title;// 职称
	private String hospital;// 医院
	private String experience;// 个人资历
	/**
	 * This flag and imgIsUploadSuccess are kept separately, so a profile upload and a photo upload
	 * can each succeed or fail on its own.
	 */
	private int isUploadSuccess;// 资料是否有未上传的修改（1：未上传）
	private int imgIsUploadSuccess;// 头像是否有未上传的修改（1：未上传）

	/**
	 * This constructor leaves the strings null and the ints 0. Age 0 then means the age was not
	 * filled in, and both flags at 0 mean nothing is waiting to upload.
	 */
	public ModelDoctor() {
		super();
	}

	/**
	 * Takes all twelve fields in the order in which they are declared.
	 */
	public ModelDoctor(String doctorId, String mobile, String name, String imgUrl, String sex, int age,
			String section, String title, String hospital, String experience, int isUploadSuccess,
			int imgIsUploadSuccess) {
		super();
		this.doctorId = doctorId;
		this.mobile = mobile;
		this.name = name;
		this.imgUrl = imgUrl;
		this.sex = sex;
		this.age = age;
		this.section = section;
		this.title = title;
		this.hospital = hospital;
		this.experience = experience;
		this.isUploadSuccess = isUploadSuccess;
		this.imgIsUploadSuccess = imgIsUploadSuccess;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSection() {
		return section;
	}

	public String getTitle() {
		return title;
	}

	public String getHospital() {
		return hospital;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	public int getImgIsUploadSuccess() {
		return imgIsUploadSuccess;
	}

	public void setImgIsUploadSuccess(int imgIsUploadSuccess) {
		this.imgIsUploadSuccess = imgIsUploadSuccess;
	}
}
