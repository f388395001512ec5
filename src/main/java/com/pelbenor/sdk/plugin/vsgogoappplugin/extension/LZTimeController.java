/*
 * Builds a year-month-day DatePicker whose range starts fifty years and ends ten years before the
 * current year, with both bounds on January 1. The first selection comes from initTime in
 * yyyy-MM-dd form, or January 1 ten years back when initTime is null or empty. For example, in
 * 2024 the range runs from 1974-01-01 to 2014-01-01, and the default selection is 2014-01-01.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.extension;

import android.app.Activity;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选时画面控制器
 */

public class LZTimeController {

    /**
     * 日历选择器
     *
     * @param context 上下文
     * @param initTime 初始日期，格式 yyyy-MM-dd
     */
    public static DatePicker YearMonthDayPicker(Activity context, String initTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is formatted only so that its year can be read back by splitting on
        // hyphens.
        String date = sdf.format(new Date());
        final DatePicker picker = new DatePicker(context);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(context, 10));
        picker.setRangeEnd(Integer.parseInt(date.split("-")[0]) - 10, 1, 1);
        picker.setRangeStart(Integer.parseInt(date.split("-")[0]) - 50, 1, 1);
        if (initTime != null && initTime.length() > 0) {
            // initTime must split into three integer parts, or parseInt and the array index will
            // throw.
            picker.setSelectedItem(Integer.parseInt(initTime.split("-")[0]), Integer.parseInt(initTime.split("-")[1]), Integer
                    .parseInt(initTime.split("-")[2]));
        } else {
            picker.setSelectedItem(Integer.parseInt(date.split("-")[0]) - 10, 1, 1);
        }
        picker.setResetWhileWheel(false);
        picker.setCycleDisable(false);
        return picker;
    }

}
