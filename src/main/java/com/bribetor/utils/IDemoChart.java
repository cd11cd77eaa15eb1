package com.bribetor.utils;

import android.content.Context;
import android.content.Intent;

/**
 * @describe 统计分类条目对象接口
 */
public interface IDemoChart {
    /**
     * Fixed key strings for the title and content, one for each getter below.
     */
    public static final String NAME = "name";//标题
    public static final String DESC = "desc";//内容

    /**
     * 获取标题.
     * @return The name
     */
    public String getName();

    /**
     * 获取内容.
     * @return The description
     */
    public String getDesc();

    /**
     * 执行条目动作.
     * @param context The context
     */
    public Intent execute(Context context);

}
