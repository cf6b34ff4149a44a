/*
 * 替代后端服务器（stubs/）的 patient/* 接口：患者列表与增量同步、查找和添加、医生对患者的设置、
 * 病历、控糖目标及其历史、血糖和糖化血红蛋白、监测方案、用药方案、项目随访记录。
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class PatientApi {

	/** 控糖目标参数 → 目标键和历史类型（1 空腹 … 6 糖化血红蛋白，0 无历史），整数目标标 int */
	private static final String[][] TARGETS = { { "fastingBg", "fastingBg", "1" },
			{ "beforeMealBg", "beforeMealBg", "2" }, { "afterMealBg", "afterMealBg", "3" }, { "bedtimeBg", "bedtimeBg", "4" },
			{ "justCheckingBg", "justCheckingBg", "5" }, { "bgHemoglobin", "bgHemoglobin", "6" },
			{ "aerobicActivityTime", "aerobicActivityTime", "int" }, { "BMI", "bmi", "0" },
			{ "dayCalorie", "dayCalorie", "int" }, { "sPressure", "spressure", "int" }, { "dPressure", "dpressure", "int" } };
	private static final String[] HISTORY_KEYS = { "fsBgTargets", "bmBgTargets", "amBgTargets", "bbBgTargets",
			"jcBgTargets", "hbBgTargets" };

	static void register(Map<String, BackendServer.Endpoint> routes) {
		routes.put("patient/getPatientList", PatientApi::getPatientList);
		routes.put("patient/searchPatient", PatientApi::searchPatient);
		routes.put("patient/addPatient", PatientApi::addPatient);
		routes.put("patient/deletePatient", PatientApi::deletePatient);
		routes.put("patient/updatePatient", PatientApi::updatePatient);
		routes.put("patient/setPatientAttributes", PatientApi::setPatientAttributes);
		routes.put("patient/getElectCaseHistoryRecords", PatientApi::getElectCaseHistoryRecords);
		routes.put("patient/getPatientBgTarget2", PatientApi::getPatientBgTarget2);
		routes.put("patient/setPatientBgTarget2", PatientApi::setPatientBgTarget2);
		routes.put("patient/getLatestBgTargetHistory", PatientApi::getLatestBgTargetHistory);
		routes.put("patient/getBgTargetHistory", PatientApi::getBgTargetHistory);
		routes.put("patient/getHba1cHistories", PatientApi::getHba1cHistories);
		routes.put("patient/getBgRecords", PatientApi::getBgRecords);
		routes.put("patient/getPatientTestPlan", PatientApi::getPatientTestPlan);
		routes.put("patient/getMedicinePlans", PatientApi::getMedicinePlans);
		routes.put("patient/setDoseAdjustable", PatientApi::setDoseAdjustable);
		routes.put("patient/commitDoseAdjustion", PatientApi::commitDoseAdjustion);
		routes.put("patient/getDiagnosisRecords", PatientApi::getDiagnosisRecords);
		routes.put("patient/addDiagnosisRecord", PatientApi::addDiagnosisRecord);
		routes.put("patient/modifyDiagnosisRecord", PatientApi::modifyDiagnosisRecord);
		routes.put("patient/deleteDiagnosisRecord", PatientApi::deleteDiagnosisRecord);
	}

	/**
	 * lastUpdateTime 为 -1 时给全部患者（status 0）；否则只给之后变过的：1 已移除，0 新关联，2 已修改。
	 * 回复的 lastUpdateTime 是查询开始时的服务器时间。新患者标记交出一次后清掉。
	 */
	static JsonObject getPatientList(Call c) {
		long since = c.lng("lastUpdateTime");
		long now = c.server.stamp();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		List<JsonObject> delivered = new ArrayList<JsonObject>();
		for (JsonElement e : c.list("links")) {
			JsonObject link = e.getAsJsonObject();
			if (!c.mine(link)) {
				continue;
			}
			boolean removed = link.get("removed").getAsBoolean();
			if (since == -1) {
				if (!removed) {
					rows.add(c.view(link, 0));
					delivered.add(link);
				}
			} else if (link.get("changed").getAsLong() > since) {
				if (removed) {
					rows.add(c.view(link, 1));
				} else {
					rows.add(c.view(link, link.get("created").getAsLong() > since ? 0 : 2));
					delivered.add(link);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("lastUpdateTime", now);
		reply.add("patients", c.page(rows));
		for (JsonObject link : delivered) {
			link.addProperty("isNewUser", 0);
		}
		return reply;
	}

	/** 医生的手机 → 2；我的患者 → status 3；注册未关联 → status 0；都不是 → status -1 的占位 */
	static JsonObject searchPatient(Call c) {
		String mobile = c.str("mobile");
		if (Call.find(c.list("doctors"), "mobile", mobile) != null) {
			throw new Call.Fail(2, "医生不能添加医生");
		}
		JsonObject patient = Call.find(c.list("patients"), "mobile", mobile);
		JsonObject view;
		if (patient == null) {
			view = new JsonObject();
			view.addProperty("patientId", "");
			view.addProperty("mobile", mobile);
			view.addProperty("name", mobile);
			view.addProperty("imgUrl", "");
			view.addProperty("sex", "");
			view.addProperty("age", -1);
			view.addProperty("diabetesType", -1);
			view.addProperty("diabetesYear", -1);
			view.add("complicateDiseases", new JsonArray());
			view.addProperty("selfAddDisease", "");
			for (String key : Call.LINK_KEYS) {
				view.add(key, Call.newLink("", "", 0).get(key));
			}
			view.addProperty("status", -1);
			JsonObject counts = new JsonObject();
			counts.addProperty("normalNum", 0);
			counts.addProperty("outTargetNum", 0);
			counts.addProperty("criticalNum", 0);
			view.add("latest24HoursTest", counts);
		} else {
			JsonObject link = c.findLink(patient.get("patientId").getAsString());
			view = link != null ? c.view(link, 3) : c.view(Call.newLink(c.doctorId(), patient.get("patientId").getAsString(), 0), 0);
		}
		JsonArray patients = new JsonArray();
		patients.add(view);
		return Call.reply("patients", patients);
	}

	/**
	 * 本人手机 → 1；已是我的患者 → 2；注册未关联 → 建立关联并回 patientId；
	 * 未注册 → 发邀请短信（打印到控制台），回 success:false,error:0；再邀请 → 3。
	 */
	static JsonObject addPatient(Call c) {
		String mobile = c.str("mobile");
		if (mobile.equals(c.doctor.get("mobile").getAsString())) {
			throw new Call.Fail(1, "邀请对象是本人手机");
		}
		if (Call.find(c.list("doctors"), "mobile", mobile) != null) {
			throw new Call.Fail(Call.BAD_PARAM, "医生不能添加医生");
		}
		JsonObject patient = Call.find(c.list("patients"), "mobile", mobile);
		if (patient == null) {
			for (JsonElement e : c.list("invitations")) {
				JsonObject invitation = e.getAsJsonObject();
				if (c.mine(invitation)
						&& invitation.get("mobile").getAsString().equals(mobile)) {
					throw new Call.Fail(3, "邀请对象已经发送");
				}
			}
			JsonObject invitation = new JsonObject();
			invitation.addProperty("doctorId", c.doctorId());
			invitation.addProperty("mobile", mobile);
			invitation.addProperty("time", System.currentTimeMillis());
			c.list("invitations").add(invitation);
			System.out.println("[SMS] invite " + mobile);
			throw new Call.Fail(0, "已发送邀请短信");
		}
		String patientId = patient.get("patientId").getAsString();
		if (c.findLink(patientId) != null) {
			throw new Call.Fail(2, "邀请对象已经是好友");
		}
		JsonArray links = c.list("links");
		for (int i = links.size() - 1; i >= 0; i--) {
			JsonObject old = links.get(i).getAsJsonObject();
			if (c.mine(old) && old.get("patientId").getAsString().equals(patientId)) {
				links.remove(i);
			}
		}
		links.add(Call.newLink(c.doctorId(), patientId, c.server.stamp()));
		return Call.reply("patientId", new JsonPrimitive(patientId));
	}

	/** 移除关联（留作同步的墓碑），连同这位医生对该患者的电话任务和待办 */
	static JsonObject deletePatient(Call c) {
		String patientId = c.str("patientId");
		JsonObject link = c.link(patientId);
		link.addProperty("removed", true);
		link.addProperty("changed", c.server.stamp());
		link.remove("call");
		JsonArray calls = c.list("callTasks");
		for (int i = calls.size() - 1; i >= 0; i--) {
			JsonObject task = calls.get(i).getAsJsonObject();
			if (c.mine(task) && task.get("patientId").getAsString().equals(patientId)) {
				calls.remove(i);
			}
		}
		for (JsonElement e : c.list("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (c.mine(task)) {
				TaskApi.removePending(task, patientId);
			}
		}
		return null;
	}

	/** 患者类型、病历号、档案号、确诊医院；没带的参数不变 */
	static JsonObject updatePatient(Call c) {
		JsonObject link = c.link(c.str("patientId"));
		if (c.opt("patientType") != null) {
			link.addProperty("patientType", c.num("patientType"));
		}
		for (String key : new String[] { "medicalRecordNo", "medicalArchiveNo", "diagnosisHospital" }) {
			if (c.opt(key) != null) {
				link.addProperty(key, c.opt(key));
			}
		}
		link.addProperty("changed", c.server.stamp());
		return null;
	}

	/** 分组（0-5）、重点关注、备注；没带的参数不变 */
	static JsonObject setPatientAttributes(Call c) {
		JsonObject link = c.link(c.str("patientId"));
		if (c.opt("groupId") != null) {
			int group = c.num("groupId");
			if (group < 0 || group > 5) {
				throw new Call.Fail(Call.BAD_PARAM, "分组只有 0-5");
			}
			link.addProperty("groupId", group);
		}
		if (c.opt("specialAttention") != null) {
			link.addProperty("specialAttention", c.num("specialAttention"));
		}
		if (c.opt("memo") != null) {
			link.addProperty("memo", c.opt("memo"));
		}
		link.addProperty("changed", c.server.stamp());
		return null;
	}

	/** 电子病历，新的在前，分页 */
	static JsonObject getElectCaseHistoryRecords(Call c) {
		JsonObject patient = linkedPatient(c);
		List<JsonObject> rows = newestFirst(patient.getAsJsonArray("caseRecords"), "createDate");
		return Call.reply("records", c.page(rows));
	}

	static JsonObject getPatientBgTarget2(Call c) {
		return linkedPatient(c).getAsJsonObject("target").deepCopy();
	}

	/** 设置控糖目标：-1 或没带的不变；六项血糖/糖化目标真变了就记一条历史 */
	static JsonObject setPatientBgTarget2(Call c) {
		JsonObject patient = linkedPatient(c);
		JsonObject target = patient.getAsJsonObject("target");
		long now = System.currentTimeMillis();
		for (String[] t : TARGETS) {
			if (c.opt(t[0]) == null || c.real(t[0]) < 0) {
				continue;
			}
			double value = c.real(t[0]);
			if ("int".equals(t[2])) {
				target.addProperty(t[1], (int) Math.round(value));
			} else if (target.get(t[1]).getAsDouble() != value) {
				target.addProperty(t[1], value);
				if (!"0".equals(t[2])) {
					JsonObject entry = new JsonObject();
					entry.addProperty("itemId", c.newId());
					entry.addProperty("type", Integer.parseInt(t[2]));
					entry.addProperty("target", value);
					entry.addProperty("time", now);
					patient.getAsJsonArray("targetHistory").add(entry);
				}
			}
		}
		return null;
	}

	/** 六类目标各取最新 3 条，新的在前；第一条的 hasMore 表示还有更多 */
	static JsonObject getLatestBgTargetHistory(Call c) {
		JsonObject patient = linkedPatient(c);
		JsonObject reply = new JsonObject();
		for (int type = 1; type <= 6; type++) {
			List<JsonObject> all = history(patient, type);
			JsonArray latest = new JsonArray();
			for (int i = 0; i < all.size() && i < 3; i++) {
				JsonObject entry = all.get(i);
				entry.addProperty("hasMore", i == 0 && all.size() > 3 ? 1 : 0);
				latest.add(entry);
			}
			reply.add(HISTORY_KEYS[type - 1], latest);
		}
		return reply;
	}

	static JsonObject getBgTargetHistory(Call c) {
		JsonObject patient = linkedPatient(c);
		int type = c.num("type");
		if (type < 1 || type > 6) {
			throw new Call.Fail(Call.BAD_PARAM, "type 只有 1-6");
		}
		JsonArray all = new JsonArray();
		for (JsonObject entry : history(patient, type)) {
			entry.addProperty("hasMore", 0);
			all.add(entry);
		}
		return Call.reply("bgTargetHistories", all);
	}

	/** 一类目标的历史（副本，不带 type），新的在前 */
	private static List<JsonObject> history(JsonObject patient, int type) {
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonElement e : patient.getAsJsonArray("targetHistory")) {
			JsonObject entry = e.getAsJsonObject();
			if (entry.get("type").getAsInt() == type) {
				JsonObject copy = entry.deepCopy();
				copy.remove("type");
				entries.add(copy);
			}
		}
		entries.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
		return entries;
	}

	static JsonObject getHba1cHistories(Call c) {
		JsonObject patient = linkedPatient(c);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : patient.getAsJsonArray("hba1cs")) {
			rows.add(e.getAsJsonObject().deepCopy());
		}
		rows.sort(Comparator.comparing((JsonObject o) -> o.get("time").getAsString()).reversed());
		JsonArray hba1cs = new JsonArray();
		rows.forEach(hba1cs::add);
		JsonObject reply = new JsonObject();
		reply.addProperty("msg", "");
		reply.add("hba1cs", hba1cs);
		return reply;
	}

	/** afterTime ≤ time < beforeTime 的读数（-1 不限），新的在前，分页 */
	static JsonObject getBgRecords(Call c) {
		JsonObject patient = linkedPatient(c);
		long after = c.lng("afterTime");
		long before = c.lng("beforeTime");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : newestFirst(patient.getAsJsonArray("readings"), "time")) {
			long time = r.get("time").getAsLong();
			if ((after == -1 || time >= after) && (before == -1 || time < before)) {
				rows.add(r);
			}
		}
		return Call.reply("testResults", c.page(rows));
	}

	/** 监测方案，加上最近的糖化血红蛋白、它的目标和入组天数 */
	static JsonObject getPatientTestPlan(Call c) {
		JsonObject patient = linkedPatient(c);
		JsonObject plan = patient.getAsJsonObject("testPlan").deepCopy();
		plan.add("hba1cTarget", patient.getAsJsonObject("target").get("bgHemoglobin"));
		String latest = "";
		double hba1c = -1;
		for (JsonElement e : patient.getAsJsonArray("hba1cs")) {
			JsonObject h = e.getAsJsonObject();
			if (h.get("time").getAsString().compareTo(latest) > 0) {
				latest = h.get("time").getAsString();
				hba1c = h.get("hba1c").getAsDouble();
			}
		}
		plan.addProperty("hba1c", hba1c);
		long days = (System.currentTimeMillis() - plan.get("startDate").getAsLong()) / (24L * 3600 * 1000);
		plan.addProperty("joinProjectDays", days + 1);
		plan.addProperty("msg", "");
		return plan;
	}

	/** 用药方案；这位医生看过后，方案已更新的标记清掉（也算一次患者变更） */
	static JsonObject getMedicinePlans(Call c) {
		JsonObject link = c.link(c.str("patientId"));
		JsonObject patient = c.patient(link.get("patientId").getAsString());
		if (link.get("medicinePlanUpdated").getAsInt() == 1) {
			link.addProperty("medicinePlanUpdated", 0);
			link.addProperty("changed", c.server.stamp());
		}
		JsonObject reply = new JsonObject();
		reply.add("patientId", patient.get("patientId"));
		reply.add("medicinePlans", patient.getAsJsonArray("medicinePlans").deepCopy());
		return reply;
	}

	static JsonObject setDoseAdjustable(Call c) {
		int adjust = c.num("doseAdjust");
		if (adjust != 0 && adjust != 1) {
			throw new Call.Fail(Call.BAD_PARAM, "doseAdjust 只有 0/1");
		}
		medicinePlan(c).addProperty("doseAdjust", adjust);
		return null;
	}

	static JsonObject commitDoseAdjustion(Call c) {
		medicinePlan(c).addProperty("doseAdjustion", c.str("doseAdjustion"));
		return null;
	}

	/** 医生处理了用药方案：该患者的续方授权待办随之完成 */
	private static JsonObject medicinePlan(Call c) {
		JsonObject patient = linkedPatient(c);
		JsonObject plan = Call.find(patient.getAsJsonArray("medicinePlans"), "medicinePlanId", c.str("medicinePlanId"));
		if (plan == null) {
			throw new Call.Fail(1, "没有这个用药方案");
		}
		for (JsonElement e : c.list("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (c.mine(task) && task.get("taskType").getAsInt() == 2) {
				TaskApi.removePending(task, patient.get("patientId").getAsString());
			}
		}
		return plan;
	}

	/**
	 * 该患者（所有医生）的随访记录：lastUpdateTime 为 -1 时全部未删的（status 0），否则之后变过的：
	 * 0 新增，2 修改，1 删除。
	 */
	static JsonObject getDiagnosisRecords(Call c) {
		String patientId = linkedPatient(c).get("patientId").getAsString();
		long since = c.lng("lastUpdateTime");
		long now = c.server.stamp();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : newestFirst(c.list("diagnosisRecords"), "createDate")) {
			if (!r.get("patientId").getAsString().equals(patientId)) {
				continue;
			}
			boolean deleted = r.get("deleted").getAsBoolean();
			int status;
			if (since == -1) {
				if (deleted) {
					continue;
				}
				status = 0;
			} else if (r.get("changed").getAsLong() > since) {
				status = deleted ? 1 : r.get("created").getAsLong() > since ? 0 : 2;
			} else {
				continue;
			}
			JsonObject row = new JsonObject();
			for (String key : new String[] { "id", "recordDate", "recordTime", "doctorId", "doctorName", "content", "type",
					"createDate" }) {
				row.add(key, r.get(key));
			}
			row.addProperty("status", status);
			rows.add(row);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("lastUpdateTime", now);
		reply.add("records", c.page(rows));
		return reply;
	}

	/** 新增随访记录；同一医生同一 createDate 重发时回原来的 id */
	static JsonObject addDiagnosisRecord(Call c) {
		JsonArray ids = new JsonArray();
		for (JsonElement e : c.array("records")) {
			JsonObject in = e.getAsJsonObject();
			ownRecordCheck(c, in);
			String patientId = c.link(in.get("patientId").getAsString()).get("patientId").getAsString();
			long createDate = in.get("createDate").getAsLong();
			JsonObject record = null;
			for (JsonElement o : c.list("diagnosisRecords")) {
				JsonObject r = o.getAsJsonObject();
				if (c.mine(r) && r.get("createDate").getAsLong() == createDate) {
					record = r;
				}
			}
			if (record == null) {
				long stamp = c.server.stamp();
				record = new JsonObject();
				record.addProperty("id", c.newId());
				record.addProperty("patientId", patientId);
				record.addProperty("doctorId", c.doctorId());
				record.add("doctorName", c.doctor.get("name"));
				record.addProperty("recordDate", in.get("recordDate").getAsString());
				record.addProperty("recordTime", in.get("recordTime").getAsString());
				record.addProperty("content", in.get("content").getAsString());
				record.addProperty("type", 1);
				record.addProperty("createDate", createDate);
				record.addProperty("deleted", false);
				record.addProperty("created", stamp);
				record.addProperty("changed", stamp);
				c.list("diagnosisRecords").add(record);
			}
			JsonObject id = new JsonObject();
			id.add("recordId", record.get("id"));
			ids.add(id);
		}
		return Call.reply("records", ids);
	}

	static JsonObject modifyDiagnosisRecord(Call c) {
		for (JsonElement e : c.array("records")) {
			JsonObject in = e.getAsJsonObject();
			JsonObject record = ownRecord(c, in);
			if (record.get("deleted").getAsBoolean()) {
				throw new Call.Fail(1, "随访记录已删除");
			}
			record.addProperty("recordDate", in.get("recordDate").getAsString());
			record.addProperty("recordTime", in.get("recordTime").getAsString());
			record.addProperty("content", in.get("content").getAsString());
			record.addProperty("changed", c.server.stamp());
		}
		return null;
	}

	/** 删除随访记录（标记，留给同步）；已删的再删不算错，应用会重发没收到回复的请求 */
	static JsonObject deleteDiagnosisRecord(Call c) {
		for (JsonElement e : c.array("records")) {
			JsonObject record = ownRecord(c, e.getAsJsonObject());
			if (!record.get("deleted").getAsBoolean()) {
				record.addProperty("deleted", true);
				record.addProperty("changed", c.server.stamp());
			}
		}
		return null;
	}

	/** 请求里的记录必须是会话医生自己的 */
	private static void ownRecordCheck(Call c, JsonObject in) {
		if (!in.has("doctorId") || !c.mine(in)) {
			throw new Call.Fail(1, "只能改自己的随访记录");
		}
	}

	private static JsonObject ownRecord(Call c, JsonObject in) {
		ownRecordCheck(c, in);
		JsonObject record = in.has("recordId") ? Call.find(c.list("diagnosisRecords"), "id", in.get("recordId").getAsString())
				: null;
		if (record == null || !c.mine(record)) {
			throw new Call.Fail(1, "没有这条随访记录");
		}
		return record;
	}

	/** 参数 patientId 所指、与会话医生有关联的患者 */
	private static JsonObject linkedPatient(Call c) {
		return c.patient(c.link(c.str("patientId")).get("patientId").getAsString());
	}

	/** 数组元素按时间键从新到旧 */
	private static List<JsonObject> newestFirst(JsonArray array, String timeKey) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			rows.add(e.getAsJsonObject());
		}
		rows.sort(Comparator.comparingLong((JsonObject o) -> o.get(timeKey).getAsLong()).reversed());
		return rows;
	}
}
