/*
 * Shows one patient's detail screen: initVariables takes a serialized ModelPatient from the
 * launching intent's "data" bundle, and bindData fills the header, the summary rows and the
 * 24-hour test counts from it. Every tapped row or button goes through the single onClick switch,
 * which either opens another screen with the patient id or object, or edits the patient in place.
 * In-place edits (key-attention toggle, group, memo) are saved to the local database with a
 * pending flag set to 1 and then sent through SMAsyncUtils.setPatientAttributes, whose callback
 * clears the flag and saves again. onRestart reloads the patient from the database so that changes
 * saved by other screens appear here. A patient whose mobile number equals a fixed value counts as
 * an example patient, and deletion, calling and attribute edits are refused for it.
 */
package com.norrifen.yhd.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.DataCastUtils;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.view.ChooseYNDialog;
import com.norrifen.yhd.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own View.OnClickListener, so every clickable view registered in initListeners is
 * handled by the one onClick switch below.
 */
public class SickDetailActivity extends FrameActivity implements View.OnClickListener {
    private ScrollView svDetailView;
    private RelativeLayout relayoutSickTitle;
    private ImageView ivBack;
    private TextView tvDelete;
    private RoundImageView ivSickIcon;
    private TextView tvSickName;
    private RelativeLayout relayoutInfo;
    private TextView tvSickAge;
    private ImageView ivSickSex;
    private TextView tvSickSex;
    private TextView tvSickType;
    private TextView tvSickTime;
    private TextView tvSickOther;
    private RelativeLayout relayoutSickXT;
    private TextView tvSickXT1;
    private TextView tvSickXT2;
    private TextView tvSickXT3;
    private RelativeLayout relayoutSickYY;
    private ImageView ivSickYYUpdata;
    private RelativeLayout relayoutSickJC;
    private RelativeLayout relayoutSickMB;
    private RelativeLayout relayoutSickSF;
    private RelativeLayout relayoutSickBL;
    private RelativeLayout relayoutSickTask;
    private RelativeLayout relayoutFenZu;
    private TextView tvFenZu;
    private CheckBox cbxZhongDian;

    private RelativeLayout relayoutBeiZhu;
    private TextView tvBeiZhu;

    private Button btnCall;
    private Button btnTask;

    /**
     * Set in initVariables and replaced in onRestart. It stays null if the intent carried no
     * "sick" entry or extraction threw. bindData checks for null, but most click handlers read its
     * id directly.
     */
    private ModelPatient patient;

    /**
     * These request codes tell onActivityResult whether a result came from the group picker or the
     * memo editor. They only need to differ from each other.
     */
    private final int REQUEST_CODE_FENZU = 100;
    private final int REQUEST_CODE_BEIZHU = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initVariables loads the patient that bindData reads, and initViews must
        // find the views before initListeners and bindData use them.
        setContentView(R.layout.activity_sickdetail);

        initVariables();
        initViews();
        initListeners();
        bindData();
    }

    @Override
    protected void onResume() {
        // Starts page tracking under "P_patient_info". onPause ends it under the same name.
        MobclickAgent.onPageStart("P_patient_info");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 赋值
        List<ModelPatient> list = new ArrayList<ModelPatient>();
        // Reloads the patient from the local database by id, because screens opened from here may
        // have saved changes to it, and shows it again.
        DBUtils.searchIDPatientList(list, patient.getPatientId());

        // 不为空赋值
        if (list.size() != 0) {
            // Only the first match is used. If the lookup finds nothing, the current patient and
            // views stay as they were.
            patient = list.get(0);
            bindData();
        }
    }

    @Override
    public void initVariables() {
        // Any exception here is swallowed, for example a missing "data" bundle or a wrong type,
        // which leaves patient null.
        try {
            Bundle data = getIntent().getBundleExtra("data");
            patient = (ModelPatient) data.getSerializable("sick");

            if (!isExamplePatient(patient)) {
                // Calls SMAsyncUtils.getPatientBgTarget with this patient's id, but not for the
                // example patient.
                SMAsyncUtils.getPatientBgTarget(mContext, patient.getPatientId(), null, null);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void initViews() {
        svDetailView = (ScrollView) findViewById(R.id.sv_sickDetailView);
        relayoutSickTitle = (RelativeLayout) findViewById(R.id.relayout_sickDetailTitle);
        ivBack = (ImageView) findViewById(R.id.iv_sickDetailBack);
        tvDelete = (TextView) findViewById(R.id.tv_sickDetailDelete);
        tvSickName = (TextView) findViewById(R.id.tv_sickDetailName);
        relayoutInfo = (RelativeLayout) findViewById(R.id.relayout_sickDetailInfo);
        ivSickIcon = (RoundImageView) findViewById(R.id.iv_sickDetailIcon);
        tvSickAge = (TextView) findViewById(R.id.tv_sickDetailAge);
        ivSickSex = (ImageView) findViewById(R.id.iv_sickDetailSex);
        tvSickSex = (TextView) findViewById(R.id.tv_sickDetailSex);
        tvSickType = (TextView) findViewById(R.id.tv_sickDetailType);
        tvSickTime = (TextView) findViewById(R.id.tv_sickDetailTime);
        tvSickOther = (TextView) findViewById(R.id.tv_sickDetailOther);
        relayoutSickXT = (RelativeLayout) findViewById(R.id.relayout_sickDetailXueTang);
        tvSickXT1 = (TextView) findViewById(R.id.tv_sickDetailXT1);
        tvSickXT2 = (TextView) findViewById(R.id.tv_sickDetailXT2);
        tvSickXT3 = (TextView) findViewById(R.id.tv_sickDetailXT3);
        relayoutSickYY = (RelativeLayout) findViewById(R.id.relayout_sickDetailYongYao);
        ivSickYYUpdata = (ImageView) findViewById(R.id.iv_sickDetailYYUpdata);
        relayoutSickJC = (RelativeLayout) findViewById(R.id.relayout_sickDetailJianCe);
        relayoutSickMB = (RelativeLayout) findViewById(R.id.relayout_sickDetailMuBiao);
        relayoutSickSF = (RelativeLayout) findViewById(R.id.relayout_sickDetailSuiFang);
        relayoutSickBL = (RelativeLayout) findViewById(R.id.relayout_sickDetailBingLi);
        relayoutSickTask = (RelativeLayout) findViewById(R.id.relayout_sickDetailTask);
        relayoutFenZu = (RelativeLayout) findViewById(R.id.relayout_sickDetailFenZu);
        tvFenZu = (TextView) findViewById(R.id.tv_sickDetailFenZu);
        cbxZhongDian = (CheckBox) findViewById(R.id.cbx_sickDetailZhongDian);
        relayoutBeiZhu = (RelativeLayout) findViewById(R.id.relayout_sickDetailBeiZhu);
        tvBeiZhu = (TextView) findViewById(R.id.tv_sickDetailBeiZhu);
        btnCall = (Button) findViewById(R.id.btn_sickDetailCall);
        btnTask = (Button) findViewById(R.id.btn_sickDetailTask);
    }

    @Override
    public void initListeners() {
        // Touch events alone cannot follow a ScrollView that keeps moving after the finger lifts.
        // On ACTION_UP this listener therefore starts a loop that polls every 100 ms, recolors the
        // title and posts itself again while the scroll position is still changing. Example:
        // samples 300, 340, 360, 360 give deltas 40, 20, 0, so the loop stops at 360 and leaves
        // the title blue, because 360 > 20.
        svDetailView.setOnTouchListener(new View.OnTouchListener() {
            // Difference between the latest scroll sample and the previous one. A value of zero
            // ends the polling loop.
            private int spaceY = 0;

            // Scroll position at the previous sample. It is reset on ACTION_UP so that the first
            // delta is measured from the point where the finger lifted.
            private int _spaceY = 0;

            @SuppressLint("HandlerLeak")
            private Handler svHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);

                    // 设置title背景色
                    if (svDetailView.getScrollY() > 20) {
                        // The title turns blue once the view has scrolled more than 20 pixels. At
                        // 20 or less it is transparent, the same threshold used in onTouch.
                        relayoutSickTitle.setBackgroundColor(getResources().getColor(R.color.blue));
                    } else {
                        relayoutSickTitle.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // 设置滑动停止
                    spaceY = svDetailView.getScrollY() - _spaceY;
                    if (Math.abs(spaceY) != 0) {
                        _spaceY = svDetailView.getScrollY();
                        svHandler.sendMessageDelayed(android.os.Message.obtain(), 100);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 设置title背景色
                    if (svDetailView.getScrollY() > 20) {
                        relayoutSickTitle.setBackgroundColor(getResources().getColor(R.color.blue));
                    } else {
                        relayoutSickTitle.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    _spaceY = svDetailView.getScrollY();
                    svHandler.sendMessageDelayed(android.os.Message.obtain(), 100);
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls on
                // its own.
                return false;
            }
        });
        
        ivBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        relayoutInfo.setOnClickListener(this);
        relayoutSickXT.setOnClickListener(this);
        relayoutSickYY.setOnClickListener(this);
        relayoutSickJC.setOnClickListener(this);
        relayoutSickMB.setOnClickListener(this);
        relayoutSickSF.setOnClickListener(this);
        relayoutSickBL.setOnClickListener(this);
        relayoutSickTask.setOnClickListener(this);
        relayoutFenZu.setOnClickListener(this);
        relayoutBeiZhu.setOnClickListener(this);
        cbxZhongDian.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnTask.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        if (patient != null) {
            tvSickName.setText(patient.getName());
            // Only the exact string "女" selects the woman icons. Any other value, including an
            // empty string, gets the male icons.
            ivSickIcon.setImageResource("女".equals(patient.getSex()) ? R.drawable.icon_woman_iconp
                    : R.drawable.icon_man_iconp);
            // -1 means unknown. For example, an age of 45 shows "年龄：45岁", and -1 shows "年龄：未知".
            tvSickAge.setText("年龄：" + (patient.getAge() == -1 ? "未知" : (patient.getAge() + "岁")));
            ivSickSex.setImageResource("女".equals(patient.getSex()) ? R.drawable.icon_woman : R.drawable.icon_male);
            tvSickSex.setText("".equals(patient.getSex()) ? "未知" : patient.getSex());
            tvSickType.setText("糖尿病类型："
                    + (patient.getDiabetesType() == -1 ? "未知" : getResources().getStringArray(R.array.diabetesType)[patient.getDiabetesType()]));
            tvSickTime.setText("糖龄：" + (patient.getDiabetesYear() == -1 ? "未知" : (patient.getDiabetesYear() + "年")));

            StringBuffer other = new StringBuffer("并发症：");

            // The complication list is joined with "、". If the list is empty, only the self-added
            // disease is shown, or 未知 when that is null or empty. Otherwise the self-added disease
            // is appended after a separator. Example: list [A, B] with self-added C gives
            // "并发症：A、B、C".
            if ("".equals(DataCastUtils.list2Str(patient.getComplicateDiseases(), "、"))) {
                other.append(patient.getSelfAddDisease() == null || "".equals(patient.getSelfAddDisease()) ? "未知" : patient.getSelfAddDisease());
            } else {
                other.append(DataCastUtils.list2Str(patient.getComplicateDiseases(), "、"));
                other.append(patient.getSelfAddDisease() == null || "".equals(patient.getSelfAddDisease()) ? "" : "、" + patient.getSelfAddDisease());
            }

            tvSickOther.setText(other.toString());
            // Html.fromHtml renders each count in bold, enlarged text with its label on the next
            // line. The counts come from getLatest24HoursTest(), which must return a non-null
            // object here.
            tvSickXT1.setText(Html.fromHtml("<b><big><big>" + patient.getLatest24HoursTest().getNormalNum() + "</big></big></b>次<br/>正常"));
            tvSickXT2.setText(Html.fromHtml("<b><big><big>" + patient.getLatest24HoursTest().getOutTargetNum() + "</big></big></b>次<br/>偏高/偏低"));
            tvSickXT3.setText(Html.fromHtml("<b><big><big>" + patient.getLatest24HoursTest().getCriticalNum() + "</big></big></b>次<br/>很高/很低"));
            // The update badge shows while the medicine-plan flag is 1. Opening the medication row
            // clears the flag.
            ivSickYYUpdata.setVisibility(patient.getMedicinePlanUpdated() == 1 ? View.VISIBLE : View.GONE);
            // groupId indexes R.array.sickgroup_str. onActivityResult stores the picker's "index"
            // extra into it.
            tvFenZu.setText(getResources().getStringArray(R.array.sickgroup_str)[patient.getGroupId()]);
            cbxZhongDian.setChecked(patient.getSpecialAttention() == 1);
            tvBeiZhu.setText(patient.getMemo());

            // After the sex-based icon is set above, the image at the patient's URL is loaded into
            // the same view, with options chosen by sex.
            imageLoader.displayImage(patient.getImgUrl(), ivSickIcon, CustomApplication.getIconImageOptions(patient.getSex()));

        }

        // This runs even when patient is null, and outside the try in initVariables, so the "data"
        // bundle must exist here. INVISIBLE hides the delete text and its icon but keeps their
        // layout space.
        if (getIntent().getBundleExtra("data").getBoolean("cantDelete", false)) {
            tvDelete.setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_sickDetailDelete).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sickDetailBack:
                finish();
                break;
            case R.id.tv_sickDetailDelete:
                MobclickAgent.onEvent(mContext, "P_patient_info_delete");
                // The confirmation dialog opens for every patient. The example-patient check
                // happens only after the user confirms.
                new ChooseYNDialog.Builder(mContext).setTitle("删除患者").setMessage(R.string.dialog_isdelete)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // 示例病历不可删除
                                if (isExamplePatient(patient)) {
                                    showToast("示例病患不可操作！");
                                } else {
                                    // Deletion is only marked: the flag is set to 1 and saved
                                    // locally, then the screen closes. No server call is made
                                    // here.
                                    patient.setPatientIsDeletepatientSuccess(1);
                                    DBUtils.updatePatient2DB(patient);

                                    finish();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

                break;
            case R.id.relayout_sickDetailInfo:
                MobclickAgent.onEvent(mContext, "P_patient_info_detail");
                Bundle bundleInfo = new Bundle();
                // Passes the whole patient object serialized. Whatever the info screen saves is
                // picked up by the reload in onRestart.
                bundleInfo.putSerializable("sick", patient);
                intent2Activity(SickInfoActivity.class, bundleInfo);
                break;
            case R.id.relayout_sickDetailXueTang:
                MobclickAgent.onEvent(mContext, "P_patient_info_test_histroy");
                Intent intentQuanBuXueTangLiShi = new Intent(this, QuanBuXueTangLiShi2.class);
                intentQuanBuXueTangLiShi.putExtra("patientId", patient.getPatientId());
                startActivity(intentQuanBuXueTangLiShi);
                break;
            case R.id.relayout_sickDetailYongYao:
                MobclickAgent.onEvent(mContext, "P_patient_info_med_info");
                
                // 清除用药方案更新标记
                if (patient.getMedicinePlanUpdated() == 1) {
                    patient.setMedicinePlanUpdated(0);
                    DBUtils.updatePatient2DB(patient);

                    ivSickYYUpdata.setVisibility(View.GONE);
                }

                Intent intentYongYaoFangAn = new Intent(this, YongYaoFangAn.class);
                intentYongYaoFangAn.putExtra("patientId", patient.getPatientId());
                startActivity(intentYongYaoFangAn);
                break;
            case R.id.relayout_sickDetailJianCe:
                MobclickAgent.onEvent(mContext, "P_patient_info_monitor_info");
                Intent intentJinaCeFangAn = new Intent(this, JianCeFangAnActivity.class);
                intentJinaCeFangAn.putExtra("patientId", patient.getPatientId());
                startActivity(intentJinaCeFangAn);
                break;
            case R.id.relayout_sickDetailMuBiao:
                Bundle bundle = new Bundle();
                bundle.putString("patientId", patient.getPatientId());
                intent2Activity(SickKongTangMuBiaoActivity.class, bundle);
                break;
            case R.id.relayout_sickDetailSuiFang:
                MobclickAgent.onEvent(mContext, "P_patient_info_project_record");
                Intent intentXiangMuSuiFangJiLu = new Intent(this, XiangMuSuiFangJiLu.class);
                intentXiangMuSuiFangJiLu.putExtra("patientId", patient.getPatientId());
                startActivity(intentXiangMuSuiFangJiLu);
                break;
            case R.id.relayout_sickDetailBingLi:
                MobclickAgent.onEvent(mContext, "P_patient_info_electron_case");
                Bundle bundleBL = new Bundle();
                bundleBL.putString("patientId", patient.getPatientId());
                intent2Activity(SickBingLiActivity.class, bundleBL);
                break;
            case R.id.relayout_sickDetailTask:
                MobclickAgent.onEvent(mContext, "P_patient_info_task");
                // Builds the task page URL by concatenating the doctor id, the patient id, the
                // doctor session and a version of 1 as query parameters onto
                // Constants.YHD_H5BASEPATH.
                String urlCYRW = Constants.YHD_H5BASEPATH + "?resetPage=joinTask" + "&doctorId="
                        + LxPreferenceCenter.getInstance().getDoctorId(mContext) + "&patientId=" + patient.getPatientId() + "&sessionid="
                        + LxPreferenceCenter.getInstance().getDoctorSession(mContext) + "&version=" + "1";
                Intent canyurenwu = new Intent(mContext, H5WebViewActivity.class);
                canyurenwu.putExtra("url", urlCYRW);
                startActivity(canyurenwu);
                break;
            case R.id.relayout_sickDetailFenZu:
                MobclickAgent.onEvent(mContext, "P_patient_info_group");
                Bundle bundleFenZu = new Bundle();
                // Sends the current group label so the picker can show the present choice. The
                // reply is handled under REQUEST_CODE_FENZU.
                bundleFenZu.putString("fenzu", tvFenZu.getText().toString());
                intent2ActivityForResult(SickFenZuActivity.class, REQUEST_CODE_FENZU, bundleFenZu);
                break;
            case R.id.cbx_sickDetailZhongDian:
                MobclickAgent.onEvent(mContext, "P_patient_info_keynote_switch");
                
                // The CheckBox has already toggled itself before onClick runs, so isChecked()
                // gives the new state. For the example patient the box is forced to unchecked.
                if (isExamplePatient(patient)) {
                    cbxZhongDian.setChecked(false);
                    showToast("示例病患不可操作!");
                } else {
                    // Pending-sync pattern: the flag is saved as 1 before the server call, and the
                    // callback saves it back as 0. If the callback never runs, the stored flag
                    // stays at 1.
                    patient.setSpecialAttention(cbxZhongDian.isChecked() ? 1 : 0);
                    patient.setPatientIsSetpatientattributesSuccess(1);
                    DBUtils.updatePatient2DB(patient);

                    SMAsyncUtils.setPatientAttributes(mContext, patient, new SMAsyncUtils.SMAsyncCallBack() {
                        @Override
                        public void doCallBack() {
                            patient.setPatientIsSetpatientattributesSuccess(0);
                            DBUtils.updatePatient2DB(patient);
                        }
                    });
                }
                
                break;
            case R.id.relayout_sickDetailBeiZhu:
                MobclickAgent.onEvent(mContext, "P_patient_info_remark");
                Bundle bundleBeiZhu = new Bundle();
                // The memo extra is left out when patient is null, so the editor receives an empty
                // bundle.
                if (patient != null) {
                    bundleBeiZhu.putString("memo", patient.getMemo());
                }
                intent2ActivityForResult(SickBeiZhuActivity.class, REQUEST_CODE_BEIZHU, bundleBeiZhu);
                break;
            case R.id.btn_sickDetailCall:
                MobclickAgent.onEvent(mContext, "P_patient_info_call_phone");
                
                // 示例病患不可拨打电话
                if (isExamplePatient(patient)) {
                    showToast("示例病患不可操作！");
                    break;
                }
                
                Bundle bundleCall = new Bundle();
                bundleCall.putString("id", patient.getPatientId());
                intent2Activity(FreeCallActivity.class, bundleCall);
                break;
            case R.id.btn_sickDetailTask:
                MobclickAgent.onEvent(mContext, "P_patient_info_assign_task");
                Bundle bundleTask = new Bundle();
                bundleTask.putSerializable("sick", patient);
                intent2Activity(SendTaskActivity.class, bundleTask);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or editor changes nothing. For the
        // example patient a toast is shown and neither the view nor the data changes.
        if (resultCode == RESULT_OK) {
            // 示例病患不可操作
            if (isExamplePatient(patient)) {
                showToast("示例病患不可操作！");
            } else {
                switch (requestCode) {
                    case REQUEST_CODE_FENZU:
                        showToast("设置成功");
                        tvFenZu.setText(data.getStringExtra("fenzu"));
                        // The index defaults to 0 when the extra is missing, which is the first
                        // entry of R.array.sickgroup_str.
                        patient.setGroupId(data.getIntExtra("index", 0));
                        break;
                    case REQUEST_CODE_BEIZHU:
                        showToast("保存成功");
                        tvBeiZhu.setText(data.getStringExtra("memo"));
                        patient.setMemo(data.getStringExtra("memo"));
                        break;
                }

                // 入库
                patient.setPatientIsSetpatientattributesSuccess(1);
                DBUtils.updatePatient2DB(patient);

                // 异步
                SMAsyncUtils.setPatientAttributes(mContext, patient, new SMAsyncUtils.SMAsyncCallBack() {
                    @Override
                    public void doCallBack() {
                        patient.setPatientIsSetpatientattributesSuccess(0);
                        DBUtils.updatePatient2DB(patient);
                    }
                });
            }
        }
    }

    /**
     * 判断是否是示例病患
     */
    public static boolean isExamplePatient(ModelPatient pat) {
        // Returns true only when the mobile number equals "19999999999" exactly. A null mobile
        // makes equals return false. A null patient throws inside the try and is caught, so the
        // method also returns false then. It is static so it can be called without an instance.
        boolean isExample = false;

        try {
            if ("19999999999".equals(pat.getMobile())) {
                isExample = true;
            }
        } catch (Exception e) {
        }

        return isExample;
    }

    @Override
    protected void onPause() {
        // Ends the "P_patient_info" page tracking started in onResume.
        MobclickAgent.onPageEnd("P_patient_info");
        super.onPause();
    }
}
