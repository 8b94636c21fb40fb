/*
 * Drives SubmitDialog on a Robolectric activity against the local ranking server. It reads the
 * dialog's text, name field and button row by position. It checks the blank-name message, the rank
 * shown after a remote submit, the name filled in on the next dialog, and that local save stores
 * the score and Back closes the dialog and finishes the activity. Results come from a worker
 * thread, so the tests poll and idle the main looper.
 */
package com.mibeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibeza.db.DBHelper;
import com.mibeza.rank.dialog.SubmitDialog;
import com.mibeza.rank.helper.MibeZaFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubmitDialogTest extends RankServerTestBase {

	/** The dialog's own layout: the text, the name field, and the row of the two buttons. */
	ViewGroup show(SubmitDialog dialog) {
		dialog.show();
		// Idling the main looper runs the posted work, so the content view exists before its
		// children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(0);
	}

	/** Waits for the worker thread's message and returns the text it shows. */
	static String awaitResult(TextView text) throws InterruptedException {
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds, while the loading text is
		// still shown. If it times out, it returns that text, so the caller's assertion fails and
		// shows it.
		for (int i = 0; i < 200 && text.getText().toString().equals("Loading please wait..."); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text.getText().toString();
	}

	@Test
	public void submitServerShowsTheRankAndKeepsTheName() throws Exception {
		// Ann's 20 is the only higher score in game1, so Bob's 12.5 should come back as place 2.
		MibeZaFacade.submitRank("Ann", 20f);
		ViewGroup layout = show(new SubmitDialog(activity, 12.5f));
		TextView text = (TextView) layout.getChildAt(0);
		EditText name = (EditText) layout.getChildAt(1);
		ViewGroup buttons = (ViewGroup) layout.getChildAt(2);
		assertEquals("your total score is 12.5, \nplease input name.", text.getText().toString());
		assertEquals("local save", ((TextView) buttons.getChildAt(1)).getText().toString());

		name.setText("  ");
		buttons.getChildAt(0).performClick();
		assertEquals("name can't be null.", text.getText().toString());
		// The child count stays 3, so a blank name leaves the same layout in place with only the
		// message changed.
		assertEquals(3, layout.getChildCount());

		name.setText("Bob");
		buttons.getChildAt(0).performClick();
		assertEquals("Your rank is:2", awaitResult(text));

		// The second dialog shows the name from the last successful submit, with no name typed in.
		layout = show(new SubmitDialog(activity, 30f));
		assertEquals("Bob", ((EditText) layout.getChildAt(1)).getText().toString());
	}

	@Test
	public void localSaveStoresTheScoreAndBackClosesDialogAndActivity() throws Exception {
		SubmitDialog dialog = new SubmitDialog(activity, 12.5f);
		ViewGroup layout = show(dialog);
		TextView text = (TextView) layout.getChildAt(0);
		((ViewGroup) layout.getChildAt(2)).getChildAt(1).performClick();
		// Clicking the second button saves locally. Afterwards a fresh helper should read exactly
		// the one score, 12.5.
		assertEquals("save success", awaitResult(text));
		DBHelper helper = new DBHelper(activity);
		assertEquals("12.5", DBHelperTest.scores(helper));
		helper.close();

		// Back is sent as a key down only; the test expects it to dismiss the dialog and mark the
		// activity as finishing.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}
}
