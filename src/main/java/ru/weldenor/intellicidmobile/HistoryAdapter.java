/*
 * Binds search-history entries to list rows, showing brand and region together in one cell and the
 * date in a second cell.
 */
package ru.weldenor.intellicidmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends SimpleAdapter {

    Context context;

    List items;

    int layoutId;

    String[] keys;

    int[] ids;

    /**
     * keys and ids are passed to SimpleAdapter as well, but getView does its own binding and never
     * uses them.
     */
    public HistoryAdapter(Context context, List items, int layoutId, String[] keys, int[] ids) {
        super(context, items, layoutId, keys, ids);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.keys = keys;
        this.ids = ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so each call inflates a new row.
        View row = inflater.inflate(layoutId, parent, false);
        TextView nameCell = row.findViewById(R.id.NAME_CELL);
        TextView dateTimeCell = row.findViewById(R.id.TIME_CELL);

        // Each item must be a HashMap holding String values for "brand" and "region" and a
        // CharSequence for "dateTime". A missing brand or region prints as "null" in the name
        // cell.
        HashMap historyItem = (HashMap) items.get(position);

        String brand = (String) historyItem.get("brand");
        String region = (String) historyItem.get("region");
        CharSequence date = (CharSequence) historyItem.get("dateTime");

        nameCell.setText(brand + ", " + region);
        dateTimeCell.setText(date);

        return row;
    }

}
