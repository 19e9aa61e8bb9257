/*
 * Adapts a SparseArray of menu items to a list, where positions index the array in key order and
 * each key serves as the item id. Rows are plain TextViews, built or reused in getView. A click
 * passes the key to the overridable onItemClicked hook, which does nothing by default.
 */
package lib.app.core.sidemenu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists the side menu items, each row reports its item id to {@link #onItemClicked(int)}
 */
public class SideMenuAdapter extends BaseAdapter {

    private final Context context;
    private final SparseArray<SideMenuItem> items;

    public SideMenuAdapter(Context context, SparseArray<SideMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Keys are the caller's item ids, so this returns the id rather than the position.
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other view gets a new row.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SideMenuItem item = getItem(position);
        // The key is captured per row, so the click listener reports the id of the item shown,
        // even after the row is reused.
        final int id = items.keyAt(position);
        // 12 dp converted to pixels for the current density, for example 36 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding);
        // The icon goes on the left; 0 means no drawable on the other sides.
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        row.setText(item.getTitle());
        row.setTypeface(null, item.isHighlight() ? Typeface.BOLD : Typeface.NORMAL);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(id);
            }
        });
        return row;
    }

    /**
     * Called when the item with this id is clicked
     */
    public void onItemClicked(int id) {
    }

    /**
     * Redraws the item with this id
     */
    public void refreshItem(int id) {
        // Redraws the whole list, and only when the id is present.
        if (items.indexOfKey(id) >= 0) {
            notifyDataSetChanged();
        }
    }
}
