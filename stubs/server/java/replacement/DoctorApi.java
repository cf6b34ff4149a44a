/*
 * 替代后端服务器（stubs/）的 doctor/* 接口和 push/requestPushMsg：登录（MD5 密码、发会话）、
 * 找回密码的短信验证码（打印到控制台）、改密码、医生资料和头像上传。
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

final class DoctorApi {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };

	static void register(Map<String, BackendServer.Endpoint> routes) {
		routes.put("doctor/doctorLogin", DoctorApi::doctorLogin);
		routes.put("doctor/findPassword", DoctorApi::findPassword);
		routes.put("doctor/updatePassword", DoctorApi::updatePassword);
		routes.put("doctor/getDoctorInfo", DoctorApi::getDoctorInfo);
		routes.put("doctor/setDoctorInfo", DoctorApi::setDoctorInfo);
		routes.put("doctor/uploadImageFile", DoctorApi::uploadImageFile);
		routes.put("push/requestPushMsg", DoctorApi::requestPushMsg);
	}

	/** 没有这个医生 → 1，密码不对 → 2，是患者的手机 → 3；成功发新会话 */
	static JsonObject doctorLogin(Call c) {
		String mobile = c.str("mobile");
		JsonObject doctor = Call.find(c.list("doctors"), "mobile", mobile);
		if (doctor == null) {
			if (Call.find(c.list("patients"), "mobile", mobile) != null) {
				throw new Call.Fail(3, "病人不能登录医生版");
			}
			throw new Call.Fail(1, "该医生账号不存在");
		}
		if (!passwordMd5(doctor).equalsIgnoreCase(c.str("password"))) {
			throw new Call.Fail(2, "医生登录密码错误");
		}
		String doctorId = doctor.get("doctorId").getAsString();
		JsonObject reply = new JsonObject();
		reply.addProperty("doctorId", doctorId);
		reply.addProperty("sessionId", c.server.login(doctorId, c.opt("lastSessionId") == null ? "" : c.opt("lastSessionId")));
		reply.add("hotlinePhone", c.data.get("hotlinePhone"));
		return reply;
	}

	/** 种子里存明文密码，改过之后存应用发来的 MD5 */
	private static String passwordMd5(JsonObject doctor) {
		if (doctor.has("passwordMd5")) {
			return doctor.get("passwordMd5").getAsString();
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(doctor.get("password").getAsString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 给医生的手机"发"验证码（10 分钟有效）：打印出来并记下；不是医生 → 5，当天超过上限 → 10 */
	static JsonObject findPassword(Call c) {
		String mobile = c.str("mobile");
		if (Call.find(c.list("doctors"), "mobile", mobile) == null) {
			throw new Call.Fail(5, "该医生账号不存在");
		}
		String today = LocalDate.now().toString();
		String[] count = c.server.smsCounts.get(mobile);
		int sent = count != null && count[0].equals(today) ? Integer.parseInt(count[1]) : 0;
		if (sent >= c.server.smsLimit) {
			throw new Call.Fail(10, "今天发送的短信已达上限");
		}
		c.server.smsCounts.put(mobile, new String[] { today, String.valueOf(sent + 1) });
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		c.server.codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000) });
		System.out.println("[SMS] " + mobile + " code " + code);
		return null;
	}

	/**
	 * 两种用法：带 validateCode 是凭短信验证码重设（不带会话，码不对或过期 → 1，用过即作废）；
	 * 否则是登录后改密码（旧密码不对 → 1）。
	 */
	static JsonObject updatePassword(Call c) {
		JsonObject doctor;
		if (c.opt("validateCode") != null) {
			String mobile = c.str("mobile");
			String[] code = c.server.codes.get(mobile);
			doctor = Call.find(c.list("doctors"), "mobile", mobile);
			if (doctor == null || code == null || !code[0].equals(c.str("validateCode").trim())
					|| Long.parseLong(code[1]) < System.currentTimeMillis()) {
				throw new Call.Fail(1, "短信验证码错误");
			}
			c.server.codes.remove(mobile);
		} else {
			doctor = c.doctor;
			if (!passwordMd5(doctor).equalsIgnoreCase(c.str("oldPassword"))) {
				throw new Call.Fail(1, "原密码错误");
			}
		}
		doctor.addProperty("passwordMd5", c.str("newPassword").toLowerCase());
		doctor.remove("password");
		return null;
	}

	static JsonObject getDoctorInfo(Call c) {
		JsonObject reply = new JsonObject();
		for (String key : new String[] { "doctorId", "mobile", "name", "imgUrl", "sex", "section", "title", "hospital",
				"experience", "age" }) {
			reply.add(key, c.doctor.get(key));
		}
		return reply;
	}

	/** 个人简介和年龄；没带的不变 */
	static JsonObject setDoctorInfo(Call c) {
		if (c.opt("experience") != null) {
			c.doctor.addProperty("experience", c.opt("experience"));
		}
		if (c.opt("age") != null) {
			c.doctor.addProperty("age", c.num("age"));
		}
		return null;
	}

	/** 头像：Base64（可带换行）的 PNG，存下并把医生的 imgUrl 指向它（每次新地址，免得客户端用旧缓存） */
	static JsonObject uploadImageFile(Call c) {
		byte[] png;
		try {
			png = Base64.getMimeDecoder().decode(c.str("imageFile"));
		} catch (IllegalArgumentException e) {
			throw new Call.Fail(Call.BAD_PARAM, "imageFile 不是 Base64");
		}
		if (png.length < PNG.length || !Arrays.equals(Arrays.copyOf(png, PNG.length), PNG)) {
			throw new Call.Fail(Call.BAD_PARAM, "imageFile 不是 PNG");
		}
		String name = "doctor/" + c.doctorId() + "-" + c.newId() + ".png";
		c.server.files.put(name, png);
		c.doctor.addProperty("imgUrl", c.server.url() + "files/" + name);
		return null;
	}

	/** 推送轮询：这个替代服务器不产生推送消息 */
	static JsonObject requestPushMsg(Call c) {
		return Call.reply("messages", new JsonArray());
	}
}
