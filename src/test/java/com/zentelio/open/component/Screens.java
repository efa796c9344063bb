/*
 * Every view lookup goes through on, which searches the ViewFlipper's current page before the
 * whole root. Every tap or code request is followed by a short idle, so the click can start its
 * work before the next step. dialog polls until a fragment's dialog is actually showing, settle
 * gives requests about two seconds, and toast reads Robolectric's latest toast.
 */
package com.zentelio.open.component;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentelio.backend.AccountRoutes;
import com.zentelio.example.GameSession;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

import org.robolectric.shadows.ShadowToast;

/**
 * Drives the SDK's dialogs as a person would: finds a shown dialog by its tag, types into its fields and taps its
 * views by id, letting the main looper and the backend run in between.
 */
public final class Screens {
    private Screens() {
    }

    /** The last phone code the backend sent to a phone (it prints it to its log). */
    public static String code(String phone) {
        String code = AccountRoutes.lastCode(phone);
        assertNotNull("no code sent to " + phone, code);
        return code;
    }

    /** The dialog shown under tag in fm (waiting for it up to 5 s). */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(FragmentManager fm, String tag) {
        for (int i = 0; i < 500; i++) {
            Fragment f = fm.findFragmentByTag(tag);
            // A fragment can be found by its tag before its Dialog exists or is showing, so both
            // are checked.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (T) f;
            }
            GameSession.idle(10);
        }
        // Reached after 500 passes of idle(10), about five seconds.
        throw new AssertionError("no dialog shown under " + tag);
    }

    public static View view(DialogFragment dialog) {
        assertNotNull(dialog.getView());
        return dialog.getView();
    }

    /** The flipper page now shown. */
    public static int page(View root) {
        return ((android.widget.ViewFlipper) root.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    /** The shown page's view with that id (pages of a flipper may repeat ids). */
    public static View on(View root, int id) {
        android.widget.ViewFlipper flipper = root.findViewById(R.id.viewFlipper);
        View found = flipper == null ? null : flipper.getCurrentView().findViewById(id);
        // With no flipper, or no match on the shown page, the lookup falls back to the whole root.
        return found != null ? found : root.findViewById(id);
    }

    /**
     * Fails with ClassCastException unless the view found is a ClearEditText.
     */
    public static void type(View root, int id, String text) {
        ((ClearEditText) on(root, id)).setText(text);
    }

    public static void tap(View root, int id) {
        on(root, id).performClick();
        GameSession.idle(50);
    }

    /** Taps the "send code" of a code field. */
    public static void sendCode(View root, int id) {
        on(root, id).findViewById(R.id.tvSendCode).performClick();
        GameSession.idle(50);
    }

    /** Lets the requests, the toast delay and the page change run. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            // Twenty passes of idle(100), about two seconds in all.
            GameSession.idle(100);
        }
    }

    public static String toast() {
        // Returns the text of the most recent toast, even if no toast has been shown since the
        // last check.
        return ShadowToast.getTextOfLatestToast();
    }
}
