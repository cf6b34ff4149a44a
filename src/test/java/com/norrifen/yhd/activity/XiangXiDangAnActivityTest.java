/*
 * Tests the detailed doctor profile XiangXiDangAnActivity as reached from the 我的 tab: its fields,
 * an age picked on a wheel, an edited resume and a picked photo. Each change is checked on the
 * first doctor in the server's data. openProfile signs in, keeps the MainTabActivity controller in
 * main and opens the profile from the doctor row. backToMyTab replays the tab returning to the
 * front, which the photo test uses to trigger its sync. Child screens return their results by hand
 * through receiveResult.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The detailed profile, opened from tab 我的, and its edits reaching the server. */
public class XiangXiDangAnActivityTest extends JobTestBase {

	/**
	 * Kept so backToMyTab can replay lifecycle steps on the same MainTabActivity.
	 */
	private ActivityController<MainTabActivity> main;

	/** Opens tab 我的 as the user does, then the detailed profile from its doctor row. */
	private XiangXiDangAnActivity openProfile() {
		signIn();
		main = Robolectric.buildActivity(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup();
		// Tab index 3 is 我的. Its doctor name is filled asynchronously, so the wait covers both the
		// view existing and its text being set.
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(3).performClick();
		waitFor(() -> main.get().findViewById(R.id.tv_doctor_name) != null && text(main.get(), R.id.tv_doctor_name).length() > 0);
		main.get().findViewById(R.id.relayout_doctor_message).performClick();
		return start(XiangXiDangAnActivity.class, nextStarted(main.get()));
	}

	/** Back from the profile: the 我的 tab resumes and syncs. */
	private void backToMyTab() {
		main.pause().stop().restart().start().resume();
	}

	/** Picks an age on the number wheel that the age row opens, and confirms it. */
	private static void chooseAge(XiangXiDangAnActivity profile, int age) {
		profile.findViewById(R.id.relayout_nan_ling).performClick();
		Intent wheelIntent = nextStarted(profile);
		WheelViewActivity wheel = start(WheelViewActivity.class, wheelIntent);
		((WheelView) wheel.findViewById(R.id.wv_address_province2)).setCurrentItem(age - 18);
		wheel.findViewById(R.id.btn_myinfo_sure2).performClick();
		shadowOf(profile).receiveResult(wheelIntent, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
	}

	private static JsonObject doctor1() {
		// Takes no lock itself; callers wrap it in synchronized (server.data()) when reading live
		// values.
		return server.data().getAsJsonArray("doctors").get(0).getAsJsonObject();
	}

	@Test
	public void detailedProfileShowsTheDoctor() {
		XiangXiDangAnActivity profile = openProfile();
		assertEquals("王明", text(profile, R.id.tv_name_value));
		assertEquals("男", text(profile, R.id.tv_sex_value));
		assertEquals("45岁", text(profile, R.id.tv_age_value));
		assertEquals("市第一人民医院", text(profile, R.id.tv_hospital_value));
		assertEquals("内分泌科", text(profile, R.id.tv_section_value));
		assertEquals("主任医师", text(profile, R.id.tv_title_value));
	}

	@Test
	public void ageChosenOnTheWheelReachesTheServer() {
		XiangXiDangAnActivity profile = openProfile();
		chooseAge(profile, 50);
		assertEquals("50岁", text(profile, R.id.tv_age_value));
		// The age shows at once on the profile, but the upload is asynchronous, so the server copy
		// is polled.
		waitFor(() -> {
			synchronized (server.data()) {
				return doctor1().get("age").getAsInt() == 50;
			}
		});
	}

	@Test
	public void editedResumeReachesTheServer() {
		XiangXiDangAnActivity profile = openProfile();
		profile.findViewById(R.id.relayout_experience).performClick();
		Intent editIntent = nextStarted(profile);
		GeRenZiLiActivity edit = start(GeRenZiLiActivity.class, editIntent);
		EditText input = (EditText) edit.findViewById(R.id.et_geRenZiLiInput);
		// The editor opens with the current resume text.
		assertEquals("从事糖尿病临床工作二十年，擅长胰岛素治疗方案的制定与调整。", input.getText().toString());
		input.setText("擅长胰岛素泵治疗。");
		edit.findViewById(R.id.tv_geRenZiLiSave).performClick();
		shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> {
			synchronized (server.data()) {
				return "擅长胰岛素泵治疗。".equals(doctor1().get("experience").getAsString());
			}
		});
	}

	@Test
	public void pickedPhotoShowsAndIsUploadedFromMyTab() throws IOException {
		XiangXiDangAnActivity profile = openProfile();
		String oldUrl;
		synchronized (server.data()) {
			oldUrl = doctor1().get("imgUrl").getAsString();
		}
		profile.findViewById(R.id.relayout_shang_chuan_tou_xiang).performClick();
		Intent editIntent = nextStarted(profile);
		EditPersonPhotoActivity edit = start(EditPersonPhotoActivity.class, editIntent);
		// The photo editor immediately asks for an image with ACTION_GET_CONTENT.
		Intent pick = nextStarted(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Serves a freshly encoded 300-pixel PNG whenever the picked content URI is opened.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> png(300));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ImageView shown = (ImageView) profile.findViewById(R.id.iv_tou_xiang);
		// The 300-pixel image is shown 200 pixels wide.
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// an age confirmed afterwards keeps the photo's pending upload
		chooseAge(profile, 45);
		// After the age edit is stored, the doctor's flag reads 0 while the photo's flag still
		// reads 1.
		waitFor(() -> DBUtils.getNowDoctor().getIsUploadSuccess() == 0);
		assertEquals(1, DBUtils.getNowDoctor().getImgIsUploadSuccess());

		// reopened before the upload, the profile shows the old photo but keeps the pending one
		server.setFailing(true);
		profile.finish();
		backToMyTab();
		main.get().findViewById(R.id.relayout_doctor_message).performClick();
		ImageView old = (ImageView) start(XiangXiDangAnActivity.class, nextStarted(main.get())).findViewById(R.id.iv_tou_xiang);
		// The old photo is recognised by its 160-pixel width, unlike the new one's 200.
		waitFor(() -> old.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) old.getDrawable()).getBitmap().getWidth() == 160);
		server.setFailing(false);
		// With the server answering again, returning to the tab uploads the pending photo and
		// changes imgUrl.
		backToMyTab();
		waitFor(() -> {
			synchronized (server.data()) {
				return !oldUrl.equals(doctor1().get("imgUrl").getAsString());
			}
		});
		String newUrl;
		synchronized (server.data()) {
			newUrl = doctor1().get("imgUrl").getAsString();
		}
		// The image fetched from the new URL must be the 200-pixel one.
		assertEquals(200, ImageIO.read(new URL(newUrl)).getWidth());
		backToMyTab();
		// A further return to the tab syncs the new URL into the local doctor record.
		waitFor(() -> newUrl.equals(DBUtils.getNowDoctor().getImgUrl()));
	}

	private static InputStream png(int size) {
		// Encodes a blank RGB square as PNG and rethrows any IOException unchecked, so png can be
		// called inside the supplier lambda.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
