/*
 * Drives the Completed screen, which receives its history row as an int extra named id. One test
 * follows a real three-minute single session into it and checks the note, share, rate and OK
 * buttons. The other test builds the screen straight from intents on seeded plan rows, to check
 * the step messages.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class CompletedTest extends AppTest {

	@Test
	public void completedSavesTheNoteSharesAndCloses() {
		Meditate m = launch();
		Completed done = build(Completed.class, finishSession(m, 180));
		// A default of 0 means the extra was missing; otherwise this is the row that Meditate
		// wrote.
		int id = done.getIntent().getIntExtra("id", 0);
		assertEquals("Congratulation! You've just completed 3 minutes of meditation!\n"
				+ "You can now write a note about how you feel.", text(done, R.id.tvCompletedMessage));

		((EditText) done.findViewById(R.id.etCompletedNote)).setText("Calm and warm");
		// No save button is pressed, so the note must be stored as the text changes.
		assertEquals("Calm and warm", base.getNote(id));

		done.findViewById(R.id.bShare).performClick();
		// Share goes through a chooser, so the actual send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Just meditated 3 minutes!"));

		done.findViewById(R.id.bRate).performClick();
		Intent rate = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertTrue(rate.getData().toString().startsWith("http"));

		// OK only finishes the screen; the test does not deliver a result back to Meditate.
		done.findViewById(R.id.bOK).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void planStepMessagesTellTheStepAndTheLastStep() {
		prefs().edit().putInt("which_mode", 1).commit();
		// A step 2 entry of 60 seconds appears in the message as one minute.
		long step = base.createHistoryEntry("Meditation", "Default Plan", 2, 1, null, null, null, 60, null, null);
		assertEquals("Congratulation! You've just completed step 2 with 1 minute of meditation!\n"
				+ "Write down your thoughts about it.", completedMessage(step));

		// Marks every step of the plan completed, so the entry for step 19 is treated as the last
		// step.
		for (int id : base.getAllPlansIdsFromTitle("Default Plan")) {
			base.updateStepCompleted(id);
		}
		long last = base.createHistoryEntry("Meditation", "Default Plan", 19, 1, null, null, null, 3600, null, null);
		assertEquals("Congratulation! You've just completed step 19 with 60 minutes of meditation!\n"
				+ "That was also last step of your meditation plan!\n"
				+ "You've meditated 360 minutes thorough the whole steps!Please leave a note", completedMessage(last));
	}

	private String completedMessage(long id) {
		// The id is cast to int because Completed reads an int extra, just as Meditate sends it.
		return text(build(Completed.class, new Intent(context, Completed.class).putExtra("id", (int) id)),
				R.id.tvCompletedMessage);
	}
}
