/*
 * 替代后端服务器（stubs/）的 task/* 接口：电话回访任务（未完成 / 已完成 / 已退组）和通话记录、
 * 续方授权与其他待办任务、发给患者的测血糖和复诊任务（打印到控制台），以及任务角标。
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
import java.util.TreeMap;

final class TaskApi {

	static void register(Map<String, BackendServer.Endpoint> routes) {
		routes.put("task/getCallPhonePatientList", TaskApi::getCallPhonePatientList);
		routes.put("task/getCallPhonePatientTaskList", TaskApi::getCallPhonePatientTaskList);
		routes.put("task/executeCallPhoneTask", TaskApi::executeCallPhoneTask);
		routes.put("task/userQuitProjectAction", TaskApi::userQuitProjectAction);
		routes.put("task/userQuitProject", TaskApi::userQuitProject);
		routes.put("task/getMedicinePlanTasks", TaskApi::getMedicinePlanTasks);
		routes.put("task/getWaitingTasks", TaskApi::getWaitingTasks);
		routes.put("task/executeWaitingTask", TaskApi::executeWaitingTask);
		routes.put("task/pushTestTask", c -> pushTask(c, "test"));
		routes.put("task/pushReturnTask", c -> pushTask(c, "return"));
		routes.put("task/hasNewDoctorWaitingTasks", TaskApi::hasNewDoctorWaitingTasks);
		routes.put("task/hasNewWaitingTasks", TaskApi::hasNewWaitingTasks);
	}

	/** 处于某个回访状态（0 未完成，1 已完成，2 已退组）的患者，状态变化新的在前 */
	static JsonObject getCallPhonePatientList(Call c) {
		int status = c.num("status");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject link : callLinks(c, status)) {
			JsonObject patient = c.patient(link.get("patientId").getAsString());
			JsonObject call = link.getAsJsonObject("call");
			JsonObject row = new JsonObject();
			for (String key : new String[] { "patientId", "name", "imgUrl", "sex", "mobile", "age" }) {
				row.add(key, patient.get(key));
			}
			for (String key : new String[] { "status", "statusTime", "quitReason", "quitStatus" }) {
				row.add(key, call.get(key));
			}
			rows.add(row);
		}
		rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("statusTime").getAsLong()).reversed());
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		return Call.reply("callPhonePatients", list);
	}

	/** 这位医生有回访状态 status（-1 为任意）的有效关联 */
	private static List<JsonObject> callLinks(Call c, int status) {
		List<JsonObject> links = new ArrayList<JsonObject>();
		for (JsonElement e : c.list("links")) {
			JsonObject link = e.getAsJsonObject();
			if (c.mine(link) && !link.get("removed").getAsBoolean()
					&& link.has("call") && (status == -1 || link.getAsJsonObject("call").get("status").getAsInt() == status)) {
				links.add(link);
			}
		}
		return links;
	}

	/**
	 * 一位患者的回访任务：status 0 给一项，含所有未完成任务及其通话记录；
	 * 否则按完成批次（同一完成时间）各给一项，新的在前。
	 */
	static JsonObject getCallPhonePatientTaskList(Call c) {
		String patientId = c.link(c.str("patientId")).get("patientId").getAsString();
		int status = c.num("status");
		TreeMap<Long, List<JsonObject>> batches = new TreeMap<Long, List<JsonObject>>(Comparator.reverseOrder());
		if (status == 0) {
			batches.put(-1L, new ArrayList<JsonObject>());
		}
		for (JsonObject task : callTasks(c, patientId)) {
			long finish = task.get("finishTime").getAsLong();
			if ((status == 0) == (finish == -1)) {
				batches.computeIfAbsent(finish, k -> new ArrayList<JsonObject>()).add(task);
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<Long, List<JsonObject>> batch : batches.entrySet()) {
			JsonArray tasks = new JsonArray();
			JsonArray records = new JsonArray();
			batch.getValue().sort(Comparator.comparingLong(o -> o.get("taskCreateTime").getAsLong()));
			for (JsonObject task : batch.getValue()) {
				JsonObject t = new JsonObject();
				for (String key : new String[] { "taskId", "taskName", "taskMemo", "taskCreateTime" }) {
					t.add(key, task.get(key));
				}
				tasks.add(t);
				for (JsonElement e : c.list("callRecords")) {
					JsonObject record = e.getAsJsonObject();
					if (record.get("taskId").getAsString().equals(task.get("taskId").getAsString())) {
						JsonObject r = new JsonObject();
						r.add("startTime", record.get("startTime"));
						r.add("duration", record.get("duration"));
						records.add(r);
					}
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("finishTime", batch.getKey());
			item.add("tasks", tasks);
			item.add("records", records);
			list.add(item);
		}
		return Call.reply("callPhonePatientTasks", list);
	}

	private static List<JsonObject> callTasks(Call c, String patientId) {
		List<JsonObject> tasks = new ArrayList<JsonObject>();
		for (JsonElement e : c.list("callTasks")) {
			JsonObject task = e.getAsJsonObject();
			if (c.mine(task) && task.get("patientId").getAsString().equals(patientId)) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	/** 把这些未完成任务作为一批完成；没有未完成的了，患者转入已完成 */
	static JsonObject executeCallPhoneTask(Call c) {
		JsonObject link = c.link(c.str("patientId"));
		String patientId = link.get("patientId").getAsString();
		JsonArray ids = c.array("taskIds");
		if (ids.size() == 0) {
			throw new Call.Fail(Call.BAD_PARAM, "没有任务");
		}
		List<JsonObject> done = new ArrayList<JsonObject>();
		for (JsonElement e : ids) {
			String taskId = e.getAsJsonObject().get("taskId").getAsString();
			JsonObject task = Call.find(c.list("callTasks"), "taskId", taskId);
			if (task == null || !c.mine(task)
					|| !task.get("patientId").getAsString().equals(patientId) || task.get("finishTime").getAsLong() != -1) {
				throw new Call.Fail(1, "没有这个未完成任务 " + taskId);
			}
			done.add(task);
		}
		long now = System.currentTimeMillis();
		for (JsonObject task : done) {
			task.addProperty("finishTime", now);
		}
		boolean open = false;
		for (JsonObject task : callTasks(c, patientId)) {
			open |= task.get("finishTime").getAsLong() == -1;
		}
		if (!open) {
			JsonObject call = link.has("call") ? link.getAsJsonObject("call") : new JsonObject();
			call.addProperty("status", 1);
			call.addProperty("statusTime", now);
			call.addProperty("quitReason", "");
			call.addProperty("quitStatus", 0);
			link.add("call", call);
		}
		return null;
	}

	static JsonObject userQuitProjectAction(Call c) {
		quit(c, c.link(c.str("patientId")), c.str("reason"), c.opt("memo") == null ? "" : c.opt("memo"));
		return null;
	}

	/** 从待办的电话任务里让患者退组：该任务不再等他，他的回访转入已退组 */
	static JsonObject userQuitProject(Call c) {
		JsonObject link = c.link(c.str("patientId"));
		String patientId = link.get("patientId").getAsString();
		JsonObject task = ownTask(c);
		if (!removePending(task, patientId)) {
			throw new Call.Fail(1, "任务里没有这位患者");
		}
		done(task, patientId, "-1", c.str("reason"));
		quit(c, link, c.str("reason"), "");
		return null;
	}

	/** 退组：未完成的回访任务随之结束，状态 2、待确认 */
	private static void quit(Call c, JsonObject link, String reason, String memo) {
		long now = System.currentTimeMillis();
		for (JsonObject task : callTasks(c, link.get("patientId").getAsString())) {
			if (task.get("finishTime").getAsLong() == -1) {
				task.addProperty("finishTime", now);
			}
		}
		JsonObject call = new JsonObject();
		call.addProperty("status", 2);
		call.addProperty("statusTime", now);
		call.addProperty("quitReason", reason);
		call.addProperty("quitStatus", 0);
		call.addProperty("quitMemo", memo);
		link.add("call", call);
	}

	/** 还有待续方授权患者的授权任务 */
	static JsonObject getMedicinePlanTasks(Call c) {
		return tasks(c, true);
	}

	/** 还有待处理患者的待办任务 */
	static JsonObject getWaitingTasks(Call c) {
		return tasks(c, false);
	}

	private static JsonObject tasks(Call c, boolean authorizeOnly) {
		JsonArray list = new JsonArray();
		for (JsonElement e : c.list("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (!c.mine(task)
					|| (authorizeOnly && task.get("taskType").getAsInt() != 2)) {
				continue;
			}
			JsonArray patients = new JsonArray();
			for (JsonElement p : task.getAsJsonArray("pending")) {
				JsonObject link = c.findLink(p.getAsString());
				if (link != null) {
					patients.add(c.view(link, 0));
				}
			}
			if (patients.size() > 0) {
				JsonObject t = new JsonObject();
				for (String key : new String[] { "taskId", "taskName", "taskDescription", "taskType" }) {
					t.add(key, task.get(key));
				}
				t.add("patients", patients);
				list.add(t);
			}
		}
		return Call.reply("tasks", list);
	}

	/** 处理待办里的这些患者：isComplete "1" 完成、"-1" 未完成并附原因，没给算完成 */
	static JsonObject executeWaitingTask(Call c) {
		JsonObject task = ownTask(c);
		JsonArray patients = c.array("patients");
		for (JsonElement e : patients) {
			String patientId = e.getAsJsonObject().get("patientId").getAsString();
			if (!task.getAsJsonArray("pending").contains(new JsonPrimitive(patientId))) {
				throw new Call.Fail(1, "任务里没有这位患者 " + patientId);
			}
		}
		for (JsonElement e : patients) {
			JsonObject p = e.getAsJsonObject();
			String patientId = p.get("patientId").getAsString();
			removePending(task, patientId);
			done(task, patientId, p.has("isComplete") ? p.get("isComplete").getAsString() : "1",
					p.has("reason") ? p.get("reason").getAsString() : "");
		}
		return null;
	}

	/** 参数 taskId 所指、属于会话医生的待办任务 */
	private static JsonObject ownTask(Call c) {
		JsonObject task = Call.find(c.list("tasks"), "taskId", c.str("taskId"));
		if (task == null || !c.mine(task)) {
			throw new Call.Fail(1, "没有这个任务");
		}
		return task;
	}

	private static void done(JsonObject task, String patientId, String isComplete, String reason) {
		JsonObject d = new JsonObject();
		d.addProperty("patientId", patientId);
		d.addProperty("isComplete", isComplete);
		d.addProperty("reason", reason);
		d.addProperty("time", System.currentTimeMillis());
		task.getAsJsonArray("done").add(d);
	}

	/** 把患者从待办任务的待处理名单里拿掉，原本在名单里则为真 */
	static boolean removePending(JsonObject task, String patientId) {
		return task.getAsJsonArray("pending").remove(new JsonPrimitive(patientId));
	}

	/** 给所选患者各发一条患者端任务（测血糖 test / 复诊 return），记在 pushedTasks 并打印 */
	private static JsonObject pushTask(Call c, String type) {
		JsonArray patients = c.array("patients");
		String content = c.str("content");
		if (patients.size() == 0) {
			throw new Call.Fail(Call.BAD_PARAM, "没有选患者");
		}
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : patients) {
			ids.add(c.link(e.getAsJsonObject().get("patientId").getAsString()).get("patientId").getAsString());
		}
		for (String patientId : ids) {
			JsonObject task = new JsonObject();
			task.addProperty("taskId", c.newId());
			task.addProperty("doctorId", c.doctorId());
			task.addProperty("patientId", patientId);
			task.addProperty("type", type);
			task.addProperty("content", content);
			task.addProperty("time", System.currentTimeMillis());
			c.list("pushedTasks").add(task);
			System.out.println("[TASK] " + type + " " + patientId + " " + content);
		}
		return null;
	}

	/** 角标：未完成回访的患者数、待续方授权的患者数 */
	static JsonObject hasNewDoctorWaitingTasks(Call c) {
		int authorize = 0;
		for (JsonElement e : tasks(c, true).getAsJsonArray("tasks")) {
			authorize += e.getAsJsonObject().getAsJsonArray("patients").size();
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("newCallPhoneTaskNum", callLinks(c, 0).size());
		reply.addProperty("newAuthorizeTaskNum", authorize);
		return reply;
	}

	static JsonObject hasNewWaitingTasks(Call c) {
		return Call.reply("newTaskNum", new JsonPrimitive(tasks(c, false).getAsJsonArray("tasks").size()));
	}
}
