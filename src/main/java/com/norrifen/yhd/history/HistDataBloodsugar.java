/*
 * Holds one blood-glucose reading and the static rules that turn a reading into a segment label, a
 * status code and a display colour. Status and colour both load the patient's five comma-separated
 * targets through LxPreferenceCenter and round the reading to one decimal. They then walk the same
 * rising thresholds: fixed low cut-offs at 3.9 and 4.3, the patient target, a per-segment
 * Constants limit, then 16.6 and 22.1. Status codes run from 1 for the highest band to 7 for the
 * lowest, and nameForState turns them into text. statusForChinaStardard and nameForSegment use
 * eight segment codes, while colorForChinaStardard and getTestSegmentText use the five
 * TEST_SEGMENT constants.
 */
package com.norrifen.yhd.history;

import android.content.Context;

import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;

/** 血糖数据 **/
public class HistDataBloodsugar
{
	/** 空腹 */
	public static final int TEST_SEGMENT_MORNING = 1;

	/** 餐前 */
	public static final int TEST_SEGMENT_BEFORE_EAT = 2;

	/** 餐后 */
	public static final int TEST_SEGMENT_AFTER_EAT = 3;

	/** 睡前 */
	public static final int TEST_SEGMENT_BEDTIME = 4;

	/** 随机 */
	public static final int TEST_SEGMENT_ANYTIME = 5;

	/** 血糖值-超标 */
	public static final int CXT_VALUE_HIGH_1 = 4;

	/** 血糖值-高血糖 */
	public static final int CXT_VALUE_HIGH_2 = 3;

	/** 血糖值-超高血糖 */
	public static final int CXT_VALUE_HIGH_3 = 2;

	/** 血糖值-严重高血糖 */
	public static final int CXT_VALUE_HIGH_4 = 1;

	/** 血糖值-低血糖临界 */
	public static final int CXT_VALUE_LOW_1 = 6;

	/** 血糖值-低血糖 */
	public static final int CXT_VALUE_LOW_2 = 7;
	/** 血糖值-达标 **/
	public static final int CXT_VALUE_NORMAL = 5;
	
	/**
	 * Maps the five TEST_SEGMENT constants to a string resource, and any other value falls back to
	 * the after-meal string; for example, 4 gives R.string.before_sleep and 9 gives
	 * R.string.after_eat.
	 */
	public static String getTestSegmentText(Context context, int testSegment)
    {
        String segment = "";
        int segmentResId = R.string.morning;
        if (TEST_SEGMENT_MORNING == testSegment)
        {
            segmentResId = R.string.morning;
        }
        else if (TEST_SEGMENT_BEFORE_EAT == testSegment)
        {
        	segmentResId = R.string.before_eat;
        }
        else if (TEST_SEGMENT_AFTER_EAT == testSegment)
        {
        	segmentResId = R.string.after_eat;
        }
        else if (TEST_SEGMENT_BEDTIME == testSegment)
        {
        	segmentResId = R.string.before_sleep;
        }
        else if (TEST_SEGMENT_ANYTIME == testSegment)
        {
        	// The anytime segment returns a fixed literal before the resource lookup below, so its
        	// label does not follow the app's string resources.
        	return "随机";
        }
        else 
        {
        	segmentResId = R.string.after_eat;
        }
        segment = context.getString(segmentResId);
        // This guard keeps the return value non-null for callers that concatenate or display it
        // directly.
        if (segment == null)
        {
        	segment = "";
        }
        return  segment;
    }
	public String itemId;
	public String userId;
	public float testResult;
	public int testResult2;
	public int testSegment;
	public long testTime;
	public int isHistory = 0; // 标记时候是补充的历史数据，0 表示不是历史数据，1表示是历史数据
	public String gps = "";
	public String sn = "";
	public int isUpload = 0;
	public int level;
	public int hasGot = 0;
	public int hasConfirmed = 0;
	/**
	 * isTitle, visiableType, arrowPosition and isClosed are set by neither constructor nor asign,
	 * so they keep these defaults unless assigned directly.
	 */
	public int isTitle = 1;
	public int visiableType = 0;
    public int arrowPosition = 0;
    public int isClosed = 0;
	public int testType = 0;
	
	public HistDataBloodsugar()
	{	
	}
	/**
	 * testResult2 and level stay at zero, and testType is forced to 0, the same as its
	 * initializer.
	 */
	public HistDataBloodsugar(String itemId, String userId, float testResult, int testSegment, long testTime,
	        int isHistory, String gps, int isUpload, String sn, int hasGot, int hasConfirmed)
	{
		this.itemId = itemId;
		this.userId = userId;
		this.testResult = testResult;
		this.testSegment = testSegment;
		this.testTime = testTime;
		this.isHistory = isHistory;
		this.gps = gps;
		this.isUpload = isUpload;
		this.sn = sn;
		this.hasGot = hasGot;
		this.hasConfirmed = hasConfirmed;
		testType = 0;
	}

	/**带测量类型**/
	public HistDataBloodsugar(String itemId, String userId, float testResult, int testSegment, long testTime,
	        int isHistory, String gps, int isUpload, String sn, int hasGot, int hasConfirmed,int testType)
	{
		// Same assignments as the eleven-argument constructor, except that testType comes from the
		// caller.
		this.itemId = itemId;
		this.userId = userId;
		this.testResult = testResult;
		this.testSegment = testSegment;
		this.testTime = testTime;
		this.isHistory = isHistory;
		this.gps = gps;
		this.isUpload = isUpload;
		this.sn = sn;
		this.hasGot = hasGot;
		this.hasConfirmed = hasConfirmed;
		this.testType = testType;
	}

	public String getItemId()
	{
		return itemId;
	}

	public String getUserId()
	{
		return userId;
	}

	public float getTestResult()
	{
		return testResult;
	}

	public int getTestSegment()
	{
		return testSegment;
	}

	public long getTestTime()
	{
		return testTime;
	}

	/**
	 * isHistory() and getIsHistory() both return the same int flag described on the field.
	 */
	public int isHistory()
	{
		return isHistory;
	}

	public String getGps()
	{
		return gps;
	}

	public int isUpload()
	{
		return isUpload;
	}

	public String getSn()
	{
		return sn;
	}

	public void setSn(String sn)
	{
		this.sn = sn;
	}

	public void setGps(String gps)
	{
		this.gps = gps;
	}

	/**
	 * Bean-style accessor for the same field as isHistory(); setIsHistory is its only setter.
	 */
	public int getIsHistory()
	{
		return isHistory;
	}

	public void setIsHistory(int isHistory)
	{
		this.isHistory = isHistory;
	}

	public void setHasConfirmed(int hasConfirmed)
	{
		this.hasConfirmed = hasConfirmed;
	}

	public int getHasConfirmed()
	{
		return hasConfirmed;
	}

	public void setHasGot(int hasGot)
	{
		this.hasGot = hasGot;
	}

	public int getHasGot()
	{
		return hasGot;
	}

	/**
	 * The string omits testResult2, hasGot, testType and the display fields, so two readings that
	 * differ only there print the same.
	 */
	@Override
	public String toString()
	{
		return "HistDataBloodsugar [itemId=" + itemId + ", userId=" + userId + ", testResult=" + testResult
		        + ", testSegment=" + testSegment + ", testTime=" + testTime + ", isHistory=" + isHistory + ", gps="
		        + gps + ", sn=" + sn + ", isUpload=" + isUpload + ", level=" + level + ", hasConfirmed="
		        + hasConfirmed + "]";
	}

	/**
	 * 根据中国标准(血糖针)，结合患者的控糖目标判断血糖状态
	 * 
	 * @param context
	 * @param testSegment 测试时间段
	 * @param testResult 血糖值
	 * @param patientId 患者ID
	 * @return 血糖状态 (CXT_VALUE_*)
	 */
	public static int statusForChinaStardard(Context context, int testSegment, float testResult, String patientId)
	{
		// The target string is read per patient and must hold at least five comma-separated
		// numbers in the order fasting, before-meal, after-meal, bedtime, anytime; fewer fields
		// throw ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException.
		LxPreferenceCenter lxPreferenceCenter = LxPreferenceCenter.getInstance();
		String targetString = lxPreferenceCenter.getPatientBgTarget(context, patientId);
		String[] bgs = targetString.split(",");
		
		float moringValue = Float.parseFloat(bgs[0]);
		float beforeEatValue = Float.parseFloat(bgs[1]);
		float afterEat = Float.parseFloat(bgs[2]);
		float bedtime = Float.parseFloat(bgs[3]);
		float anytime = Float.parseFloat(bgs[4]);
		
		
		
		// An unmatched segment hits the empty default branch and keeps this value, so an unknown
		// segment reports as on target.
		int retValue = HistDataBloodsugar.CXT_VALUE_NORMAL;

		// Rounding to one decimal decides boundary readings: 3.94 becomes 39.4, rounds to 39 and
		// gives 3.9, which is LOW_2, while 3.96 rounds to 4.0 and lands in LOW_1.
		float valueMorning = Math.round(testResult * 10) / 10.0f;
		// Codes here follow nameForSegment: 1 fasting, 3 and 5 before lunch and dinner, 2, 4 and 6
		// after meals, 7 bedtime, 8 anytime; TEST_SEGMENT_MORNING is the only named constant used.
		switch (testSegment)
		{
		case TEST_SEGMENT_MORNING: // 空腹
			// Bands are tested from low to high and the first match wins, so a target at or below
			// 4.3 never yields NORMAL; with a fasting target of 7.0, 4.0 gives LOW_1 and 6.5 gives
			// NORMAL.
			if (valueMorning <= 3.9f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_2;
			}
			else if (valueMorning <= 4.3f )
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_1;
			}
			else if (valueMorning <= moringValue)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_NORMAL;
			}
			else if (valueMorning <= Constants.CHAO_BIAO_KONG_FU)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			}
			else if (valueMorning <= 16.6f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			}
			else if (valueMorning <= 22.1f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			}
			else 
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			}
			break;
		case 3:
		case 5:
			// Before-meal codes are judged against bgs[1] and CHAO_BIAO_CAN_QIAN, with the same
			// fixed low and high cut-offs.
			if (valueMorning <= 3.9f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_2;
			}
			else if (valueMorning <= 4.3f )
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_1;
			}
			else if (valueMorning <= beforeEatValue)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_NORMAL;
			}
			else if (valueMorning <= Constants.CHAO_BIAO_CAN_QIAN)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			}
			else if (valueMorning <= 16.6f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			}
			else if (valueMorning <= 22.1f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			}
			else 
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			}
			break;
		case 2:
		case 4:
		case 6:
			// After-meal codes use bgs[2] and CHAO_BIAO_CAN_HOU.
			if (valueMorning <= 3.9f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_2;
			}
			else if (valueMorning <= 4.3f )
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_1;
			}
			else if (valueMorning <= afterEat)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_NORMAL;
			}
			else if (valueMorning <= Constants.CHAO_BIAO_CAN_HOU)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			}
			else if (valueMorning <= 16.6f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			}
			else if (valueMorning <= 22.1f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			}
			else 
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			}	
			break;
		case 8:
			// Code 8, anytime, uses bgs[4] and CHAO_BIAO_SUI_JI.
			if (valueMorning <= 3.9f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_2;
			}
			else if (valueMorning <= 4.3f )
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_1;
			}
			else if (valueMorning <= anytime)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_NORMAL;
			}
			else if (valueMorning <= Constants.CHAO_BIAO_SUI_JI)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			}
			else if (valueMorning <= 16.6f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			}
			else if (valueMorning <= 22.1f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			}
			else 
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			}
			break;
		case 7: // 睡前
			// Code 7, bedtime, uses bgs[3] and CHAO_BIAO_SHUI_QIAN.
			if (valueMorning <= 3.9f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_2;
			}
			else if (valueMorning <= 4.3f )
			{
				retValue = HistDataBloodsugar.CXT_VALUE_LOW_1;
			}
			else if (valueMorning <= bedtime)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_NORMAL;
			}
			else if (valueMorning <= Constants.CHAO_BIAO_SHUI_QIAN)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			}
			else if (valueMorning <= 16.6f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			}
			else if (valueMorning <= 22.1f)
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			}
			else 
			{
				retValue = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			}
			break;
		default:

			break;
		}
		return retValue;
	}
	
	/**
     * 根据中国标准(血糖针)，结合患者的控糖目标取血糖值的显示颜色
     * 
     * @param context
     * @param testSegment 测试时间段
     * @param testResult 血糖值
     * @param patientId 患者ID
     * @return 颜色值，未知时间段返回 0
     */
    public static int colorForChinaStardard(Context context, int testSegment, float testResult, String patientId)
    {
    	// Parses the same five targets in the same order as statusForChinaStardard, and fails the
    	// same way on short or non-numeric strings.
    	LxPreferenceCenter lxPreferenceCenter = LxPreferenceCenter.getInstance();
		String targetString = lxPreferenceCenter.getPatientBgTarget(context, patientId);
		String[] bgs = targetString.split(",");
		
		float moringValue = Float.parseFloat(bgs[0]);
		float beforeEatValue = Float.parseFloat(bgs[1]);
		float afterEat = Float.parseFloat(bgs[2]);
		float bedtime = Float.parseFloat(bgs[3]);
		float anytime = Float.parseFloat(bgs[4]);
		
    	
    	 // Zero, a fully transparent ARGB value, is what a segment outside the five TEST_SEGMENT
    	 // constants returns.
    	 int retValue = 0;
        float valueMorning = Math.round(testResult * 10) / 10.0f;
        // The cases here are the TEST_SEGMENT constants, so the same code can pick a different
        // target than in statusForChinaStardard; for example, 3 selects the after-meal target here
        // and the before-meal target there.
        switch (testSegment)
        {
            case TEST_SEGMENT_MORNING:// 空腹
                // Colours mirror the status bands: red for LOW_2 and HIGH_2 to HIGH_4, yellow for
                // LOW_1 and HIGH_1, blue for the on-target band; each of the three top branches
                // returns red.
                if (valueMorning <= 3.9f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 4.3f)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= moringValue)
                {
                    retValue = context.getResources().getColor(R.color.blue_jilu);
                }
                else if (valueMorning <= Constants.CHAO_BIAO_KONG_FU)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= 16.6f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 22.1f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                break;
            case TEST_SEGMENT_BEFORE_EAT:
                if (valueMorning <= 3.9f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 4.3f)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= beforeEatValue)
                {
                    retValue = context.getResources().getColor(R.color.blue_jilu);
                }
                else if (valueMorning <= Constants.CHAO_BIAO_CAN_QIAN)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= 16.6f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 22.1f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                break;
            case TEST_SEGMENT_AFTER_EAT:
                if (valueMorning <= 3.9f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 4.3f)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= afterEat)
                {
                    retValue = context.getResources().getColor(R.color.blue_jilu);
                }
                else if (valueMorning <= Constants.CHAO_BIAO_CAN_HOU)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= 16.6f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 22.1f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                break;
            case TEST_SEGMENT_BEDTIME:
                if (valueMorning <= 3.9f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 4.3f)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= bedtime)
                {
                    retValue = context.getResources().getColor(R.color.blue_jilu);
                }
                else if (valueMorning <= Constants.CHAO_BIAO_SHUI_QIAN)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= 16.6f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 22.1f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }	
                break;
            case TEST_SEGMENT_ANYTIME:
                if (valueMorning <= 3.9f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 4.3f)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= anytime)
                {
                    retValue = context.getResources().getColor(R.color.blue_jilu);
                }
                else if (valueMorning <= Constants.CHAO_BIAO_SUI_JI)
                {
                    retValue = context.getResources().getColor(R.color.yellow_jilu);
                }
                else if (valueMorning <= 16.6f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else if (valueMorning <= 22.1f)
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }
                else
                {
                    retValue = context.getResources().getColor(R.color.red_jilu);
                }	
                break;
            default:
                break;
        }
        return retValue;
    }

	/**
	 * Turns a CXT_VALUE code from statusForChinaStardard into Chinese text; any unknown code
	 * returns the generic normal-range label set before the switch.
	 */
	public static String nameForState(int status)
	{
		String retValue = "正常范围";
		switch (status)
		{
		case CXT_VALUE_HIGH_4:
			retValue = "严重高血糖";
			break;
		case CXT_VALUE_HIGH_3:
			retValue = "超高血糖";
			break;
		case CXT_VALUE_HIGH_2:
			retValue = "高血糖";
			break;
		case CXT_VALUE_HIGH_1:
			retValue = "超标";
			break;
		case CXT_VALUE_LOW_1:
			retValue = "低血糖临界";
			break;
		case CXT_VALUE_LOW_2:
			retValue = "低血糖";
			break;
		case CXT_VALUE_NORMAL:
			retValue = "达标";
			break;
		default:
			break;
		}
		return retValue;
	}

	/**
	 * Labels the eight segment codes used by statusForChinaStardard; any other value, including 0,
	 * returns the generic normal-range label.
	 */
	public static String nameForSegment(int testSegment)
	{
		String retValue = "正常范围";
		switch (testSegment)
		{
		case 1:
			retValue = "空腹";
			break;
		case 2:
			retValue = "早餐后";
			break;
		case 3:
			retValue = "午餐前";
			break;
		case 4:
			retValue = "午餐后";
			break;
		case 5:
			retValue = "晚餐前";
			break;
		case 6:
			retValue = "晚餐后";
			break;
		case 7:
			retValue = "睡前";
			break;
		case 8:
			retValue = "随机";
			break;
		default:
			break;
		}
		return retValue;
	}

    /**
     * Gives the same labels and the same fallback as nameForSegment for every input.
     */
    public static String nameForSegment2(int testSegment)
    {
        String retValue = "正常范围";
        switch (testSegment)
        {
            case 1:
                retValue = "空腹";
                break;
            case 2:
                retValue = "早餐后";
                break;
            case 3:
                retValue = "午餐前";
                break;
            case 4:
                retValue = "午餐后";
                break;
            case 5:
                retValue = "晚餐前";
                break;
            case 6:
                retValue = "晚餐后";
                break;
            case 7:
                retValue = "睡前";
                break;
            case 8:
                retValue = "随机";
                break;
            default:
                break;
        }
        return retValue;
    }
    /**
     * Copies obj's measurement fields and shares its String references. sn, testType and the
     * display fields keep their current values, and a null obj leaves this object unchanged.
     */
    public void asign(HistDataBloodsugar obj){
    	if(obj !=null)
    	{
    		itemId = obj.itemId;
    		userId = obj.userId;
    		testResult = obj.testResult;
    		testResult2 = obj.testResult2;
    		testSegment = obj.testSegment;
    		testTime = obj.testTime;
    		isHistory = obj.isHistory;
    		gps = obj.gps;
    		isUpload = obj.isUpload;
    		level	= obj.level;
    		hasGot = obj.hasGot;
    		hasConfirmed = obj.hasConfirmed;
    	}
    		
    }
}
