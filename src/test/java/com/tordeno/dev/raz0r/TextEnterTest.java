/*
 * Robolectric tests of the text-entry screen that the engine opens through LaunchTextBoxPopup. The
 * launch intent is taken back from RazorNativeActivity and used to start TextEnter, and the
 * screen's text views are then read in layout order. One test types text, clicks Done and checks
 * that the text reaches the engine's calls() log after the screen stops. The other checks the
 * password and number modes, the length cap, the fallback title and whether Done is centred.
 */
package com.tordeno.dev.raz0r;

import static com.tordeno.dev.engine.ShadowRazorNativeActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextEnterTest {

    // The text views of the screen, in layout order: title, text box, Done
    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            // Visits children depth-first in index order, which yields the title, text box and
            // Done order the tests index by. Button and EditText count because both are TextViews.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static Intent popup(String start, String title, int isPassword, int isNumber, int maxLength) {
        RazorNativeActivity game = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        // The popup only starts an activity, so the started intent is taken back and handed to
        // TextEnter by the caller.
        game.LaunchTextBoxPopup(start, title, "Your name", isPassword, 0, isNumber, maxLength);
        return shadowOf(game).getNextStartedActivity();
    }

    private static List<TextView> show(Intent intent) {
        TextEnter screen = Robolectric.buildActivity(TextEnter.class, intent).setup().get();
        return texts(screen.findViewById(android.R.id.content), new ArrayList<>());
    }

    @Test
    public void typedTextReachesTheEngine() {
        Intent intent = popup("Bob", "Player name", 0, 0, 20);
        assertEquals(TextEnter.class.getName(), intent.getComponent().getClassName());
        ActivityController<TextEnter> controller = Robolectric.buildActivity(TextEnter.class, intent).setup();
        List<TextView> views = texts(controller.get().findViewById(android.R.id.content), new ArrayList<>());
        TextView edit = views.get(1);
        assertEquals("Player name", views.get(0).getText().toString());
        assertEquals("Bob", edit.getText().toString());
        // The cursor starts at the end of the start text, here after the 3 letters of "Bob".
        assertEquals(3, edit.getSelectionStart());
        assertEquals("Your name", edit.getHint().toString());

        edit.setText("Bobby");
        views.get(2).performClick();
        assertTrue(controller.get().isFinishing());
        // The assertion runs only after pause and stop, so the typed text is in the log by the
        // time the screen has stopped.
        controller.pause().stop();
        assertTrue(calls().contains("onTordenoEditTextResult(Bobby)"));
    }

    @Test
    public void inputModesLimitsTitleAndLayout() {
        List<TextView> password = show(popup("abcdefgh", "T", 1, 0, 4));
        // A maxLength of 4 cuts "abcdefgh" to "abcd", and the one-letter title "T" is shown as
        // "Text input".
        assertEquals("abcd", password.get(1).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.get(1).getInputType());
        assertEquals("Text input", password.get(0).getText().toString());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) password.get(2).getLayoutParams())
                .getRule(RelativeLayout.CENTER_HORIZONTAL));

        // With a logo resource in the intent, the Done button is no longer centred horizontally.
        Intent number = popup("12", "Count", 0, 1, 4).putExtra(TextEnter.EXTRA_RES_GAME_LOGO, android.R.drawable.ic_dialog_info);
        List<TextView> withLogo = show(number);
        assertEquals(InputType.TYPE_CLASS_NUMBER, withLogo.get(1).getInputType());
        Button done = (Button) withLogo.get(2);
        assertEquals(0, ((RelativeLayout.LayoutParams) done.getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
    }
}
