/*
 * Shows one row per case with its date and description, taken from two parallel lists that
 * CaseList supplies. The date list is the ArrayAdapter's backing list, so its size sets the row
 * count, and the description list must be at least as long. getFilter returns a case-insensitive
 * substring filter that scans originalData and keeps the matches in filteredData.
 */
package com.fenmetia.lifelong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CasesAdapter extends ArrayAdapter<String> implements Filterable{
    private final Activity context;
    private final ArrayList<String> case_description;
    private final ArrayList<String> date;
    private LayoutInflater mInflater;

    // The Data to represent in the ListView
    private List<String> originalData = null;
    private List<String> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();


    public CasesAdapter(Activity context, ArrayList<String> date, ArrayList<String> case_description) {
        // The mylist layout given to the superclass is used only by ArrayAdapter's default
        // getView, which is overridden below to inflate case_list_item instead.
        super(context, R.layout.mylist, date);
        this.context = context;
        this.date = date;
        this.case_description = case_description;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView  = inflater.inflate(R.layout.case_list_item, null,true);

        TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
        TextView txtCaseDescription = (TextView) rowView.findViewById(R.id.txtCaseDescription);

        // Both lists are read at the same position, so a date and a description at one index
        // belong to one case.
        txtDate.setText(date.get(position));
        txtCaseDescription.setText(case_description.get(position));
        return rowView;
    }


    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // NOTE: this function is *always* called from a background thread,
            // and
            // *not* on the UI thread.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<String> list = originalData;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);

            String filterableString;

            // Keeps, in their original order, the entries whose lowercase form contains the
            // lowercased constraint; for example, the constraint "Fev" keeps "Fever since Monday"
            // and drops "Cough".
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread once filtering is done; it stores the matches and tells
            // attached views to redraw.
            filteredData = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
