/*
 * Builds one list row per product from seven parallel string lists, all read at the row's
 * position. Only the name list is handed to ArrayAdapter, so its size sets the row count, and each
 * of the other six lists must be at least as long or getView throws an index error. Each getView
 * call inflates a row, fills five text views (location and time are joined by a middle dot, as in
 * "Nakuru · 2 days ago"), and starts an asynchronous Picasso load of the photo.
 */
package com.fenmetia.lifelong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A row per product over parallel lists read by the same position: name, price, category,
 * location, photo, time and rating.
 */
public class CustomListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> name;
    private final ArrayList<String> price;
    private final ArrayList<String> category;
    private final ArrayList<String> location;
    private final ArrayList<String> photo;
    private final ArrayList<String> time;
    private final ArrayList<String> rating;

    public CustomListAdapter(Activity context, ArrayList<String> name, ArrayList<String> price, ArrayList<String> category,
                             ArrayList<String> location, ArrayList<String> photo, ArrayList<String> time, ArrayList<String> rating) {
        super(context, R.layout.product_list_item, name);
        this.context = context;
        this.name = name;
        this.price = price;
        this.category = category;
        this.location = location;
        this.photo = photo;
        this.time = time;
        this.rating = rating;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // With a null root the attach flag has no effect, so the returned view is the layout's own
        // root, which is filled below and returned.
        View rowView = inflater.inflate(R.layout.product_list_item, null, true);

        ((TextView) rowView.findViewById(R.id.txtProductName)).setText(name.get(position));
        ((TextView) rowView.findViewById(R.id.txtProductPrice)).setText(price.get(position));
        ((TextView) rowView.findViewById(R.id.txtProductCategory)).setText(category.get(position));
        ((TextView) rowView.findViewById(R.id.txtProductLocation)).setText(location.get(position) + " \u00b7 " + time.get(position));
        ((TextView) rowView.findViewById(R.id.txtProductRating)).setText("Rating: " + rating.get(position));

        // The market_stand drawable shows while the photo loads and stays in place if the load
        // fails; fit() waits for the image view to be measured, and centerCrop then fills it edge
        // to edge.
        Picasso.with(context).load(photo.get(position)).fit().centerCrop()
                .placeholder(R.drawable.market_stand)
                .error(R.drawable.market_stand)
                .into((ImageView) rowView.findViewById(R.id.imgProduct));
        return rowView;
    }
}
