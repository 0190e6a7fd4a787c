/*
 * Sets up the toolbar and adds ProductDetailsFragment to product_container on a first creation
 * only. On a recreation, savedInstanceState is non-null and the fragment manager restores the
 * existing fragment, so no second copy is added.
 */
package com.fenmetia.lifelong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/** Hosts ProductDetailsFragment for the product named by the extra "product_id". */
public class ProductDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.product_container, new ProductDetailsFragment())
                    .commit();
        }
    }
}
