/*
 * Lets the user pick one of three map apps and opens it with driving directions to a point.
 * selectMapDialogFragment shows the names, and the tapped index goes to openMap. openMap checks
 * that the matching app is installed, then builds that app's own URI scheme for the target and
 * sends an ACTION_VIEW intent to that package only. NAMES and PACKAGES are parallel arrays, read
 * by the same index.
 */
package chinaqsapp.hzy.app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/** Lets the driver pick an installed map app and hands it the navigation target. */
public final class MapSelectUtil {
    /**
     * The dialog's `which` indexes this array and PACKAGES alike, so entry i here must name the
     * app whose package is PACKAGES[i].
     */
    private static final String[] NAMES = {"高德地图", "百度地图", "腾讯地图"};
    private static final String[] PACKAGES = {"com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map"};

    private MapSelectUtil() {
    }

    /** Shows the list of map apps; the picked one navigates to (lat, lon) named name. */
    public static void selectMapDialogFragment(final FragmentActivity activity, final double lat, final double lon,
                                               final String name) {
        new AlertDialog.Builder(activity)
                .setTitle("选择地图")
                .setItems(NAMES, (dialog, which) -> openMap(activity, which, lat, lon, name == null ? "" : name))
                .show();
    }

    private static void openMap(FragmentActivity activity, int which, double lat, double lon, String name) {
        try {
            // The package lookup only tests whether the app is installed; its result is not used.
            activity.getPackageManager().getPackageInfo(PACKAGES[which], 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "未安装" + NAMES[which], Toast.LENGTH_SHORT).show();
            return;
        }
        String label = Uri.encode(name);
        String uri;
        if (which == 0) {
            uri = "androidamap://navi?sourceApplication=" + Uri.encode(activity.getPackageName())
                    + "&poiname=" + label + "&lat=" + lat + "&lon=" + lon + "&dev=0&style=2";
        } else if (which == 1) {
            // The whole destination string, with the raw name inside it, is encoded here in one
            // step, so it uses name and not the already encoded label, which would be encoded
            // twice.
            uri = "baidumap://map/direction?destination=" + Uri.encode("latlng:" + lat + "," + lon + "|name:" + name)
                    + "&coord_type=gcj02&mode=driving";
        } else {
            uri = "qqmap://map/routeplan?type=drive&to=" + label + "&tocoord=" + lat + "," + lon
                    + "&referer=" + Uri.encode(activity.getPackageName());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package keeps another app that handles the same scheme from taking the
        // intent.
        intent.setPackage(PACKAGES[which]);
        activity.startActivity(intent);
    }
}
