/*
 * Exercises CustomDialog.Builder under Robolectric, each test building a dialog on a freshly
 * set-up plain Activity, setting its title, content and buttons, calling create and then
 * show(dialog), and reading the inflated views by id. The shared listener records every click as a
 * dialog/which pair in clicks, so the list shows both which buttons fired and in what order. The
 * second test checks that parts left unset end up GONE, with both the default create and the
 * create that takes a layout and a style.
 */
package com.evvaro.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbelio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Flat record of listener calls: entry 2k is the dialog and entry 2k+1 the boxed which value
	 * of click k.
	 */
	private final List<Object> clicks = new ArrayList<Object>();
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(dialog);
			clicks.add(which);
		}
	};

	@Test
	public void buttonsCallTheListenerAndLeaveTheDialogOpen() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("标题");
		TextView text = new TextView(activity);
		builder.setContentView(text);
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton(android.R.string.cancel, listener);
		CustomDialog dialog = builder.create();
		// show takes the dialog that create returned instead of making one, so create comes first,
		// and views are looked up only after show has laid them out.
		builder.show(dialog);

		assertEquals("标题", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The content view is placed inside the R.id.content container rather than replacing it,
		// so its parent is that container.
		assertSame(text.getParent(), dialog.findViewById(R.id.content));
		assertEquals(activity.getString(android.R.string.cancel),
				((Button) dialog.findViewById(R.id.negativeButton)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		dialog.findViewById(R.id.negativeButton).performClick();
		// Two clicks, each adding a dialog and a which value, give four entries.
		assertEquals(4, clicks.size());
		assertSame(dialog, clicks.get(0));
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));
		assertSame(dialog, clicks.get(2));
		assertEquals(DialogInterface.BUTTON_NEGATIVE, clicks.get(3));
		// Clicking a button does not dismiss the dialog here, since the listener only records the
		// call.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void unsetButtonsAndTitleAreHidden() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setNegativeButton("取消", listener);
		// This create overload takes a layout and a style resource; the no-buttons case below uses
		// the default create.
		CustomDialog dialog = builder.create(R.layout.dialog_custom_onlyresult, R.style.give_dialog_onlyresult);
		builder.show(dialog);
		assertEquals(View.GONE, dialog.findViewById(R.id.positiveButton).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());

		CustomDialog.Builder plain = new CustomDialog.Builder(activity);
		plain.setTitle("标题");
		CustomDialog noButtons = plain.create();
		plain.show(noButtons);
		// With no button set at all, the whole button bar is hidden, not only the single buttons.
		assertEquals(View.GONE, noButtons.findViewById(R.id.dialog_button).getVisibility());
	}
}
