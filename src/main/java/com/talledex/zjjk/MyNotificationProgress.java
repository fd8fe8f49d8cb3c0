/*
 * Shows and updates a download-progress notification built from a custom RemoteViews layout. The
 * constructor gives it a tap target with an empty intent, and setPendingIntent can point that at a
 * form instead. notifyProgess refreshes the bar and title, and onFinish or onError replace the
 * text when the download ends. Each update reposts under the same notificationId, so one entry
 * changes in place.
 */
package com.talledex.zjjk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.wellerel.yhky.R;

public class MyNotificationProgress {
	Notification notification = null;
	NotificationManager manager = null;
	private Context ctx;
	int notificationId;
	String appName;
	
	public MyNotificationProgress(Context context, String name,
			int notificationId) {
		this.ctx = context;
		this.notificationId = notificationId;
		this.appName = name;
		
		notification = new Notification();
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.progress_horizontal_dialog);
		notification.icon = R.drawable.download_ic;
		Intent intent = new Intent();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
		// updates its extras.
		PendingIntent pIntent = PendingIntent.getActivity(
				ctx.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pIntent;

		notification.contentView.setImageViewResource(R.id.image,
				R.drawable.download_ic);
		
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setPendingIntent(Class<?> clsForm) {
		Intent intent = new Intent(ctx.getApplicationContext(), clsForm);
		PendingIntent pIntent = PendingIntent.getActivity(
				ctx.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pIntent;
	}
	
	public void notifyProgess(int max, int downl) {
		// The bar fills downl out of max, e.g. max 200 and downl 50 shows a quarter; false selects
		// determinate mode, so this fill is actually drawn.
		notification.contentView.setProgressBar(R.id.progress_install, max,
				downl, false);
		notification.contentView.setTextViewText(R.id.text_install, appName
				+ "更新");
		manager.notify(notificationId, notification);
	}

	public void onFinish(PendingIntent pi, Intent intent) {
		notification.contentView.setProgressBar(R.id.progress_install, 100,
				100, false);
		notification.contentView.setTextViewText(R.id.text_install, "点击安装");
		notification.contentIntent = pi;
		// The assignment replaces all earlier flags; auto-cancel removes the entry once it is
		// tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(notificationId, notification);
		// Besides setting pi as the tap action, this starts intent right away from the application
		// context.
		ctx.getApplicationContext().startActivity(intent);
	}
	
	public void onError(PendingIntent pi) {
		notification.contentView.setTextViewText(R.id.text_install, "下载失败");
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(notificationId, notification);
	}

}
