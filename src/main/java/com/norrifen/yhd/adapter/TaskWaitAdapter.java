/*
 * Binds a list of ModelTask rows for a ListView, picking one of five row layouts from each task's
 * type number, with type 0 sharing the ITEM_CESHI layout. getView works in three steps keyed on
 * the same type. First it either inflates a layout and builds a holder, or takes the holder back
 * from a recycled row's tag. Then it fills that holder from the task. Rows of types 0, ITEM_CESHI,
 * ITEM_WENJUAN and ITEM_HUIFANG open TaskWaitDoActivity with the task. ITEM_SHOUQUAN and ITEM_CALL
 * rows fill a nested list with the task's patients, and ITEM_CALL rows also open a web page in
 * H5WebViewActivity.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.H5WebViewActivity;
import com.norrifen.yhd.activity.TaskWaitDoActivity;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelTask;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.view.ListViewForScrollView;

import java.util.List;

public class TaskWaitAdapter extends AdapterBase {

    /**
     * These final ints have constant initializers, so Java treats them as constant expressions and
     * they can serve as case labels in getView. Their values are the raw task types that
     * getItemViewType returns.
     */
    private final int ITEM_CESHI = 1;
    private final int ITEM_SHOUQUAN = 2;
    private final int ITEM_CALL = 3;
    private final int ITEM_WENJUAN = 4;
    private final int ITEM_HUIFANG = 5;

    public TaskWaitAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        // The task type is returned unchanged as the view type, so ListView's rule that a view
        // type lies between 0 and getViewTypeCount() minus one holds only for task types 0 to 5.
        ModelTask pc = (ModelTask) getList().get(position);
        return pc.getTaskType();
    }

    // task types range from 0 to ITEM_HUIFANG
    @Override
    public int getViewTypeCount() {
        // ListView sizes its per-type pools of recycled rows from this count, so it must stay
        // above every value getItemViewType returns; a task type above 5 needs a larger count.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CeShiHolder csHolder = null;
        ShouQuanHolder sqHolder = null;
        DianHuaHolder dhHolder = null;
        WenJuanHolder wjHolder = null;
        HuiFangHolder hfHolder = null;
        // A new row has its layout inflated and its child views found once, stored in a holder set
        // as the row's tag, so later binds of that recycled row skip the findViewById calls.
        if (convertView == null) {
            switch (type) {
                case 0:
                case ITEM_CESHI:
                    csHolder = new CeShiHolder();
                    convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_xuetangceshi, null);
                    csHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_taskName);
                    csHolder.tvTaskDescription = (TextView) convertView.findViewById(R.id.tv_taskDescription);
                    csHolder.tvTaskDo = (TextView) convertView.findViewById(R.id.tv_taskDo);
                    convertView.setTag(csHolder);
                    break;
                case ITEM_SHOUQUAN:
                    sqHolder = new ShouQuanHolder();
                    convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_shouquan, null);
                    sqHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_taskName);
                    sqHolder.lvShouQuan = (ListViewForScrollView) convertView.findViewById(R.id.lv_taskShouQuan);
                    convertView.setTag(sqHolder);
                    break;
                case ITEM_CALL:
                    dhHolder = new DianHuaHolder();
                    convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_dadianhua, null);
                    dhHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_taskName);
                    dhHolder.tvHuaShu = (TextView) convertView.findViewById(R.id.tv_taskHuaShu);
                    dhHolder.lvCall = (ListViewForScrollView) convertView.findViewById(R.id.lv_taskDaDianHua);
                    convertView.setTag(dhHolder);
                    break;
                case ITEM_WENJUAN:
                    wjHolder = new WenJuanHolder();
                    convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_wenjuan, null);
                    wjHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_taskName);
                    wjHolder.tvTaskDescription = (TextView) convertView.findViewById(R.id.tv_taskDescription);
                    wjHolder.tvTaskDo = (TextView) convertView.findViewById(R.id.tv_taskDo);
                    convertView.setTag(wjHolder);
                    break;
                case ITEM_HUIFANG:
                    hfHolder = new HuiFangHolder();
                    convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_huifang, null);
                    hfHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_taskName);
                    hfHolder.tvTaskDescription = (TextView) convertView.findViewById(R.id.tv_taskDescription);
                    hfHolder.tvTaskDo = (TextView) convertView.findViewById(R.id.tv_taskDo);
                    convertView.setTag(hfHolder);
                    break;
            }
        } else {
            // ListView only hands back a convertView that was created for the same view type, so
            // the tag cast for this type matches the holder stored when that row was inflated.
            switch (type) {
                case 0:
                case ITEM_CESHI:
                    csHolder = (CeShiHolder) convertView.getTag();
                    break;
                case ITEM_SHOUQUAN:
                    sqHolder = (ShouQuanHolder) convertView.getTag();
                    break;
                case ITEM_CALL:
                    dhHolder = (DianHuaHolder) convertView.getTag();
                    break;
                case ITEM_WENJUAN:
                    wjHolder = (WenJuanHolder) convertView.getTag();
                    break;
                case ITEM_HUIFANG:
                    hfHolder = (HuiFangHolder) convertView.getTag();
                    break;
            }
        }
        // Only the holder for this type is non-null here; this switch groups its cases exactly
        // like the two above, so each branch reads the holder it just set.
        ModelTask modelTask = (ModelTask) getList().get(position);
        switch (type) {
            case 0:
            case ITEM_CESHI:
                csHolder.tvTaskName.setText(modelTask.getTaskName());
                csHolder.tvTaskDescription.setText(modelTask.getTaskDescription());
                // The task rides on the button's tag and the listener reads it from v.getTag() at
                // click time, so a recycled row that was rebound opens the task it now shows.
                csHolder.tvTaskDo.setTag(modelTask);
                csHolder.tvTaskDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TaskWaitDoActivity.class);
                        // The "task" extra carries the whole ModelTask through this putExtra
                        // overload, which takes a Serializable or Parcelable value;
                        // TaskWaitDoActivity must read it back under the same key.
                        intent.putExtra("task", (ModelTask) v.getTag());
                        getContext().startActivity(intent);
                    }
                });
                break;
            case ITEM_SHOUQUAN:
                sqHolder.tvTaskName.setText(modelTask.getTaskName());
                // A null or empty patient list sets a null adapter, which clears nested rows left
                // on a recycled view by an earlier task. In both branches the nested list's tag
                // becomes this task's id.
                if(modelTask.getPatients() == null || modelTask.getPatients().size() == 0){
                    sqHolder.lvShouQuan.setTag(modelTask.getTaskId());
                    sqHolder.lvShouQuan.setAdapter(null);
                }else{
                    sqHolder.lvShouQuan.setTag(modelTask.getTaskId());
                    sqHolder.lvShouQuan.setAdapter(new TaskSickAdapter(getContext(), modelTask.getPatients()));
                }
                break;
            case ITEM_CALL:
                dhHolder.tvTaskName.setText(modelTask.getTaskName());
                if(modelTask.getPatients() == null || modelTask.getPatients().size() == 0){
                    dhHolder.lvCall.setTag(modelTask.getTaskId());
                    dhHolder.lvCall.setAdapter(null);
                }else{
                    dhHolder.lvCall.setTag(modelTask.getTaskId());
                    // Same null-or-empty rule as ITEM_SHOUQUAN, but the nested rows come from
                    // TaskSickCallAdapter over the task's patients.
                    dhHolder.lvCall.setAdapter(new TaskSickCallAdapter(getContext(), modelTask.getPatients()));
                }
                // This listener reads nothing from the task, so every ITEM_CALL row opens the same
                // page for the logged-in doctor.
                dhHolder.tvHuaShu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), H5WebViewActivity.class);
                        // The URL is built at click time, so it uses the doctor id and session
                        // stored in LxPreferenceCenter at that moment. For a base path B it reads
                        // B?resetPage=visitDescription&doctorId=<id>&sessionid=<session>&version=1.
                        intent.putExtra("url",new StringBuilder(Constants.YHD_H5BASEPATH).append("?resetPage=visitDescription")
                                   .append("&doctorId=")
                                   .append(LxPreferenceCenter.getInstance().getDoctorId(getContext()))
                                   .append("&sessionid=")
                                   .append(LxPreferenceCenter.getInstance().getDoctorSession(getContext()))
                                   .append("&version=")
                                   .append("1")
                                   .toString());
                        getContext().startActivity(intent);
                    }
                });
                break;
            case ITEM_WENJUAN:
                wjHolder.tvTaskName.setText(modelTask.getTaskName());
                wjHolder.tvTaskDescription.setText(modelTask.getTaskDescription());
                wjHolder.tvTaskDo.setTag(modelTask);
                wjHolder.tvTaskDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TaskWaitDoActivity.class);
                        intent.putExtra("task", (ModelTask) v.getTag());
                        getContext().startActivity(intent);
                    }
                });
                break;
            case ITEM_HUIFANG:
                hfHolder.tvTaskName.setText(modelTask.getTaskName());
                hfHolder.tvTaskDescription.setText(modelTask.getTaskDescription());
                hfHolder.tvTaskDo.setTag(modelTask);
                hfHolder.tvTaskDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TaskWaitDoActivity.class);
                        intent.putExtra("task", (ModelTask) v.getTag());
                        getContext().startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Holds the child views of the layout shared by types 0 and ITEM_CESHI. Holders are static
     * nested classes, so they keep no reference to the adapter.
     */
    static class CeShiHolder {
        TextView tvTaskName;
        TextView tvTaskDescription;
        TextView tvTaskDo;
    }

    /**
     * Besides the name, keeps the nested patient list whose adapter is replaced on each bind.
     */
    static class ShouQuanHolder {
        TextView tvTaskName;
        ListViewForScrollView lvShouQuan;
    }

    /**
     * Keeps the text view that opens the web page and the nested call list.
     */
    static class DianHuaHolder {
        TextView tvTaskName;
        TextView tvHuaShu;
        ListViewForScrollView lvCall;
    }

    static class WenJuanHolder {
        TextView tvTaskName;
        TextView tvTaskDescription;
        TextView tvTaskDo;
    }

    static class HuiFangHolder {
        TextView tvTaskName;
        TextView tvTaskDescription;
        TextView tvTaskDo;
    }
}
