package com.zenlenor.sadar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenor.lip.components.DetailComponent;
import com.zenlenor.lip.entities.Detail;
import com.zenlenor.lip.entities.Product;
import com.zenlenor.lip.managers.ConnectionsDBCorven;
import com.google.gson.Gson;

/**
 * Shows one product: the selected_product extra (a Product as JSON) with its code, description
 * and line, or the selected_brand extra in place of the line when given, then one DetailComponent
 * for each of its details.
 */
public class ProductDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Product product = new Gson().fromJson(getIntent().getStringExtra("selected_product"), Product.class);
        String brand = getIntent().getStringExtra("selected_brand");

        ((TextView) findViewById(R.id.tvCode)).setText(product.code);
        ((TextView) findViewById(R.id.tvDetail)).setText(product.description);
        ((TextView) findViewById(R.id.tvLine)).setText(brand != null ? brand : product.line);

        LinearLayout containerDetails = (LinearLayout) findViewById(R.id.containerDetails);
        for (Detail detail : ConnectionsDBCorven.getInstace(this).getProductDetails(product.code)) {
            containerDetails.addView(new DetailComponent(this, detail));
        }
    }
}
