/*
 * Profile tab: it shows the current doctor's details and photo and links to settings, the service
 * line and logout. onCreate builds a loading dialog, which is shown the first time the view is
 * inflated. Each onResume reads the doctor from the local database. With no record, it fetches one
 * from the server, saves it and binds it. With a record, it binds it at once and runs
 * syncDoctorData, which either pulls a fresh server copy or pushes pending local changes. bindData
 * is the end point of every load path and dismisses the dialog. Logout stops the push service,
 * overwrites the stored password, opens login and exits the app.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.GuanYuActivity;
import com.norrifen.yhd.activity.LoginActiviy;
import com.norrifen.yhd.activity.XiangXiDangAnActivity;
import com.norrifen.yhd.activity.XiuGaiMiMaActivity;
import com.norrifen.yhd.activity.YongHuXieYiActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelDoctor;
import com.norrifen.yhd.service.PushService;
import com.norrifen.yhd.utils.AppUtil;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.utils.WoDeImageUtils;
import com.norrifen.yhd.view.ChooseYNDialog;
import com.norrifen.yhd.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

//个人信息界面
public class FragmentPage4 extends BaseFragment {
	
	private RoundImageView iv_tou_xiang;
	private TextView tv_doctor_name;
	private TextView tv_doctor_sex_and_age;
	private TextView tv_doctor_section_and_title;
	private TextView tv_doctor_hospital;
	private RelativeLayout relayout_doctor_message;
	private RelativeLayout relayout_xiu_gai_mi_ma;
	private RelativeLayout relayout_yong_hu_xie_yi;
	private RelativeLayout relayout_guan_yu;
	private RelativeLayout relayout_kefu;
	private TextView tv_tui_chu_deng_lu;
	private Dialog mDialogLoading;
	private TextView tv_version_name;
	
	/**
	 * The doctor record is shared by bindData, syncDoctorData and the click handler, and server
	 * replies replace it. It is null until onResume or an async reply sets it.
	 */
	private ModelDoctor doctor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is built before any view exists. onCreateView shows it and bindData dismisses
		// it.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(
				mContext, getResources().getString(R.string.data_loading));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Views and listeners are set up only on the first inflate; later calls return the same
		// rootView.
		if(rootView == null){
			//防止重复初始化该布局
			rootView = inflater.inflate(R.layout.fragment_4, null);
			
			iv_tou_xiang = (RoundImageView) rootView.findViewById(R.id.iv_tou_xiang);
			tv_doctor_name = (TextView) rootView.findViewById(R.id.tv_doctor_name);
			tv_doctor_sex_and_age = (TextView) rootView.findViewById(R.id.tv_doctor_sex_and_age);
			tv_doctor_section_and_title = (TextView) rootView.findViewById(R.id.tv_doctor_section_and_title);
			tv_doctor_hospital = (TextView) rootView.findViewById(R.id.tv_doctor_hospital);
			relayout_doctor_message = (RelativeLayout) rootView.findViewById(R.id.relayout_doctor_message);
			// Each row gets its own CustomOnClickListener, but every instance dispatches on the
			// view id in the same switch.
			relayout_doctor_message.setOnClickListener(new CustomOnClickListener());
			relayout_xiu_gai_mi_ma = (RelativeLayout) rootView.findViewById(R.id.relayout_xiu_gai_mi_ma);
			relayout_xiu_gai_mi_ma.setOnClickListener(new CustomOnClickListener());
			relayout_yong_hu_xie_yi = (RelativeLayout) rootView.findViewById(R.id.relayout_yong_hu_xie_yi);
			relayout_yong_hu_xie_yi.setOnClickListener(new CustomOnClickListener());
			relayout_guan_yu = (RelativeLayout) rootView.findViewById(R.id.relayout_guan_yu);
			relayout_guan_yu.setOnClickListener(new CustomOnClickListener());
			relayout_kefu = (RelativeLayout) rootView.findViewById(R.id.relayout_kefu);
			relayout_kefu.setOnClickListener(new CustomOnClickListener());
			tv_tui_chu_deng_lu = (TextView) rootView.findViewById(R.id.tv_tui_chu_deng_lu);
			tv_tui_chu_deng_lu.setOnClickListener(new CustomOnClickListener());
			//加入版本显示
			tv_version_name = (TextView) rootView.findViewById(R.id.tv_version_name);
			String appversion = AppUtil.getVersion(getActivity());
			// In debug builds a test marker is appended to the version text.
			tv_version_name.setText(Constants.debug == true?appversion+"(测)":appversion);
			
			// The dialog is shown only on the first inflate, not when the kept view is handed back
			// again.
			if(mDialogLoading != null && !mDialogLoading.isShowing()){
				mDialogLoading.show();
			}
		}
		
		//防止重复初始化该布局
    	ViewGroup p = (ViewGroup)rootView.getParent();
    	if (p != null) {
        p.removeView(rootView);
    	}
    	
		return rootView;
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("P_myinfo");
		super.onResume();
		
		SMAsyncUtils.cancle(mContext);
		doctor = DBUtils.getNowDoctor();
		// No local record, so the server copy is stored with saveDoctor2DB. The sync path uses
		// updateDoctor2DB instead.
		if(doctor == null){
			SMAsyncUtils.getDoctorInfo(mContext, new SMAsyncUtils.SMAsyncCallBackObject() {
				@Override
				public void doCallBack(Object obj) {
					doctor = (ModelDoctor)obj;
					DBUtils.saveDoctor2DB(doctor);
					bindData();
				}
			});
		}else{
			// Local data is shown first; syncDoctorData may replace it when a reply arrives.
			bindData();
			
			syncDoctorData();
		}
	}

	@Override
	public void bindData() {
		// The dismiss lives here because both the local path and every async path end in bindData.
		if(mDialogLoading != null && mDialogLoading.isShowing()){
			mDialogLoading.dismiss();
		}
		tv_doctor_name.setText(doctor.getName());
		StringBuffer sexage = new StringBuffer();
		// Sex, followed by three spaces, is added only when non-empty, and age only when above 0.
		// For example, sex "F" and age 35 give "F   35岁", while an empty sex and age 0 give empty
		// text.
		if(doctor.getSex() != null && !"".equals(doctor.getSex())){
			sexage.append(doctor.getSex()+"   ");
		}
		if(doctor.getAge() > 0){
			sexage.append(doctor.getAge()+"岁");
		}
		tv_doctor_sex_and_age.setText(sexage.toString());
		// Plain string concatenation, so a null section or title appears as "null" in the text.
		tv_doctor_section_and_title.setText(doctor.getSection()+" "+doctor.getTitle());
		tv_doctor_hospital.setText(doctor.getHospital());
		// The default avatar covers an empty URI, loading and failure. RGB_565 uses 2 bytes per
		// pixel instead of 4 for ARGB_8888, and the image is cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_man_icon) // resource or drawable
		.showImageOnLoading(R.drawable.icon_man_icon) // resource or drawable
		.showImageOnFail(R.drawable.icon_man_icon) // resource or drawable
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.build();
		imageLoader.displayImage(doctor.getImgUrl(), iv_tou_xiang, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A new photo not yet uploaded keeps the local file; otherwise the loaded one replaces it.
				if (doctor.getImgIsUploadSuccess() == 0) {
					WoDeImageUtils.saveWoDeImage2SDCard(loadedImage);
				}
			}
		});
	}
	
	//判断个人信息是否有更新
	private void syncDoctorData() {
		// A flag set to 1 marks a local change not yet uploaded, because the upload callbacks
		// reset it to 0. With both flags at 0 nothing is pending, so the server copy is pulled,
		// stored and rebound.
		if((doctor.getIsUploadSuccess() == 0) && (doctor.getImgIsUploadSuccess() == 0)){
			SMAsyncUtils.getDoctorInfo(mContext, new SMAsyncUtils.SMAsyncCallBackObject() {
				@Override
				public void doCallBack(Object obj) {
					doctor = (ModelDoctor)obj;
					//更新本地医生数据
					DBUtils.updateDoctor2DB(doctor);
					bindData();
				}
			});
		}else{
			// When both flags are 1, both uploads run. Each callback clears only its own flag and
			// writes the whole record; the screen is not rebound after an upload.
			if(doctor.getIsUploadSuccess() == 1){
				//更新医生资料
				SMAsyncUtils.setDoctorInfo(mContext, doctor, new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						doctor.setIsUploadSuccess(0);
						//更新数据库数据
						DBUtils.updateDoctor2DB(doctor);
					}
				});
			}
			
			if(doctor.getImgIsUploadSuccess() == 1){
				//更新医生头像
				SMAsyncUtils.uploadImageFile(mContext, doctor, new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						doctor.setImgIsUploadSuccess(0);
						//更新数据库数据
						DBUtils.updateDoctor2DB(doctor);
					}
				});
			}
		}
	}

	/**
	 * Handles clicks for all six rows, dispatching on the view id.
	 */
	private class CustomOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relayout_doctor_message:
				MobclickAgent.onEvent(mContext, "P_myinfo_detailfile");
				Bundle bundle = new Bundle();
				// The doctor is passed as a Serializable under "doctor" and is null if the load
				// has not finished.
				bundle.putSerializable("doctor", doctor);
				intent2Activity(XiangXiDangAnActivity.class, bundle);
				break;
			case R.id.relayout_xiu_gai_mi_ma:
				MobclickAgent.onEvent(mContext, "P_myinfo_modifypw");
				intent2Activity(XiuGaiMiMaActivity.class);
				break;
			case R.id.relayout_yong_hu_xie_yi:
				intent2Activity(YongHuXieYiActivity.class);
				break;
			case R.id.relayout_guan_yu:
				intent2Activity(GuanYuActivity.class);
				break;
			case R.id.relayout_kefu:
				// The button labelled cancel only closes the dialog; the one labelled call dials
				// the service number.
				new ChooseYNDialog.Builder(mContext)
				.setTitle("拨打400-000-0000")
				.setMessage("服务时间：9:00-18:00(工作日)")
				.setPositiveButtonBg(R.drawable.icon_dialog_gray)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// "android.intent.action.CALL" places the call without a dialer
						// confirmation and needs the CALL_PHONE permission, or startActivity
						// throws SecurityException.
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "4000000000"));
						startActivity(intent);
					}
				}).create().show();
				break;
			case R.id.tv_tui_chu_deng_lu:
				MobclickAgent.onEvent(mContext, "P_myinfo_logout");
				tuiChuDengLu();
				break;
			default:
				break;
			}
		}
	}
	
	//退出登录
	private void tuiChuDengLu(){
		// Confirmation dialog; only the confirm button logs out.
		new ChooseYNDialog.Builder(mContext)
		.setTitle("退出登录")
		.setMessage(R.string.logout_login)
		.setPositiveButtonBg(R.drawable.icon_dialog_gray)
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("确定退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Order: analytics sign-off, then stop PushService so no more task broadcasts
				// arrive, then overwrite the saved password, then start the login screen before
				// asking the application to exit.
				MobclickAgent.onProfileSignOff();
				dialog.dismiss();
				mContext.stopService(new Intent(mContext, PushService.class));
				LxPreferenceCenter.getInstance().saveDoctorPassword(mContext, "");
				intent2Activity(LoginActiviy.class);
				CustomApplication.getInstance().exit();
			}
		}).create().show();
	}
	@Override
	public void onPause() {
		// Ends the page tracking started in onResume.
		MobclickAgent.onPageEnd("P_myinfo");
		super.onPause();
	}
}
