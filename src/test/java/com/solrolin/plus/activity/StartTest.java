/*
 * Checks that on a fresh install the main screen finishes at once and hands over to the login
 * screen, which shows the consent dialog with its agree button visible.
 */
package com.solrolin.plus.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallReachesSignInWithConsentDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(consent.findViewById(R.id.tk_service_agree).isShown());
    }
}
