/*
 * Builds the app's loading dialog with its own style and layout; touching outside does not dismiss
 * it, so callers must show and dismiss it themselves.
 */
package com.talledex.zjjk;

import android.app.Dialog;
import android.content.Context;

import com.talledex.zjjk.sunshine.R;

/**
 * 加载中对话框.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		setContentView(R.layout.loading_process_dialog_anim);
		setCanceledOnTouchOutside(false);
	}
}
