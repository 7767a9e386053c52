package com.welririo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.model.ServiceLocator;
import settings.AgentSettings;
import testing.Screens;
import testing.TestDevice;

/** The privacy policy and data collection screens: consent on first use, view only afterwards. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ConsentScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestDevice.start();
    }

    private Activity open(Class<? extends Activity> screen) {
        return Screens.open(new Intent(app, screen)).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyPolicyIsAgreedOnceThenOnlyShown() {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        Activity request = open(PrivacyPolicyActivity.class);
        TextView policy = request.findViewById(R.id.privacy_policy_content);
        assertEquals(app.getText(R.string.privacy_policy_content_request).toString(), policy.getText().toString());
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        Button agree = request.findViewById(R.id.btn_ok);
        assertEquals(app.getString(R.string.btn_continue), agree.getText().toString());
        assertFalse(agree.isEnabled());
        ((CheckBox) request.findViewById(R.id.checkbox_data_collection_consent)).setChecked(true);
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertTrue(request.isFinishing());
        assertTrue(settings.isPrivacyPolicyConsented());
        assertFalse(settings.isDataCollectionConsented());

        Activity view = open(PrivacyPolicyActivity.class);
        assertEquals(app.getText(R.string.privacy_policy_content_view).toString(), text(view, R.id.privacy_policy_content));
        assertEquals(View.GONE, view.findViewById(R.id.checkbox_data_collection_consent).getVisibility());
        assertEquals(app.getString(R.string.btn_close), text(view, R.id.btn_ok));
        view.findViewById(R.id.btn_ok).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void dataCollectionIsAgreedOnceThenOnlyShown() {
        AgentSettings settings = ServiceLocator.getAgentSettings();
        Activity request = open(DataCollectionActivity.class);
        assertEquals(app.getString(R.string.data_collection_content_header_request), text(request, R.id.data_collection_content_header));
        Button agree = request.findViewById(R.id.btn_ok);
        assertFalse(agree.isEnabled());
        CheckBox consent = request.findViewById(R.id.checkbox_data_collection_consent);
        consent.setChecked(true);
        consent.setChecked(false);
        assertFalse(agree.isEnabled());
        consent.setChecked(true);
        agree.performClick();
        assertTrue(request.isFinishing());
        assertTrue(settings.isDataCollectionConsented());
        assertFalse(settings.isPrivacyPolicyConsented());

        Activity view = open(DataCollectionActivity.class);
        assertEquals(app.getString(R.string.data_collection_content_header_view), text(view, R.id.data_collection_content_header));
        assertEquals(View.GONE, view.findViewById(R.id.checkbox_data_collection_consent).getVisibility());
        assertEquals(app.getString(R.string.btn_close), text(view, R.id.btn_ok));
    }
}
