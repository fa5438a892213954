/*
 * Builds the loading dialog from its own layout and style, centred on screen, with its image
 * turning from the moment it is created; setContent changes the line of text.
 */
package com.music.app.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavex.xueshenggongkaike.R;

/**
 * The loading dialog: a turning image and a line of text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView img = (ImageView) dialog.findViewById(R.id.common_progress_dialog_img);
		// Started once, at creation; nothing here stops or restarts it.
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
		return dialog;
	}

	public void setContent(String content) {
		// Looks the text view up on each call and relies on the layout set by createDialog, so a
		// dialog made with the public constructor alone has no such view.
		TextView text = (TextView) findViewById(R.id.common_progress_dialog_tex);
		text.setText(content);
	}
}
