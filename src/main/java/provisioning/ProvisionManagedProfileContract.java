package provisioning;

import android.content.Context;
import android.content.Intent;

public class ProvisionManagedProfileContract extends d.a_2 {
    @Override
    public Intent a(Context context, Object input) {
        return buildIntent(context, (Void) input);
    }

    public Intent buildIntent(Context context, Void input) {
        return ProvisioningUtil.createProvisioningIntent(context);
    }

    @Override
    public Boolean c(int resultCode, Intent intent) {
        // Only resultCode -1, which is Activity.RESULT_OK, yields true. The input to buildIntent
        // is ignored.
        return Boolean.valueOf(resultCode == -1);
    }
}
