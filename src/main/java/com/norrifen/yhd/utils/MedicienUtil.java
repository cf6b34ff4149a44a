/*
 * Maps a medicine id to a drawable by its first character: ids starting with 1, 2, 3 or 4 each
 * select a different icon. A null or empty id, or any other leading character such as 5 or a
 * letter, falls back to the icon also used for 1.
 */
package com.norrifen.yhd.utils;

import com.norrifen.yhd.R;

public class MedicienUtil {
	public static int getMedicineImageId(String medicineId){
		int imageResource = R.drawable.icon_koufujiangtangyao;
		if(medicineId == null || "".equals(medicineId)){
			return imageResource;
		}
		if(medicineId.startsWith("1")){
			//口服降糖药
			imageResource = R.drawable.icon_koufujiangtangyao;
		} else if(medicineId.startsWith("2")){
			//注射降糖药
			imageResource = R.drawable.icon_zhushejiangtangyao;
		} else if(medicineId.startsWith("3")){
			//降脂药
			imageResource = R.drawable.icon_jiangzhiyao;
		} else if(medicineId.startsWith("4")){
			//降压药
			imageResource = R.drawable.icon_jiangyayao;
		}
		return imageResource;
	}
}
