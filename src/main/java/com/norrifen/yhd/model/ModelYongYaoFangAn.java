/*
 * Holds one medication plan entry for a patient. It records the drug, its dosage form and unit,
 * the dose adjustment settings, the weekdays the plan repeats on, the daily take times and
 * amounts, a usage note and two timestamps. Three more fields are kept locally to track whether a
 * dose change and its reason were uploaded. The class only stores values, through a no-arg
 * constructor, a full constructor and get/set pairs, with no checks or derived values.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服药方案
 *
 */
public class ModelYongYaoFangAn implements Serializable {
    
    /**
     * Fixed at 1 so serialized plans read back across compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private String                    patientId;
    private String                    medicinePlanId;    //4. 用药方案编号
    private String                    medicineId;        //5.药品编号
    private String                    medicineName;      //6.药品名
    private int                       baseInsType;       //7.药品剂型
    private String                    unit;              //6.购药单位
    private int                       allowDoseAdjust;   //10.是否允许调整剂量
    private int                       doseAdjust;        //11.调整剂量
    /**
     * Starts as an empty list, so a plan from the no-arg constructor returns an empty list rather
     * than null. The full constructor and setTakeTimes replace it with the caller's list, which
     * may be null.
     */
    private List<ModelMeiRiYongYaoShiJian> takeTimes         = new ArrayList<ModelMeiRiYongYaoShiJian>();
    /**
     * Defaults to an empty array for the same reason. By the legend, {1, 3, 5} repeats on Monday,
     * Wednesday and Friday; values outside 1 to 7 and duplicates are stored without any check.
     */
    private int[]                      repeatTypes    = {};                 //1.吃药重复 1：周一；2：周二；3：周三；4：周四；5：周五；6：周六；7：周日（唯一）
    /**
     * Empty rather than null by default, so a fresh plan's note can be shown without a null check.
     */
    private String                     takeMemo       = "";                 //7.药品用法说明
    private long                       prescriptionDate;                    //14.医生处方时间
    private long                       recordDate;                          //15.患者记录时间
    
    // 保存本地的数据
    private String                    doseAdjustion;                       //调整原因
    /**
     * Both upload flags start at 0, which is neither 1 nor -1, so code that tests for those two
     * values sees neither on a fresh plan.
     */
    private int                       isDoseAdjustUploadSuccess;           //是否调整剂量成功(1:成功;-1:失败)
    private int                       isDoseAdjustionUploadSuccess;        //是否上传调整原因成功(1:成功;-1:失败)
    
    
    /**
     * 用药方案
     */
    public ModelYongYaoFangAn() {
        // Keeps the field initializers, so takeTimes, repeatTypes and takeMemo start empty while
        // every other field stays null or 0.
        super();
    }
    
    
    /**
     * @param patientId                  6.用户编号
     * @param medicinePlanId             4.用药方案编号
     * @param medicineId                 5.药品编号
     * @param medicineName               6.药品名
     * @param baseInsType                7.药品剂型
     * @param unit                       6.购药单位
     * @param allowDoseAdjust            10.是否允许调整剂量（1：是，-1：否）
     * @param doseAdjust                 11.调整剂量
     * @param repeatTypes                1.吃药重复 1：周一；2：周二；3：周三；4：周四；5：周五；6：周六；7：周日（唯一）
     * @param takeTimes                  2.服药时间段与服药数量
     * @param prescriptionDate           14.医生处方时间
     * @param recordDate                 15.患者记录时间
     * @param takeMemo                   7.药品用法说明
     * @param doseAdjustion              保存的调整理由
     * @param isDoseAdjustUploadSuccess  是否调整剂量成功(1:成功;-1:失败)
     * @param isDoseAdjustionUploadSuccess 是否上传调整原因成功(1:成功;-1:失败)
     */
    public ModelYongYaoFangAn(String patientId, String medicinePlanId, String medicineId,
            String medicineName, int baseInsType, String unit, int allowDoseAdjust, int doseAdjust, int[] repeatTypes,
            List<ModelMeiRiYongYaoShiJian> takeTimes, long prescriptionDate, long recordDate, 
            String takeMemo, String doseAdjustion, int isDoseAdjustUploadSuccess, int isDoseAdjustionUploadSuccess) {
        // Overwrites every initializer, so passing null for takeTimes, repeatTypes or takeMemo
        // leaves that field null. The parameters come in a different order from the fields, with
        // repeatTypes before takeTimes and takeMemo after the dates, so positional calls must
        // follow this signature. The array and list are kept by reference.
        super();
        this.patientId                    = patientId;
        this.medicinePlanId               = medicinePlanId;
        this.medicineId                   = medicineId;
        this.medicineName                 = medicineName;
        this.baseInsType                  = baseInsType;
        this.unit                         = unit;
        this.allowDoseAdjust              = allowDoseAdjust;
        this.doseAdjust                   = doseAdjust;
        this.repeatTypes                  = repeatTypes;
        this.takeTimes                    = takeTimes;
        this.prescriptionDate             = prescriptionDate;
        this.recordDate                   = recordDate;
        this.takeMemo                     = takeMemo;
        this.doseAdjustion                = doseAdjustion;
        this.isDoseAdjustUploadSuccess    = isDoseAdjustUploadSuccess;
        this.isDoseAdjustionUploadSuccess = isDoseAdjustionUploadSuccess;
    }


    public String getPatientId() {
        return patientId;
    }


    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }


    public String getMedicinePlanId() {
        return medicinePlanId;
    }



    public void setMedicinePlanId(String medicinePlanId) {
        this.medicinePlanId = medicinePlanId;
    }



    public String getMedicineId() {
        return medicineId;
    }



    public void setMedicineId(String medicineId) {
        this.medicineId = medicineId;
    }

    public int getBaseInsType() {
        return baseInsType;
    }


    public void setBaseInsType(int baseInsType) {
        this.baseInsType = baseInsType;
    }


    public String getUnit() {
        return unit;
    }


    public void setUnit(String unit) {
        this.unit = unit;
    }


    public String getMedicineName() {
        return medicineName;
    }



    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }



    public int getAllowDoseAdjust() {
        return allowDoseAdjust;
    }



    public void setAllowDoseAdjust(int allowDoseAdjust) {
        this.allowDoseAdjust = allowDoseAdjust;
    }



    public int getDoseAdjust() {
        return doseAdjust;
    }



    public void setDoseAdjust(int doseAdjust) {
        this.doseAdjust = doseAdjust;
    }



    /**
     * Returns the stored array itself, so writing into it changes this plan's repeat days.
     */
    public int[] getRepeatTypes() {
        return repeatTypes;
    }



    public void setRepeatTypes(int[] repeatTypes) {
        this.repeatTypes = repeatTypes;
    }



    /**
     * Returns the live list, so adding or removing entries changes this plan.
     */
    public List<ModelMeiRiYongYaoShiJian> getTakeTimes() {
        return takeTimes;
    }



    /**
     * Accepts null, which replaces the empty default and makes getTakeTimes return null.
     */
    public void setTakeTimes(List<ModelMeiRiYongYaoShiJian> takeTimes) {
        this.takeTimes = takeTimes;
    }



    public long getPrescriptionDate() {
        return prescriptionDate;
    }



    public void setPrescriptionDate(long prescriptionDate) {
        this.prescriptionDate = prescriptionDate;
    }



    public long getRecordDate() {
        return recordDate;
    }



    public void setRecordDate(long recordDate) {
        this.recordDate = recordDate;
    }

    
    public String getTakeMemo() {
        return takeMemo;
    }



    public void setTakeMemo(String takeMemo) {
        this.takeMemo = takeMemo;
    }


    public String getDoseAdjustion() {
        return doseAdjustion;
    }


    public void setDoseAdjustion(String doseAdjustion) {
        this.doseAdjustion = doseAdjustion;
    }


    public int getIsDoseAdjustUploadSuccess() {
        return isDoseAdjustUploadSuccess;
    }


    public void setIsDoseAdjustUploadSuccess(int isDoseAdjustUploadSuccess) {
        this.isDoseAdjustUploadSuccess = isDoseAdjustUploadSuccess;
    }


    public int getIsDoseAdjustionUploadSuccess() {
        return isDoseAdjustionUploadSuccess;
    }


    public void setIsDoseAdjustionUploadSuccess(int isDoseAdjustionUploadSuccess) {
        this.isDoseAdjustionUploadSuccess = isDoseAdjustionUploadSuccess;
    }
    
}
