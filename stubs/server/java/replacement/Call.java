/*
 * 替代后端服务器（stubs/）的一次请求：参数、会话所属的医生，以及各组接口共用的查找、分页和患者视图。
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

final class Call {

	/** 应用层错误：回复 success:false 和 error:code */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** 参数缺失或格式不对 */
	static final int BAD_PARAM = 99;

	static final String[] PROFILE_KEYS = { "patientId", "mobile", "name", "imgUrl", "sex", "age", "diabetesType",
			"diabetesYear", "complicateDiseases", "selfAddDisease", "smoke", "drink", "height", "weight" };
	static final String[] LINK_KEYS = { "groupId", "specialAttention", "memo", "patientType", "medicalRecordNo",
			"medicalArchiveNo", "diagnosisHospital", "isNewUser", "medicinePlanUpdated" };

	final BackendServer server;
	final JsonObject data;
	final Map<String, String> params;
	/** 会话所属的医生；不带会话的接口为 null */
	JsonObject doctor;

	Call(BackendServer server, JsonObject data, Map<String, String> params) {
		this.server = server;
		this.data = data;
		this.params = params;
	}

	String str(String key) {
		String value = params.get(key);
		if (value == null) {
			throw new Fail(BAD_PARAM, "缺少参数 " + key);
		}
		return value;
	}

	String opt(String key) {
		return params.get(key);
	}

	int num(String key) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, "参数 " + key + " 不是整数");
		}
	}

	long lng(String key) {
		try {
			return Long.parseLong(str(key).trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, "参数 " + key + " 不是整数");
		}
	}

	/** 小数参数，逗号也当小数点（应用按设备语言格式化） */
	double real(String key) {
		try {
			return Double.parseDouble(str(key).trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, "参数 " + key + " 不是数字");
		}
	}

	/** JSON 数组参数；空串是空数组 */
	JsonArray array(String key) {
		String value = str(key);
		if (value.trim().isEmpty()) {
			return new JsonArray();
		}
		try {
			return JsonParser.parseString(value).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Fail(BAD_PARAM, "参数 " + key + " 不是 JSON 数组");
		}
	}

	String doctorId() {
		return doctor.get("doctorId").getAsString();
	}

	JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	/** 只有一个键的回复 */
	static JsonObject reply(String key, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add(key, value);
		return reply;
	}

	/** 这条数据属于会话医生 */
	boolean mine(JsonObject o) {
		return o.get("doctorId").getAsString().equals(doctorId());
	}

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	JsonObject patient(String patientId) {
		return find(list("patients"), "patientId", patientId);
	}

	/** 会话医生与该患者的有效关联，没有则 null */
	JsonObject findLink(String patientId) {
		for (JsonElement e : list("links")) {
			JsonObject link = e.getAsJsonObject();
			if (mine(link) && link.get("patientId").getAsString().equals(patientId) && !link.get("removed").getAsBoolean()) {
				return link;
			}
		}
		return null;
	}

	/** 会话医生与该患者的有效关联，没有则错误 1（该用户未注册） */
	JsonObject link(String patientId) {
		JsonObject link = findLink(patientId);
		if (link == null) {
			throw new Fail(1, "该用户未注册");
		}
		return link;
	}

	/** 医生对患者的设置取默认值的新关联 */
	static JsonObject newLink(String doctorId, String patientId, long stamp) {
		JsonObject link = new JsonObject();
		link.addProperty("doctorId", doctorId);
		link.addProperty("patientId", patientId);
		link.addProperty("groupId", 0);
		link.addProperty("specialAttention", 0);
		link.addProperty("memo", "");
		link.addProperty("patientType", 0);
		link.addProperty("medicalRecordNo", "");
		link.addProperty("medicalArchiveNo", "");
		link.addProperty("diagnosisHospital", "");
		link.addProperty("isNewUser", 0);
		link.addProperty("medicinePlanUpdated", 0);
		link.addProperty("removed", false);
		link.addProperty("created", stamp);
		link.addProperty("changed", stamp);
		return link;
	}

	/** 患者在医生端的样子（ModelPatient 的键）：资料、医生的设置、状态和最近 24 小时的测量统计 */
	JsonObject view(JsonObject link, int status) {
		JsonObject patient = patient(link.get("patientId").getAsString());
		JsonObject view = new JsonObject();
		for (String key : PROFILE_KEYS) {
			view.add(key, patient.get(key));
		}
		for (String key : LINK_KEYS) {
			view.add(key, link.get(key));
		}
		view.addProperty("status", status);
		view.add("latest24HoursTest", latest24(patient));
		return view;
	}

	/** 最近 24 小时各时段读数对照控糖目标：危急（≤3.9 或超过 9.8/13.2）、不达标（≤4.3 或超过目标）、正常 */
	static JsonObject latest24(JsonObject patient) {
		JsonObject target = patient.getAsJsonObject("target");
		long now = System.currentTimeMillis();
		int normal = 0, out = 0, critical = 0;
		for (JsonElement e : patient.getAsJsonArray("readings")) {
			JsonObject r = e.getAsJsonObject();
			long time = r.get("time").getAsLong();
			if (time <= now - 24L * 3600 * 1000 || time > now) {
				continue;
			}
			int segment = r.get("status").getAsInt();
			double value = Math.round(r.get("result").getAsDouble() * 10) / 10.0;
			String goal = segment == 1 ? "fastingBg" : segment == 3 || segment == 5 ? "beforeMealBg"
					: segment == 7 ? "bedtimeBg" : segment == 8 ? "justCheckingBg" : "afterMealBg";
			double high = segment == 1 || segment == 3 || segment == 5 ? 9.8 : 13.2;
			if (value <= 3.9 || value > high) {
				critical++;
			} else if (value <= 4.3 || value > target.get(goal).getAsDouble()) {
				out++;
			} else {
				normal++;
			}
		}
		JsonObject counts = new JsonObject();
		counts.addProperty("normalNum", normal);
		counts.addProperty("outTargetNum", out);
		counts.addProperty("criticalNum", critical);
		return counts;
	}

	/** 第 pageNo 页（从 1 起），每页 rowsPerPage 行：{curPageResult, totalCount} */
	JsonObject page(List<JsonObject> rows) {
		int perPage = num("rowsPerPage");
		int pageNo = num("pageNo");
		if (perPage < 1 || pageNo < 1) {
			throw new Fail(BAD_PARAM, "分页参数不对");
		}
		JsonArray result = new JsonArray();
		long from = (long) (pageNo - 1) * perPage;
		for (long i = from; i < rows.size() && i < from + perPage; i++) {
			result.add(rows.get((int) i));
		}
		JsonObject page = new JsonObject();
		page.add("curPageResult", result);
		page.addProperty("totalCount", rows.size());
		return page;
	}

	String newId() {
		int id = data.get("nextId").getAsInt() + 1;
		data.addProperty("nextId", id);
		return String.valueOf(id);
	}
}
