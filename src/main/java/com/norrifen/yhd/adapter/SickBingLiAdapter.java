/*
 * Shows ModelBingLi items as image rows, each with a date title formatted from getEchTime. The
 * title is hidden when the previous item formats to the same date, so consecutive same-day items
 * share one title. Only adjacent items are grouped, so list order decides the grouping.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelBingLi;
import com.norrifen.yhd.utils.DateTools;

import java.util.List;

public class SickBingLiAdapter extends AdapterBase {
	public SickBingLiAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_sickbingli, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_sickBLItemTitle);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_sickBLItemImg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ModelBingLi bingLi = (ModelBingLi) getList().get(position);
		String nTime = DateTools.transferLongToDate("yyyy年MM月dd日", bingLi.getEchTime());

		// Made visible first because a recycled row may still have its title hidden.
		holder.tvTitle.setVisibility(View.VISIBLE);
		holder.tvTitle.setText(nTime);
		
		// Built on every call: RGB_565 bitmaps, memory and disk caching, and the default image for
		// an empty URI, a failed load and while loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.icon_defaultimage)
		    .showImageOnFail(R.drawable.icon_defaultimage)
		    .showImageOnLoading(R.drawable.icon_defaultimage)
		    .cacheOnDisk(true)
		    .build();
		
		imageLoader.displayImage(bingLi.getImgUrl(), holder.ivImage, options);

		// Position 0 always keeps its title. If items at positions 3 and 4 format to the same
		// date, row 4 hides its title and appears under row 3's.
		if (position > 0) {
			ModelBingLi bingLiOld = (ModelBingLi) getList().get(position - 1);
			String oTime = DateTools.transferLongToDate("yyyy年MM月dd日", bingLiOld.getEchTime());
			if (nTime.equals(oTime)) {
				holder.tvTitle.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class Holder {
		TextView tvTitle;
		ImageView ivImage;
	}

}
