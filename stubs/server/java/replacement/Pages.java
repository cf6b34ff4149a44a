/*
 * 替代后端服务器（stubs/）的 H5 页面：应用在 WebView 里打开的 /yhdH5/?resetPage=… 和 /tang/counseling，
 * 做成普通的 UTF-8 HTML 页面；项目进度报告和参与任务两页取自服务器的状态。
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class Pages {

	/** path 和参数对应的页面，没有这一页则为 null */
	static String page(JsonObject data, String path, Map<String, String> params) {
		if ("/tang/counseling".equals(path)) {
			return html("医讯", "<ul><li>糖尿病患者的冬季血糖管理</li><li>胰岛素注射部位的轮换</li>"
					+ "<li>糖化血红蛋白：三个月血糖的平均水平</li></ul>");
		}
		if (!"/yhdH5/".equals(path) && !"/yhdH5".equals(path)) {
			return null;
		}
		String doctorId = params.getOrDefault("doctorId", "");
		switch (params.getOrDefault("resetPage", "")) {
		case "visitDescription":
			return html("回访话术", "<ol><li>您好，我是您的糖尿病管理医生，想了解一下您最近的血糖情况。</li>"
					+ "<li>最近一周按监测方案测血糖了吗？空腹和餐后大概多少？</li>"
					+ "<li>用药有没有漏服，有没有出现心慌、出汗等低血糖症状？</li>"
					+ "<li>请按时复诊，有问题随时联系我们。</li></ol>");
		case "checkGuide":
			return html("血糖监测指导", "<p>空腹血糖：至少 8 小时未进食后测量。</p><p>餐后血糖：从吃第一口饭开始计时，2 小时后测量。</p>"
					+ "<p>睡前血糖：睡觉前测量。随机血糖：一天中任意时间测量。</p><p>出现低血糖症状时请立即测量。</p>");
		case "projectCharts":
			return projectCharts(data, doctorId);
		case "joinTask":
			return joinTask(data, doctorId, params.getOrDefault("patientId", ""));
		default:
			return null;
		}
	}

	/** 医生的患者数、重点关注数、各回访状态的患者数和待办里等待处理的人次 */
	private static String projectCharts(JsonObject data, String doctorId) {
		int patients = 0, attention = 0, waiting = 0;
		int[] calls = new int[3];
		for (JsonElement e : data.getAsJsonArray("links")) {
			JsonObject link = e.getAsJsonObject();
			if (link.get("doctorId").getAsString().equals(doctorId) && !link.get("removed").getAsBoolean()) {
				patients++;
				attention += link.get("specialAttention").getAsInt();
				if (link.has("call")) {
					calls[link.getAsJsonObject("call").get("status").getAsInt()]++;
				}
			}
		}
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (task.get("doctorId").getAsString().equals(doctorId)) {
				waiting += task.getAsJsonArray("pending").size();
			}
		}
		return html("项目进度报告", "<table border=\"1\"><tr><td>管理患者</td><td>" + patients + "</td></tr><tr><td>重点关注</td><td>"
				+ attention + "</td></tr><tr><td>回访未完成</td><td>" + calls[0] + "</td></tr><tr><td>回访已完成</td><td>" + calls[1]
				+ "</td></tr><tr><td>已退组</td><td>" + calls[2] + "</td></tr><tr><td>待办人次</td><td>" + waiting + "</td></tr></table>");
	}

	/** 患者的姓名和他在这位医生待办任务里的任务 */
	private static String joinTask(JsonObject data, String doctorId, String patientId) {
		JsonObject patient = Call.find(data.getAsJsonArray("patients"), "patientId", patientId);
		if (patient == null) {
			return html("参与任务", "<p>没有这位患者。</p>");
		}
		StringBuilder tasks = new StringBuilder();
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (task.get("doctorId").getAsString().equals(doctorId) && task.getAsJsonArray("pending").contains(new JsonPrimitive(patientId))) {
				tasks.append("<li>").append(escape(task.get("taskName").getAsString())).append("</li>");
			}
		}
		return html("参与任务", "<p>患者：" + escape(patient.get("name").getAsString()) + "</p>"
				+ (tasks.length() == 0 ? "<p>暂无参与中的任务。</p>" : "<ul>" + tasks + "</ul>"));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
