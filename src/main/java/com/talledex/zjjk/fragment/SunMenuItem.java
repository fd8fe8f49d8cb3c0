/*
 * Menu row that inflates the menu_item layout into itself and fills its icon and title.
 */
package com.talledex.zjjk.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talledex.zjjk.sunshine.R;

/**
 * 侧边菜单的一项：图标加文字（布局 menu_item）。
 */
public class SunMenuItem extends LinearLayout {

	public SunMenuItem(Context context, int iconRes, String text) {
		super(context);
		// With attachToRoot true, the layout's views become children of this LinearLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);
		((ImageView) findViewById(R.id.iv_icon)).setImageResource(iconRes);
		((TextView) findViewById(R.id.tv_title)).setText(text);
	}
}
