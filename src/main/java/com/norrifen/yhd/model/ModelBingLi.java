/*
 * Holds one case-record entry: an id, an int status, a creation or edit timestamp, an image
 * address string and a text description. A no-arg constructor leaves every field at its default,
 * and a full constructor sets all five.
 */
package com.norrifen.yhd.model;

public class ModelBingLi {
	// 病历信息

	private String id;
	// 记录ID

	private int status;
	// 当前状态,1：记录，2：提交，3：预约

	private long createDate;
	// 记录创建或编辑时间, 时间戳格式

	private String imgUrl;
	// 图片地址，多张以逗号分割

	private String content;
	// 文字描述

	public ModelBingLi() {

	}

	/**
	 * Parameters echId and echTime fill id and createDate; the other arguments go to fields of the
	 * same name.
	 */
	public ModelBingLi(String echId, int status, long echTime, String imgUrl,
			String content) {
		this.id = echId;
		this.status = status;
		this.createDate = echTime;
		this.imgUrl = imgUrl;
		this.content = content;
	}

	/**
	 * Accessors use the Ech names, so id and createDate are reached only through getEchId/setEchId
	 * and getEchTime/setEchTime.
	 */
	public String getEchId() {
		return id;
	}

	public void setEchId(String echId) {
		this.id = echId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getEchTime() {
		return createDate;
	}

	public void setEchTime(long echTime) {
		this.createDate = echTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
