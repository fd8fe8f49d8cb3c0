/*
 * Holds build-wide flags and product constants: the identifier, path name, display name, icon and
 * main form class.
 */
package com.talledex.zjjk;

import com.talledex.zjjk.sunshine.MainForm;
import com.talledex.zjjk.sunshine.R;

public class ProductInfo {
	public static boolean IS_DEBUG = false;//发布时记得设置false
	public final static boolean LOG_LEVAL_2 = false;
    /**
     * Copied from IS_DEBUG once, when the class loads; setting IS_DEBUG later does not change
     * this.
     */
    public static boolean IS_WRITE_LOG = IS_DEBUG;//发布时记得设置false  全局变量
    public static boolean IS_TRANSLUCENT_STATUS = true;//是否设置状态栏透明

    public static int icon = R.drawable.n_icon_m_sportstar;
    public static String taobaoUrl = "http://detail.m.tmall.com/item.htm?id=39747779624&sid=05abcc9cc71705c5d57fe20648beefd7&abtest=10&;rn=ca297768b3a88e4e02013365aff28024";
    
    private final static String ID = "21";
    private final static String NAME = "sunshine";
    
    public static String getId() {
        return ID;
    }

    public static String getName() {
    	// Appends a trailing slash, giving "sunshine/".
    	return NAME+"/";
    }

    public static String getAppName() {
    	return "阳光星运动";
    }
    
    public static Class<?> getMainFormClass() {
    	return MainForm.class;
    }
}
