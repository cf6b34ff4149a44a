/*
 * 替代后端服务器（stubs/）的种子数据：从类路径读 seed.json，把其中的相对时间换成今天的时间，
 * 让数据一直是"最近的"：
 *   "@-3 07:30" → 三天前 07:30 的毫秒时间；"#-3" → 三天前的日期 "yyyy.MM.dd"；
 *   "/files/…" → 本服务器上的完整地址；患者的 readings 行 [时间, 时段 1-8, 血糖值] → {itemId, time, status, result}，
 *   还没到的时刻丢掉。"images" 里每张图（路径 → 颜色）画成一张纯色 PNG，由 /files/ 提供。
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Seed {

	private static final Pattern TIME = Pattern.compile("@(-?\\d+) (\\d\\d):(\\d\\d)");
	private static final Pattern DATE = Pattern.compile("#(-?\\d+)");

	/** 新读一份种子；base 是服务器地址（以 / 结尾），种子里的图片画进 files */
	static JsonObject load(String base, Map<String, byte[]> files) {
		JsonObject seed;
		try (Reader in = new InputStreamReader(Seed.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			seed = convert(JsonParser.parseReader(in), base).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("patients")) {
			JsonObject patient = e.getAsJsonObject();
			JsonArray readings = new JsonArray();
			int n = 0;
			for (JsonElement r : patient.getAsJsonArray("readings")) {
				JsonArray row = r.getAsJsonArray();
				n++;
				if (row.get(0).getAsLong() <= now) {
					JsonObject reading = new JsonObject();
					reading.addProperty("itemId", patient.get("patientId").getAsString() + "-" + n);
					reading.add("time", row.get(0));
					reading.add("status", row.get(1));
					reading.add("result", row.get(2));
					readings.add(reading);
				}
			}
			patient.add("readings", readings);
		}
		files.clear();
		for (Map.Entry<String, JsonElement> image : seed.remove("images").getAsJsonObject().entrySet()) {
			files.put(image.getKey(), png(Color.decode(image.getValue().getAsString())));
		}
		return seed;
	}

	private static JsonElement convert(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				o.add(m.getKey(), convert(m.getValue(), base));
			}
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement item : e.getAsJsonArray()) {
				a.add(convert(item, base));
			}
			return a;
		}
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
			return e;
		}
		String s = e.getAsString();
		Matcher time = TIME.matcher(s);
		if (time.matches()) {
			return new JsonPrimitive(LocalDate.now().plusDays(Long.parseLong(time.group(1)))
					.atTime(Integer.parseInt(time.group(2)), Integer.parseInt(time.group(3))).atZone(ZoneId.systemDefault())
					.toInstant().toEpochMilli());
		}
		Matcher date = DATE.matcher(s);
		if (date.matches()) {
			return new JsonPrimitive(LocalDate.now().plusDays(Long.parseLong(date.group(1)))
					.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")));
		}
		if (s.startsWith("/files/")) {
			return new JsonPrimitive(base + s.substring(1));
		}
		return e;
	}

	/** 一张 160×120 的纯色 PNG */
	private static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
