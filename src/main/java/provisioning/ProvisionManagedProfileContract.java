/*
 * Activity-result contract that starts managed-profile provisioning with the intent from
 * ProvisioningUtil and reports whether it succeeded.
 */
package provisioning;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class ProvisionManagedProfileContract extends ActivityResultContract<Void, Boolean> {
    @Override
    public Intent createIntent(Context context, Void input) {
        return buildIntent(context, (Void) input);
    }

    public Intent buildIntent(Context context, Void input) {
        return ProvisioningUtil.createProvisioningIntent(context);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; cancellation or any other code gives false.
        return Boolean.valueOf(resultCode == -1);
    }
}
