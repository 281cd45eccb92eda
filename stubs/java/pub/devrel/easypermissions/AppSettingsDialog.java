// Stand-in for easypermissions' pub.devrel.easypermissions.AppSettingsDialog: the request code the app
// settings screen answers with.
package pub.devrel.easypermissions;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;
}
