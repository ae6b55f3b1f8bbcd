package com.evvaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbelio.main.R;

/**
 * 自定义对话框
 * Made by its Builder. A button calls its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE and leaves closing to the listener; a button given no text is hidden.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Slides the dialog in and out. */
	public void addAnimation() {
		getWindow().setWindowAnimations(R.style.dialog_anm_style);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** The standard dialog: title, content view and buttons. */
		public CustomDialog create() {
			return create(R.layout.dialog_custom, R.style.CustomDialog);
		}

		/** The dialog from another layout with the same ids, in the given theme. */
		public CustomDialog create(int layoutResId, int themeResId) {
			CustomDialog dialog = new CustomDialog(context, themeResId);
			View layout = LayoutInflater.from(dialog.getContext()).inflate(layoutResId, null);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (titleView != null) {
				if (title != null) {
					titleView.setText(title);
				} else {
					titleView.setVisibility(View.GONE);
				}
			}
			ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
			if (content != null && contentView != null) {
				content.removeAllViews();
				content.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			setButton(dialog, layout, R.id.positiveButton, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout, R.id.negativeButton, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			View buttons = layout.findViewById(R.id.dialog_button);
			if (buttons != null && positiveButtonText == null && negativeButtonText == null) {
				buttons.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/** A dialog that is only the given view, width x height pixels. */
		public CustomDialog create(View contentView, int width, int height) {
			CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			dialog.setContentView(contentView);
			dialog.getWindow().setLayout(width, height);
			return dialog;
		}

		/** The give-result dialog from the layout, with its window width and height (LayoutParams values). */
		public CustomDialog createGiveResult(int layoutResId, int width, int height) {
			CustomDialog dialog = create(layoutResId, R.style.give_dialog_result);
			dialog.getWindow().setLayout(width, height);
			return dialog;
		}

		public void show(CustomDialog dialog) {
			dialog.show();
		}

		private void setButton(final CustomDialog dialog, View layout, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			if (button == null) {
				return;
			}
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
