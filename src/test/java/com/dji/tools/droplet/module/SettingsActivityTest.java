/*
 * Robolectric checks of the preference screen. A fresh SettingsActivity is built before each test.
 * click finds a preference by key in the list adapter, clicks its row by position the way a tap
 * would, and then runs pending main-looper work.
 */
package com.dji.tools.droplet.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the preference's row in the screen's list. */
    private void click(String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row whose key matches is clicked; an unknown key clicks nothing, and the test
            // then fails on its own asserts.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // No view is passed; the click is routed by position and id, both i.
                activity.getListView().performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedTestLengthBecomesItsSummary() {
        EditTextPreference length = (EditTextPreference) activity.findPreference(SettingsActivity.KEY_TEST_LENGTH);
        click(SettingsActivity.KEY_TEST_LENGTH);
        // Clicking the row opened the edit dialog; setting the text and pressing OK commits the
        // value as if it had been typed.
        length.getEditText().setText("25");
        ((AlertDialog) length.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog closes, the summary must show the new value.
        assertEquals("25", length.getSummary().toString());
    }

    @Test
    public void debugEntryOpensDebugActivityOnceDebugIsTicked() {
        click(SettingsActivity.KEY_DEBUG_SCREEN);
        // While debug is not ticked, the debug entry starts nothing. Clicking KEY_START_DEBUG
        // ticks it, and after that the same entry opens DebugActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(SettingsActivity.KEY_START_DEBUG);
        click(SettingsActivity.KEY_DEBUG_SCREEN);
        assertEquals(DebugActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
