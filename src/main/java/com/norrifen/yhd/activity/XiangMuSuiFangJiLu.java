/*
 * Lists one patient's follow-up records and allows editing and deleting only the records the rules
 * permit. bindData starts a server fetch keyed by the patient's stored last update time. A reply
 * with error 0, a parse error, an error reply and a network failure all post message 0, which
 * merges any parsed records into the local database, starts a background reload and uploads
 * pending local records. The reload reads and sorts the patient's rows and posts message 1, which
 * replaces the list contents and closes the loading dialog. A long press opens a delete dialog
 * whose confirm removes the row from the list and the database, and a return from the editor with
 * result 1 triggers another reload.
 */
package com.norrifen.yhd.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fang.concurrent.util.DatabaseManager;
import com.fang.concurrent.util.QueryExecutor;
import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.SuiFangJiLuAdapter;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.model.ModelXiangMuSuiFangJiLu;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.utils.XiangMuSuiFangJiLuUtil;
import com.norrifen.yhd.view.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目随访记录
 * 
 */
public class XiangMuSuiFangJiLu extends FrameActivity implements DeleteDialog.IDialogOnclickInterface
{
	private ListView listview;
	private LinearLayout llayout_noJilu;
	
	private SuiFangJiLuAdapter mSuiFangJiLuAdapter;
	private List<ModelXiangMuSuiFangJiLu> mSuiFangJiLuList;
	
	/**
	 * Set by a long press and read later by the delete dialog's confirm and cancel handlers, which
	 * reset that row's background and pick which list entry to remove.
	 */
	private View currentItemView;
	private int longClickPosition;
	
	private DeleteDialog mDeleteDialog;
	
	private Dialog mDialogLoading;
	 
	private LinearLayout llinear_add_record;
	private ImageView iv_xiang_mu_sui_fang_ji_lu_title_back;
	
	/**
	 * Patient key from the intent, used as a request parameter, as the database filter and as the
	 * key for the stored last update time.
	 */
	private String patientId;

	
	/**
	 * Created on the UI thread, so both messages run there. Message 0 is sent from the HTTP
	 * callback with the server's records, message 1 from the database query thread with the
	 * reloaded list, which only here replaces the adapter's rows.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//把本地数据和服务器数据合并更新。
				XiangMuSuiFangJiLuUtil.xiangMuSuiFangUpdate((List<ModelXiangMuSuiFangJiLu>) msg.obj);
				//重新读取本地数据。
				xiangMuSuiFangBenDi(XiangMuSuiFangJiLu.this);
				//查询需要上传服务器项目随访记录数据并上传
				XiangMuSuiFangJiLuUtil.xiangMuSuiFangUpload(XiangMuSuiFangJiLu.this);
				break;
			case 1:
				// The dialog was shown before the server request, so it stays up across both the
				// fetch and the local read.
				if (mDialogLoading != null && mDialogLoading.isShowing()) 
				{
					mDialogLoading.cancel();
				}
				
				// The list is changed in place rather than reassigned, because this object is the
				// one handed to the adapter in bindData.
				mSuiFangJiLuList.clear();
				mSuiFangJiLuList.addAll((List<ModelXiangMuSuiFangJiLu>) msg.obj);
				mSuiFangJiLuAdapter.notifyDataSetChanged();
				// The no-records placeholder shows whenever the reloaded list is empty.
				llayout_noJilu.setVisibility(mSuiFangJiLuAdapter.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xiang_mu_sui_fang_ji_lu);
		
        initVariables();
        initViews();
        initListeners();
        bindData();
	}
	
	@Override
	public void initVariables() {
		super.initVariables();
        patientId = getIntent().getStringExtra("patientId");
        
        mDeleteDialog = new DeleteDialog(this, R.style.DeleteDialogStyle);
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
		mSuiFangJiLuList = new ArrayList<ModelXiangMuSuiFangJiLu>();
	}

	@Override
	public void initViews() {
		super.initViews();
		iv_xiang_mu_sui_fang_ji_lu_title_back = (ImageView)findViewById(R.id.iv_xiang_mu_sui_fang_ji_lu_title_back);
		llinear_add_record = (LinearLayout)findViewById(R.id.llinear_add_record);
		
		listview = (ListView)findViewById(R.id.listview);
		llayout_noJilu = (LinearLayout)findViewById(R.id.llayout_noJilu);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		iv_xiang_mu_sui_fang_ji_lu_title_back.setOnClickListener(new CustomOnClickListener());
		llinear_add_record.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {
		super.bindData();
		mSuiFangJiLuAdapter = new SuiFangJiLuAdapter(this,mSuiFangJiLuList);
		listview.setAdapter(mSuiFangJiLuAdapter);
		//ListView的点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				ModelXiangMuSuiFangJiLu model = mSuiFangJiLuList.get(arg2);
			
				// The ternary binds looser than &&. In debug builds any type 1 record opens;
				// otherwise the record must be type 1 and carry the logged-in doctor's ID, so
				// tapping a type 1 record by another doctor does nothing.
				if (Constants.debug ? model.getType()==1 : model.getType()==1 && LxPreferenceCenter.getInstance().getDoctorId(XiangMuSuiFangJiLu.this).equals(model.getDoctorId()))
				{
					Intent intent = new Intent(XiangMuSuiFangJiLu.this,AddOrModifySuiFangJiLu.class);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("xiangmusuifangjilu",model);
					// Type 1 marks an existing record sent for editing; the add button sends 0
					// with a blank record.
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					// Request code 0 is shared with the add button; onActivityResult reloads local
					// data when the editor returns result code 1.
					startActivityForResult(intent, 0);
				}
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) 
            {
            	ModelXiangMuSuiFangJiLu model = mSuiFangJiLuList.get(position);
            	// Same rule as for a tap, so records that cannot be edited are not offered for
            	// deletion either.
            	if (Constants.debug ? model.getType()==1 : model.getType()==1 && LxPreferenceCenter.getInstance().getDoctorId(XiangMuSuiFangJiLu.this).equals(model.getDoctorId()))
            	{
            		int[] location = new int[2];
					view.getLocationOnScreen(location);
					view.setBackgroundResource(R.drawable.listview_item_long_click_pressed);
					
					// Saved for rightOnclick and the cancel listener, which run after this handler
					// has returned.
					currentItemView = view;
					longClickPosition = position;
					
					DisplayMetrics dm = new DisplayMetrics();
					Display mDisplay = getWindowManager().getDefaultDisplay();
					mDisplay.getMetrics(dm);
					
					WindowManager.LayoutParams mParams = mDeleteDialog.getWindow()
							.getAttributes();
					mParams.gravity = Gravity.BOTTOM;
					// With bottom gravity, y is measured up from the bottom of the screen, so the
					// dialog's lower edge sits at the row's top: on a 1920-pixel display with the
					// row at 600, y is 1320.
					mParams.y = mDisplay.getHeight() - location[1]; 
					mDeleteDialog.getWindow().setAttributes(mParams);
					mDeleteDialog.setCanceledOnTouchOutside(true);
					mDeleteDialog.show();
            	}
            	else
            	{
            		// Returning false leaves the long press unconsumed when the record fails the
            		// rule.
            		return false;
            	}
            	return true;
            }
        });

		mDeleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Restores the background highlighted on long press when the dialog is cancelled,
				// for example by a touch outside it.
				currentItemView.setBackgroundResource(R.drawable.listview_item_long_click_normal);
			}
		}); 
		// The fetch starts only after the adapter is set, because its replies lead to message 1,
		// which notifies that adapter.
		xiangMuSuiFangServer();
	}
	
	/**
     * 项目随访服务器数据。
     */
	private void xiangMuSuiFangServer() 
	{
		if (mDialogLoading != null && !mDialogLoading.isShowing()) 
		{
			mDialogLoading.show();
		}
		
		String url = Constants.basePath + "patient/getDiagnosisRecords";
		RequestParams params = new RequestParams();
		params.put("patientId", patientId);
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(this));
		// A page size of 100000 on page 1 asks for all changed records in a single reply.
		params.put("rowsPerPage", 100000);
		params.put("pageNo", 1);
		// 根据上次请求时间检索
		params.put("lastUpdateTime",LxPreferenceCenter.getInstance().getDiagnosisRecordsLastUpdateTime(this, patientId));

		new SMAsynchronousHttpClientGetRequest().get(this, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() 
		{
			@Override
			public void onSuccess(String response) 
			{
				List<ModelXiangMuSuiFangJiLu> records = new ArrayList<ModelXiangMuSuiFangJiLu>();
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					// 请求正常，处理逻辑
					if (jsonObject.getInt("error") == 0) 
					{
						// The server's time is stored per patient and sent as lastUpdateTime in
						// the next request.
						long lastUpdateTime = jsonObject.getLong("lastUpdateTime");
						LxPreferenceCenter.getInstance().saveDiagnosisRecordsLastUpdateTime(XiangMuSuiFangJiLu.this, patientId, lastUpdateTime);
						JSONObject jsonObjectU = jsonObject.getJSONObject("records");
						JSONArray jsonArray = jsonObjectU.getJSONArray("curPageResult");
						for(int i = 0; i < jsonArray.length(); i ++)
						{
							JSONObject oo = jsonArray.getJSONObject(i);
							String recordId = oo.getString("id");
							int status = oo.getInt("status");
							String recordDate = oo.getString("recordDate");
							String recordTime = oo.getString("recordTime");
							String doctorId = oo.getString("doctorId");
							String doctorName = oo.getString("doctorName");
							String content = oo.getString("content");
							int type = oo.getInt("type");
							long createDate = oo.getLong("createDate");
								
							// The patient ID comes from this screen rather than from the JSON.
							ModelXiangMuSuiFangJiLu model = new ModelXiangMuSuiFangJiLu(recordId, patientId, status, recordDate, recordTime, doctorId, doctorName, content, type, createDate, 1, 3);
							records.add(model);
						}
						// Sent only when error is 0. Any other error value sends no message, so no
						// merge or reload follows and the loading dialog stays shown.
						mHandler.sendMessage(mHandler.obtainMessage(0, records));
					}
				}
				catch (Exception e) 
				{
					// 解析异常：已读出的记录照样合并，再读本地数据
					mHandler.sendMessage(mHandler.obtainMessage(0, records));
				}
			}
			
			@Override
			public void onNoSuccess(String content) 
			{
				// An error reply merges nothing; local data is still reloaded and pending records
				// uploaded.
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}

			@Override
			public void onFailure(Throwable error) 
			{
				// On network failure nothing is merged, then local data is reloaded and pending
				// records uploaded.
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}
			
		});
	}
	
	/**
     * 项目随访本地数据。
     */
	private void xiangMuSuiFangBenDi(Context mContext) 
	{
		// Read into a new list on the query thread; message 1 puts it in the adapter's list on the
		// UI thread, after filling and sorting.
        DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) 
            {
            	List<ModelXiangMuSuiFangJiLu> list = new ArrayList<ModelXiangMuSuiFangJiLu>();
            	// Rows whose modify type is '1' are left out, and only this patient's rows are
            	// read.
            	String selection = "projectFollowUpRecordsBenDiModifyType != '1' and projectFollowUpRecordsPatientId = ? ";
        		
        		Cursor cursor = database.query("projectFollowUpRecords", null, selection, new String[] { String.valueOf(patientId) }, null, null, "projectFollowUpRecordsCreateDate DESC ");
        		// A null or empty cursor leaves the list empty, and the empty list still goes out
        		// as message 1 so the placeholder shows.
        		if (cursor != null && cursor.getCount()>0)
        		{
        			while(cursor.moveToNext())
        			{
        				ModelXiangMuSuiFangJiLu model = XiangMuSuiFangJiLuUtil.toXiangMuSuiFangModel(cursor);
        				list.add(model);
        			}
        		}
        		if(cursor != null)
        		{
        			cursor.close();
        		}
        		//对项目随访记录排序。
        		XiangMuSuiFangJiLuUtil.sortXiangMuSuiFangJiLu(list);
        		mHandler.sendMessage(mHandler.obtainMessage(1, list));
            }
        });
	}

	@Override
	public void rightOnclick() 
	{
		// Confirm path of the delete dialog; longClickPosition and currentItemView come from the
		// most recent long press.
		mDeleteDialog.dismiss();
		currentItemView.setBackgroundResource(R.drawable.listview_item_long_click_normal);
		
		ModelXiangMuSuiFangJiLu model = mSuiFangJiLuList.get(longClickPosition);
		
		// The row is removed and a fresh adapter set before the database delete, so the screen
		// updates at once.
		mSuiFangJiLuList.remove(longClickPosition);
		mSuiFangJiLuAdapter = new SuiFangJiLuAdapter(this,mSuiFangJiLuList);
		listview.setAdapter(mSuiFangJiLuAdapter);
		
		XiangMuSuiFangJiLuUtil.deleteSingleXiangMuSuiFangJiLuFromDB1(this,model);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the editor reloads; any other result leaves the list as it is.
		if (requestCode == 0 && 1 == resultCode) 
		{
			xiangMuSuiFangBenDi(this);
		}
	}
	
	private class CustomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.iv_xiang_mu_sui_fang_ji_lu_title_back:
				finish();
				break;

			case R.id.llinear_add_record:
				
				// Debug and release builds use different sample patient IDs, and adding a record
				// for that patient is refused with a toast.
				String patientIdSample = Constants.debug ? "1601272000005449":"1602231000006850";
				if (patientIdSample.equals(patientId))
				{
					showToast("示例病患不可操作！");
					return;
				}
				Intent intent = new Intent(XiangMuSuiFangJiLu.this,AddOrModifySuiFangJiLu.class);
				
				// A blank record: empty ID, status 0, today's date as "yyyy.MM.dd", the current
				// time as "HH:mm", the logged-in doctor, type 1 and create date -1.
				ModelXiangMuSuiFangJiLu suiFangRecordJiLu = new ModelXiangMuSuiFangJiLu("",
						patientId, 0, 
						DateTools.getCurTimeByFormat("yyyy.MM.dd"), 
						DateTools.getCurTimeByFormat("HH:mm"),
						LxPreferenceCenter.getInstance().getDoctorId(XiangMuSuiFangJiLu.this), "", "", 1,-1L,0,0);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("xiangmusuifangjilu",suiFangRecordJiLu);
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;

			default:
				break;
			}
		}
	}
}
