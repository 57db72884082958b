// Stand-in for EasyPermissions (pub.devrel.easypermissions): a dialog that sends the user to this app's settings screen to grant denied permissions.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity mActivity;

    private AppSettingsDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        // Title and message are fixed in this stub; the library's Builder lets the caller set both
        // and falls back to its own strings.
        new AlertDialog.Builder(mActivity).setTitle("需要权限").setMessage("所需权限已被拒绝，请在应用设置中开启。")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActivity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null)),
                        DEFAULT_SETTINGS_REQ_CODE))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity);
        }
    }
}
