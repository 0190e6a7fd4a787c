/*
 * Draws chat rows that show a sender name, a message and a thumbnail loaded with Picasso, from
 * three parallel lists. The sender list is the ArrayAdapter's backing list, so its size sets the
 * row count, and the image and message lists must be at least as long. ChatBox fills it with
 * sample rows. As in CasesAdapter, getFilter returns a case-insensitive substring filter that
 * scans originalData and stores the matches in filteredData.
 */
package com.fenmetia.lifelong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<String> implements Filterable{
    private final Activity context;
    private final ArrayList<String> image;
    private final ArrayList<String> message;
    private final ArrayList<String> sender;
    private LayoutInflater mInflater;

    // The Data to represent in the ListView
    private List<String> originalData = null;
    private List<String> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();


    /**
     * The parameters come in the order sender, image, message, which differs from the field order,
     * so callers must pass the lists in exactly this order.
     */
    public ChatAdapter(Activity context, ArrayList<String> sender, ArrayList<String> image, ArrayList<String> message) {
        // chat_item is passed to the superclass but only matters to ArrayAdapter's default
        // getView; the override below inflates the layout itself.
        super(context, R.layout.chat_item, sender);
        this.context = context;
        this.sender = sender;
        this.image = image;
        this.message = message;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView  = inflater.inflate(R.layout.chat_item, null,true);

        TextView txtSender = (TextView) rowView.findViewById(R.id.message_sender);
        ImageView img_thumbnail = (ImageView) rowView.findViewById(R.id.img_thumbnail);
        TextView txtMessage = (TextView) rowView.findViewById(R.id.message_body);

        txtSender.setText(sender.get(position));
        txtMessage.setText(message.get(position));

        try {
            // Each image entry is URL-decoded as UTF-8 before loading, so "a%20b.jpg" becomes "a
            // b.jpg" and any '+' becomes a space. fit() and centerCrop() scale the picture to fill
            // the ImageView, and the market_stand drawable shows while the image loads and if the
            // load fails.
            Picasso.with(context).load(URLDecoder.decode(image.get(position), "UTF-8")).fit().centerCrop()
                    .placeholder(R.drawable.market_stand)
                    .error(R.drawable.market_stand)
                    .into(img_thumbnail);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this catch is not reached in
            // practice and the row is still returned.
            e.printStackTrace();
        }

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

            // Same matching as in CasesAdapter: order is kept, and an entry stays when its
            // lowercase form contains the lowercased constraint.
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
