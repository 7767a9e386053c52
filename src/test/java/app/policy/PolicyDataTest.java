package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.message.MissingItemException;
import testing.TestDevice;
import testing.ServerMessages;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PolicyDataTest {

    private static String missingItem(PolicyData policy) {
        try {
            policy.verify();
            return null;
        } catch (MissingItemException ex) {
            return ex.getMessage();
        }
    }

    @Test
    public void verifyRefusesAPolicyWithoutGuidAndChecksIdAndTypeFirst() {
        TestDevice.start();
        PolicyData noGuid = ServerMessages.policy("<DeploymentID>7</DeploymentID><DeploymentType>1</DeploymentType><PolicyType>2000</PolicyType>");
        String message = missingItem(noGuid);
        assertTrue(message, message != null && message.contains("GUID"));

        PolicyData noId = ServerMessages.policy("<DeploymentID>0</DeploymentID><DeploymentType>1</DeploymentType><PolicyType>2000</PolicyType>");
        message = missingItem(noId);
        assertTrue(message, message != null && message.contains("DeploymentID"));

        PolicyData complete = ServerMessages.policy("<DeploymentID>7</DeploymentID><GUID>g-1</GUID><DeploymentType>1</DeploymentType><PolicyType>2000</PolicyType>");
        assertEquals(null, missingItem(complete));
        assertTrue(complete instanceof PasswordPolicy);
    }
}
