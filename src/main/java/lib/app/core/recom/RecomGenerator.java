package lib.app.core.recom;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.rennenia.applib.a4u.A4UParser;
import com.rennenia.applib.a4u.A4UUtils;

import java.util.ArrayList;

import app.config.ShareUtils;

/**
 * Makes the apps-for-you list on the device: the apps the A4U records recommend for this app, without the installed
 * ones
 */
public class RecomGenerator {

    /** APPSFORYOUMETHOD of a list made on the device */
    public static final int METHOD_RECOM = 10;

    private Context context;

    public RecomGenerator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Writes APPSFORYOULIST and APPSFORYOUMETHOD; does nothing without A4U records
     */
    public void generate() {
        int sourceId = A4UParser.getSourceId(context);
        String lang = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        int[] ids = A4UUtils.getDefaultAppIds(context, sourceId, lang);
        if (ids == null) {
            return;
        }
        ArrayList<String> packages = A4UUtils.getPackageNames(context, ids);
        for (ApplicationInfo info : ShareUtils.getInstalledApplications(context, 0)) {
            packages.remove(info.packageName);
        }
        StringBuilder list = new StringBuilder();
        for (String pkg : packages) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(A4UUtils.getAppId(context, pkg));
        }
        ShareUtils.getPrefs(context).edit()
                .putString("APPSFORYOULIST", list.toString())
                .putInt("APPSFORYOUMETHOD", METHOD_RECOM)
                .commit();
    }
}
