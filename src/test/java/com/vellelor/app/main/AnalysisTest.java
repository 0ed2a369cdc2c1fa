/*
 * Robolectric tests for the personal analysis screen. Launch writes answers straight into the
 * response table, and the screen is reached through the main menu. The tests check the report
 * text, the mail that carries it, and the prompt shown when no answers exist. After setup, the
 * main looper is advanced 200 ms so the screen's posted work has run before any label is read.
 */
package com.vellelor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	/**
	 * Submenu position 1 leads to the analysis screen once answers are stored.
	 */
	private static AnalysisPersonal open(MainActivity main) {
		Intent started = Launch.choose(main, 1);
		AnalysisPersonal analysis = Robolectric.buildActivity(AnalysisPersonal.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return analysis;
	}

	@Test
	public void reportAndNarrativeSentByMail() {
		MainActivity main = Launch.start();
		// Statements 501–510 get Likely 7 and 511–600 get Likely 2, all with Good 5, which gives
		// the mixed profile the narrative checks expect.
		Launch.answer(main, 501, 510, 5, 7);
		Launch.answer(main, 511, 600, 5, 2);
		AnalysisPersonal analysis = open(main);
		String text = ((TextView) analysis.findViewById(R.id.lbStatement)).getText().toString();
		assertTrue(text.startsWith("Big 5 Personality Factor: Score (Avg)\nAgreeableness: 27.8 (42.0)\n"));
		assertTrue(text.contains("\n\nYou are kind.  At work, you are organised.  You are talkative."));
		assertTrue(text.contains("Some people might consider you to be aloof, argumentative,"));

		analysis.findViewById(R.id.btSendEmail).performClick();
		// The send button starts a chooser, so the real mail intent is taken from its
		// EXTRA_INTENT.
		Intent mail = shadowOf(analysis).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(text, mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("email@provider.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void reportScoresEachFactorFromItsAnswers() {
		MainActivity main = Launch.start();
		// Likely cycles 8, 1, 4, 5, 3 over the factors in turn E, A, O, C, N. Each expected score
		// is Likely/9*100, so E's 8 gives 88.9 and A's 1 gives 11.1.
		Launch.answer(main, 501, 600, 5, 8, 1, 4, 5, 3);
		String report = open(main).buildReport();
		assertEquals("Big 5 Personality Factor: Score (Avg)\n"
				+ "Agreeableness: 11.1 (42.0)\n"
				+ "Conscientiousness: 55.6 (49.0)\n"
				+ "Extraversion: 88.9 (54.0)\n"
				+ "Neuroticism: 33.3 (48.0)\n"
				+ "Openness: 44.4 (57.0)\n", report);
	}

	@Test
	public void withoutAnswersAsksForSelfExamFirst() {
		Launch.start();
		// The screen is built directly, without a menu intent, and no answers are stored, so only
		// the prompt appears.
		AnalysisPersonal analysis = Robolectric.buildActivity(AnalysisPersonal.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Please complete the Self Analysis module first",
				((TextView) analysis.findViewById(R.id.lbStatement)).getText().toString());
	}
}
