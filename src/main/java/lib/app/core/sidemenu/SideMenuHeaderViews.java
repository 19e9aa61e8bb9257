package lib.app.core.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of the side menu header
 */
public class SideMenuHeaderViews {

    public View container;
    public TextView text;
    public ImageView image;
}
