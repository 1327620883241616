/*
 * Opens Plans from the main screen with the built-in Default Plan of 19 steps and checks what this
 * build allows: changing a step's category, resetting, deleting a plan when another one exists,
 * renaming, and choosing the selected tab. Editing durations, deleting or adding steps and opening
 * the second tab lead to Upgrade instead. Views are found by tag and by child position within a
 * step row, so changing the row layout breaks these tests first.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabWidget;

import java.util.List;

import org.junit.Test;

public class PlansTest extends AppTest {

	/**
	 * Read fresh on every call, because deleting and renaming change which rows carry this title.
	 */
	List<Integer> steps() {
		return base.getAllPlansIdsFromTitle("Default Plan");
	}

	/** The row of a step: the step's label, category, duration and delete button. */
	LinearLayout row(Plans p, int step) {
		// The tag is "number" plus the step's id. Child 1 of the row is the category spinner,
		// child 2 the duration button and child 4 the delete button.
		return (LinearLayout) p.findViewById(R.id.lMainLay).findViewWithTag("number" + step).getParent();
	}

	@Test
	public void plansListsStepsAndLocksTheFullVersionsEditing() {
		base.updateStepCompleted(steps().get(0));
		Plans p = click(launch(), R.id.bPlans, Plans.class);
		TabWidget tabs = p.plan_tabs.getTabWidget();
		assertEquals(2, tabs.getTabCount());
		assertEquals("Default Plan", p.plan_tabs.getCurrentTabTag());

		LinearLayout first = row(p, steps().get(0));
		assertEquals("Step 1: ", texts(first).get(0));
		// A completed step's duration button cannot be clicked; an open step's can.
		assertFalse(first.getChildAt(2).isClickable());
		LinearLayout second = row(p, steps().get(1));
		assertEquals("3 min", ((Button) second.getChildAt(2)).getText().toString());
		assertTrue(second.getChildAt(2).isClickable());

		((Spinner) second.getChildAt(1)).setSelection(2);
		// The spinner's listener writes the new category straight to the database; position 2 is
		// Sleep Mode.
		idle(0);
		assertEquals("Sleep Mode", base.getCategory(steps().get(1)));

		second.getChildAt(2).performClick();
		assertOpensUpgrade(p);
		second.getChildAt(4).performClick();
		assertOpensUpgrade(p);
		assertEquals(19, steps().size());
		bottomButton(p, "Add step").performClick();
		assertOpensUpgrade(p);
		// Tapping the second tab opens Upgrade, and the selected plan stays Default Plan.
		p.plan_tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertOpensUpgrade(p);
		assertEquals("Default Plan", prefs().getString("which_plan_selected", "Default Plan"));
	}

	@Test
	public void resetClearsThePlansSteps() {
		base.updateStepCompleted(steps().get(0));
		Plans p = click(launch(), R.id.bPlans, Plans.class);
		// Reset asks first. Yes clears completion, then Plans finishes and starts itself again to
		// redraw.
		bottomButton(p, "reset").performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(base.getStepCompleted(steps().get(0)) == 1);
		assertTrue(p.isFinishing());
		assertEquals(Plans.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLastPlanIsNotDeletedAnotherIs() {
		Plans p = click(launch(), R.id.bPlans, Plans.class);
		bottomButton(p, "delete plan").performClick();
		// With only one plan, deleting is refused and no step is removed.
		assertTrue(alertMessage().startsWith("You must have at least one Plan."));
		assertEquals(19, steps().size());

		// A single row with a new title is enough to make a second plan, Evening, exist.
		base.createEntry("Meditation", "Evening", 0, null, null, null, 300, null, null);
		p = click(launch(), R.id.bPlans, Plans.class);
		bottomButton(p, "delete plan").performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, steps().size());
		assertEquals("Evening", prefs().getString("which_plan_selected", null));
	}

	@Test
	public void longPressRenamesAPlanButRefusesTakenOrBlankNames() {
		base.createEntry("Meditation", "Evening", 0, null, null, null, 300, null, null);
		Plans p = click(launch(), R.id.bPlans, Plans.class);
		assertEquals("Plan with the same name already extists.", rename(p, "Evening"));
		assertEquals("Name of plan should have at least one character and can not start with white space.", rename(p, ""));
		assertEquals("Name of plan should have at least one character and can not start with white space.", rename(p, " Dawn"));
		assertEquals(19, steps().size());
		// An accepted name moves all 19 step rows to the new title and updates
		// which_plan_selected.
		rename(p, "Morning");
		assertEquals(19, base.getAllPlansIdsFromTitle("Morning").size());
		assertEquals("Morning", prefs().getString("which_plan_selected", null));
	}

	@Test
	public void theChosenTabIsTheSelectedPlanOnTheMainScreen() {
		base.createEntry("Affirmation", "Evening", 0, null, null, null, 300, null, null);
		Meditate m = launch();
		m.findViewById(R.id.bPlans).performClick();
		Intent plans = shadowOf(m).getNextStartedActivity();
		Plans p = build(Plans.class, plans);
		// Tabs are tagged with plan titles, and choosing one saves it as the selected plan at
		// once.
		p.plan_tabs.setCurrentTabByTag("Evening");
		assertEquals("Evening", prefs().getString("which_plan_selected", null));
		p.finish();
		// Delivering the result makes Meditate read the selected plan again for its plan button.
		shadowOf(m).receiveResult(plans, android.app.Activity.RESULT_CANCELED, null);
		assertEquals("Evening", text(m, R.id.bPlanMode));

		m.findViewById(R.id.bPlanMode).performClick();
		assertEquals("Step 1: Affirmation, 5 min", text(m, R.id.tvStepView));
	}

	/** Long-presses the first tab and types the name; returns the refusal shown, if any. */
	String rename(Plans p, String name) {
		p.plan_tabs.getTabWidget().getChildTabViewAt(0).performLongClick();
		AlertDialog editor = alert();
		find(editor.getWindow().getDecorView(), EditText.class).setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
		// If the name is accepted, the editor is still the latest alert; a refusal opens a new
		// alert, and its message is returned.
		return alert() == editor ? null : alertMessage();
	}

	Button bottomButton(Plans p, String label) {
		// Only the touchable views of the current tab's content are searched, and a label must
		// match exactly, case included.
		for (View v : p.plan_tabs.getCurrentView().getTouchables()) {
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
		}
		// Throwing AssertionError fails the test with the missing label named.
		throw new AssertionError("no button " + label);
	}
}
