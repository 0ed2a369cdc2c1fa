/*
 * Robolectric tests of the question screen. A grid tap stores Good and Likely for the current
 * statement, and the screen moves on after the delayed refresh. The buttons and the static move
 * methods walk positions 0–99, which stand for statements 501–600. openQuestions goes through the
 * profile screen when the menu sends it there first, and tap turns a column and row into pixel
 * coordinates on the grid.
 */
package com.vellelor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	private static ActivityCategory openQuestions(MainActivity main) {
		Intent started = Launch.choose(main, 0);
		// On a fresh install the menu opens the profile first, so the profile is finished to get
		// the questions intent.
		if (started.getComponent().getClassName().endsWith("ActivityDemographic")) {
			started = Launch.finish(main, started);
		}
		return Robolectric.buildActivity(ActivityCategory.class, started).setup().get();
	}

	/** Taps the grid cell of the column (good) and row (likely), both 1 to 8. */
	private static void tap(ActivityCategory questions, int column, int row) {
		SelectGridView grid = questions.grid;
		int cell = questions.app.getTileSize();
		// The test assumes the eight answer cells are centred in a grid ten tiles wide, less 20
		// pixels. With a tile of 40, the offset is (400-20-320)/2 = 30.
		int offset = (cell * 10 - 20 - cell * 8) / 2;
		float x = offset + (column - 1) * cell + cell / 2f;
		// Rows count up from the bottom, so row 8 is the top cell. With tile 40 and offset 30, it
		// is centred at y = 30 + 0 + 20 = 50.
		float y = offset + (8 - row) * cell + cell / 2f;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(ActivityCategory questions, int id) {
		return ((TextView) questions.findViewById(id)).getText().toString();
	}

	@Test
	public void tapStoresAnswerAndMovesOn() {
		MainActivity main = Launch.start();
		ActivityCategory questions = openQuestions(main);
		assertEquals("I am talkative.", text(questions, R.id.lbStatement));
		assertEquals("1/100", text(questions, R.id.lbRecordNo));
		// Two taps on different cells leave one answered statement holding the later cell: Good 2
		// and Likely 7.
		tap(questions, 3, 6);
		tap(questions, 2, 7);
		assertEquals(1, questions.answeredCount);
		// The redraw waits 500 ms after the last tap, so the counter moves to 2/100 only once the
		// looper passes that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("2/100", text(questions, R.id.lbRecordNo));
		assertEquals(1, questions.progressBar.getProgress());
		StatementResponse first = new StatementResponse(questions.app.getDatabase(), 501);
		assertEquals(2, first.getGood());
		assertEquals(7, first.getLikely());
		// A tip dialog follows the first answer. After it is dismissed, moving away and back must
		// not bring up a new one.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		tip.findViewById(R.id.tipokbutton).performClick();
		assertFalse(tip.isShowing());
		questions.findViewById(R.id.btFirst).performClick();
		questions.findViewById(R.id.btNext).performClick();
		assertEquals("2/100", text(questions, R.id.lbRecordNo));
		assertEquals(tip, ShadowDialog.getLatestDialog());
	}

	@Test
	public void lastAnswerSaysQuestionsCompleted() {
		MainActivity main = Launch.start();
		// With 501–599 answered, the screen opens on the only unanswered statement, position 99.
		Launch.answer(main, 501, 599, 4, 4);
		ActivityCategory questions = openQuestions(main);
		assertEquals("100/100", text(questions, R.id.lbRecordNo));
		// Answering the final statement keeps the position at 99 and shows a completion toast
		// instead of moving on.
		tap(questions, 8, 8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Questions completed, use Back key to exit", ShadowToast.getTextOfLatestToast());
		assertEquals(99, questions.position);
	}

	@Test
	public void buttonsMoveThroughStatements() {
		MainActivity main = Launch.start();
		// Positions 0, 1 and 4 are answered, so the screen opens at 2. Seek-next from 3 skips over
		// 4 and lands on 5.
		Launch.answer(main, 501, 502, 4, 4);
		Launch.answer(main, 505, 505, 4, 4);
		ActivityCategory questions = openQuestions(main);
		assertEquals(2, questions.position);
		int[][] clicks = { { R.id.btNext, 3 }, { R.id.btSeeknext, 5 }, { R.id.btLast, 99 }, { R.id.btSeekprev, 98 },
				{ R.id.btPrev, 97 }, { R.id.btFirst, 0 } };
		for (int[] click : clicks) {
			questions.findViewById(click[0]).performClick();
			assertEquals(click[1], questions.position);
		}
	}

	@Test
	public void movesStopAtBothEnds() {
		MainActivity main = Launch.start();
		Launch.answer(main, 501, 503, 4, 4);
		ActivityCategory questions = openQuestions(main);
		// Positions 0–2 are answered, so seeking back from 1 finds nothing and stays put. Plain
		// moves stop at 0 and 99 and do not wrap around.
		questions.position = 1;
		ActivityCategory.seekPreviousUnanswered(questions);
		assertEquals(1, questions.position);
		ActivityCategory.movePrevious(questions);
		ActivityCategory.movePrevious(questions);
		assertEquals(0, questions.position);
		questions.position = 99;
		ActivityCategory.moveNext(questions);
		assertEquals(99, questions.position);
		ActivityCategory.seekNextUnanswered(questions);
		assertEquals(99, questions.position);
	}

	@Test
	public void errorMessageShowsInErrorDialog() {
		ActivityCategory questions = openQuestions(Launch.start());
		// The '!' prefix selects the error dialog, which must carry this screen's window token.
		ActivityCategory.showMessage(questions, "!Bad");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bad", shadowOf(dialog).getMessage().toString());
		assertEquals(questions.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
	}
}
