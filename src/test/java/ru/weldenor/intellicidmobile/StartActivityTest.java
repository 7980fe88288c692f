/*
 * Robolectric tests for StartActivity's registration flow, whose flipper shows the intro at child
 * 0, the phone step at 1 and the code step at 2. Before each test, the server process is started
 * but no number is confirmed. MainDef, launched as the launcher, must then start StartActivity,
 * and the test builds that activity through a controller it keeps. toCodeStep goes from the intro
 * to the code step, and SMS codes are read back from the server console by number.
 */
package ru.weldenor.intellicidmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.weldenor.intellicidmobile.ServerStandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    MainDef main;
    ActivityController<StartActivity> controller;
    StartActivity start;

    @Before
    public void launch() throws Exception {
        // Only starts the server, with no confirm, so MainDef finds no stored number and
        // redirects.
        ServerStandIn.start();
        main = Robolectric.buildActivity(MainDef.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so that the recreation test can pause, save state and destroy the
        // same instance.
        controller = Robolectric.buildActivity(StartActivity.class, next).setup();
        start = controller.get();
    }

    void type(int id, String text) {
        ((TextView) start.findViewById(id)).setText(text);
    }

    boolean shown(String tag) {
        return start.getFragmentManager().findFragmentByTag(tag) != null;
    }

    void noNetwork() {
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void toCodeStep(String phone) throws InterruptedException {
        start.findViewById(R.id.continueButton).performClick();
        type(R.id.editPhoneText, phone);
        start.findViewById(R.id.acceptButton).performClick();
        // Child 2 appears only after the phone is accepted and the SMS request has finished.
        waitFor(() -> start.flipper.getDisplayedChild() == 2);
    }

    @Test
    public void firstLaunchOpensOneIntroAndPolicyReturnsToIt() {
        // MainDef starts the intro twice on a first launch: the second one leaves one open
        StartActivity second = Robolectric.buildActivity(StartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Setting up the second intro finishes the first, so only one stays open.
        assertTrue(start.isFinishing());
        start = second;
        assertEquals(0, start.flipper.getDisplayedChild());
        start.findViewById(R.id.additionalCondText).performClick();
        Intent policyIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(Policy.class.getName(), policyIntent.getComponent().getClassName());
        Policy policy = Robolectric.buildActivity(Policy.class, policyIntent).setup().get();
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        // Back from a Policy opened here starts StartActivity again.
        assertEquals(StartActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());

        start.findViewById(R.id.continueButton).performClick();
        // Continue moves from the intro to the phone step.
        assertEquals(1, start.flipper.getDisplayedChild());
    }

    @Test
    public void phoneInAnyNotationSendsSmsAndMovesToCode() throws Exception {
        toCodeStep("8 (912) 345-67-89");
        // A number starting with 8 and written with brackets and dashes is stored as 11 digits
        // starting with 7, and the server logs an SMS for it.
        assertEquals("79123456789", start.preferences.getString("number", ""));
        assertNotNull(ServerStandIn.smsCode("79123456789"));
    }

    @Test
    public void wrongDigitCountOrNoNetworkStaysOnPhoneStep() throws InterruptedException {
        start.findViewById(R.id.continueButton).performClick();
        type(R.id.editPhoneText, "912 345-67-89");
        start.findViewById(R.id.acceptButton).performClick();
        // Ten digits give error_dialogOnCreate.
        waitFor(() -> shown("error_dialogOnCreate"));

        noNetwork();
        type(R.id.editPhoneText, "+7 912 345-67-89");
        start.findViewById(R.id.acceptButton).performClick();
        waitFor(() -> shown("error_dialogNetwork"));
        // After both failures the phone step is still shown and no number is stored.
        assertEquals(1, start.flipper.getDisplayedChild());
        assertEquals("", start.preferences.getString("number", ""));
    }

    @Test
    public void rightCodeSavesSettingsAndOpensMainDef() throws Exception {
        toCodeStep("89001234567");
        // Any prefix 8 becomes 7, so the code is looked up under the 7 form.
        type(R.id.acceptSMSeditText, ServerStandIn.smsCode("79001234567"));
        start.findViewById(R.id.acceptSMSButton).performClick();
        waitFor(() -> start.isFinishing());

        SharedPreferences preferences = start.preferences;
        // A right code stores the key, ip, search path and both push settings, then starts MainDef
        // and MessageReceivingService.
        assertFalse(preferences.getString("key", "").isEmpty());
        assertEquals("api.numberinfo.example", preferences.getString("ip", ""));
        assertEquals("/mob/api/v1/number/search/", preferences.getString("search_number", ""));
        assertFalse(preferences.getString("google_project_number", "").isEmpty());
        assertFalse(preferences.getString("create_platform_endpoint", "").isEmpty());
        assertEquals(MainDef.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MessageReceivingService.class.getName(),
                shadowOf(start).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wrongEmptyOrOfflineCodeShowsItsError() throws Exception {
        toCodeStep("89001234568");
        String code = ServerStandIn.smsCode("79001234568");
        // The wrong code is 0000, or 0001 when the real code is 0000, so it never equals the real
        // one.
        type(R.id.acceptSMSeditText, code.equals("0000") ? "0001" : "0000");
        start.findViewById(R.id.acceptSMSButton).performClick();
        waitFor(() -> shown("error_dialogCodeError"));

        type(R.id.acceptSMSeditText, "");
        start.findViewById(R.id.acceptSMSButton).performClick();
        // An empty code gives a different dialog from a wrong one.
        waitFor(() -> shown("error_dialogSimpleError"));

        noNetwork();
        type(R.id.acceptSMSeditText, code);
        start.findViewById(R.id.acceptSMSButton).performClick();
        waitFor(() -> shown("error_dialogNetwork"));
        // Offline, even the right code stores no key and leaves the activity open.
        assertEquals("", start.preferences.getString("key", ""));
        assertFalse(start.isFinishing());
    }

    @Test
    public void stepSurvivesRecreationAndBackIsIgnored() {
        start.findViewById(R.id.continueButton).performClick();
        // Back on the phone step is ignored.
        start.onBackPressed();
        assertFalse(start.isFinishing());
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup(state).get();
        // The restored activity reopens on the step that was saved, not on the intro.
        assertEquals(1, again.flipper.getDisplayedChild());
    }
}
