package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

import app.data.DeniedAccountRecord;
import app.data.PackageRestrictionRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.model.PackageListMode;
import app.model.PermissionPromptMode;
import app.model.SettingValue;
import app.model.UserRestriction;
import testing.TestDevice;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DatabaseFactoryTest {

    private static RestrictionRecord restriction(String guid, UserRestriction type, SettingValue value) {
        RestrictionRecord record = new RestrictionRecord();
        record.setDeploymentGuid(guid);
        record.setRestrictionType(type);
        record.setRestrictionValue(value);
        return record;
    }

    private static PolicyRecord policy(String guid, PermissionPromptMode mode) {
        PolicyRecord record = new PolicyRecord();
        record.setDeploymentGuid(guid);
        record.setPolicyValue(mode);
        return record;
    }

    @Test
    public void afwRestrictionRecordsAreSavedLoadedReplacedAndDeletedPerDeployment() {
        Application app = TestDevice.start();
        ResourceStore store = DatabaseFactory.createDeviceDatabase(app);
        store.savePolicy(policy("g1", PermissionPromptMode.DENIED));
        store.savePolicy(policy("g1", PermissionPromptMode.GRANTED));
        store.saveRestriction(restriction("g1", UserRestriction.CONFIG_VPN, SettingValue.ALLOW));
        store.saveRestriction(restriction("g1", UserRestriction.CONFIG_VPN, SettingValue.DENY));
        store.saveRestriction(restriction("g2", UserRestriction.CONFIG_VPN, SettingValue.ALLOW));
        DeniedAccountRecord account = new DeniedAccountRecord();
        account.setDeploymentGuid("g1");
        account.setDeniedAccountType("com.google");
        store.saveDeniedAccount(account);
        store.close();

        ResourceStore reopened = DatabaseFactory.createDeviceDatabase(app);
        List<PolicyRecord> policies = reopened.loadPolicies();
        assertEquals(1, policies.size());
        assertEquals(PermissionPromptMode.GRANTED, policies.get(0).getPolicyValue());
        List<RestrictionRecord> restrictions = reopened.loadRestrictions();
        assertEquals(2, restrictions.size());
        RestrictionRecord newest = restrictions.get(0);
        RestrictionRecord first = restrictions.get(1);
        assertEquals("g2", newest.getDeploymentGuid());
        assertEquals("g1", first.getDeploymentGuid());
        assertEquals(UserRestriction.CONFIG_VPN, first.getRestrictionType());
        assertEquals(SettingValue.DENY, first.getRestrictionValue());
        assertEquals("com.google", ((DeniedAccountRecord) reopened.loadDeniedAccounts().get(0)).getDeniedAccountType());
        assertTrue(reopened.hasPolicy("g1"));

        assertTrue(reopened.deleteByGuid("g1"));
        assertFalse(reopened.hasPolicy("g1"));
        assertTrue(reopened.loadPolicies().isEmpty());
        assertTrue(reopened.loadDeniedAccounts().isEmpty());
        assertEquals(1, reopened.loadRestrictions().size());
        assertEquals("g2", ((RestrictionRecord) reopened.loadRestrictions().get(0)).getDeploymentGuid());
        assertFalse(reopened.deleteByGuid("g1"));
        reopened.close();
    }

    @Test
    public void aPackageInTwoDeploymentsListsKeepsTheRowOfEach() {
        Application app = TestDevice.start();
        ProfileStore store = DatabaseFactory.createAppRestrictionDatabase(app);
        PackageRestrictionRecord blacklisted = new PackageRestrictionRecord();
        blacklisted.setDeploymentGuid("g1");
        blacklisted.setPackageName("com.example.notes");
        blacklisted.setRestrictionType(PackageListMode.BLACKLIST);
        store.saveEntry(blacklisted);
        PackageRestrictionRecord whitelisted = new PackageRestrictionRecord();
        whitelisted.setDeploymentGuid("g2");
        whitelisted.setPackageName("com.example.notes");
        whitelisted.setRestrictionType(PackageListMode.WHITELIST);
        store.saveEntry(whitelisted);

        List<PackageRestrictionRecord> first = store.loadByGuid("g1");
        assertEquals(1, first.size());
        assertEquals(PackageListMode.BLACKLIST, first.get(0).getRestrictionType());
        assertEquals(1, store.loadByGuid("g2").size());
        store.close();
    }
}
