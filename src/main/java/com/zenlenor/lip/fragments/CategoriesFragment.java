/*
 * Drives a three-level drill-down: a list of brands, then the models of a tapped brand, then that
 * model's lines shown as expandable groups of products, where tapping a product opens
 * ProductDetailActivity. listType records the level and decides what list taps, onBackPressed and
 * filterList do. Each level's data comes straight from the database helper returned by getInstace
 * and is cached in mBrands, mModels or mLines. Going back to models re-renders the cached list
 * without a new query. The chosen brand and model label the header text views, which also act as
 * links back to their levels.
 */
package com.zenlenor.lip.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenor.lip.adapters.AdapterGeneric;
import com.zenlenor.lip.adapters.ExpandableListAdapter;
import com.zenlenor.lip.adapters.Item;
import com.zenlenor.lip.entities.Brand;
import com.zenlenor.lip.entities.Line;
import com.zenlenor.lip.entities.Model;
import com.zenlenor.lip.entities.Product;
import com.zenlenor.lip.items.SimpleItemList;
import com.zenlenor.lip.managers.ConnectionsDBCorven;
import com.zenlenor.lip.utils.Utils;
import com.zenlenor.sadar.MainActivity;
import com.zenlenor.sadar.ProductDetailActivity;
import com.zenlenor.sadar.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoriesFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context mContext;
    private MainActivity mMainActivity;
    private ProgressBar loadingBar;
    private ListView listView;
    private ExpandableListView mExpandableListView;
    private TextView tvSelectedBrand;
    private TextView tvSelectedModel;
    private LinearLayout containerFieldsSelected;
    private List<Brand> mBrands;
    private List<Model> mModels;
    private List<Line> mLines;
    /**
     * Products of each line, keyed by the line's description; loadLinesList and filterList rebuild
     * it and hand it to ExpandableListAdapter.
     */
    private HashMap<String, List<Product>> listDataChild;
    /**
     * Rows given to listView at levels 0 and 1; the tap handler indexes it by row position, so it
     * must match the adapter currently set.
     */
    private List<Item> itemList;
    /**
     * Current level: 0 brands, 1 models, 2 lines. Only the three load methods set it, each at its
     * top.
     */
    private int listType;
    private Brand mSelectedBrand;
    private Model mSelectedModel;
    /**
     * Every filterList call sets this to true, even with empty text, and nothing in this class
     * resets it.
     */
    public boolean wasQueryApplied;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_categories, container, false);

        this.mContext = getActivity();
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        this.mMainActivity = (MainActivity) this.getActivity();

        this.initViews(inflater);
        // This runs after initViews because it uses the views found there, so every new view
        // starts at the brand level.
        this.loadBrandsList();

        return this.view;
    }

    private void initViews(LayoutInflater inflater) {
        this.listView = (ListView) this.view.findViewById(R.id.scroll);
        this.mExpandableListView = (ExpandableListView) this.view.findViewById(R.id.expandableList);
        this.loadingBar = (ProgressBar) this.view.findViewById(R.id.loadingBar);
        this.containerFieldsSelected = (LinearLayout) this.view.findViewById(R.id.containerFieldsSelected);
        this.tvSelectedBrand = (TextView) this.view.findViewById(R.id.tvSelectedBrand);
        this.tvSelectedModel = (TextView) this.view.findViewById(R.id.tvSelectedModel);

        this.tvSelectedBrand.setOnClickListener(this);
        this.tvSelectedModel.setOnClickListener(this);

        this.mExpandableListView.setFastScrollEnabled(true);
        this.listView.setFastScrollEnabled(true);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The handler uses getDataPosition rather than position to pick the source entry,
                // because after filterList the row position no longer matches the index in mBrands
                // or mModels.
                SimpleItemList item = (SimpleItemList) itemList.get(position);

                // Level 2 uses the expandable list, whose product clicks go through
                // onClickListener, so only levels 0 and 1 are handled here.
                if (listType == 0)
                    getModels(mBrands.get(item.getDataPosition()));
                else if (listType == 1)
                    getLines(mModels.get(item.getDataPosition()));
            }
        });
    }

    /**
     * Showing hides both lists, but hiding only removes the bar, so each caller must then make the
     * right list visible itself.
     */
    private void showLoading(boolean show) {
        if (show) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            this.mExpandableListView.setVisibility(View.GONE);
        } else {
            this.loadingBar.setVisibility(View.GONE);
        }
    }

    private void loadBrandsList() {
        this.listType = 0;

        this.containerFieldsSelected.setVisibility(View.GONE);
        Utils.hideKeyboard(this.getActivity());
        this.mMainActivity.closeSearch();
        // Brands are fetched again on every return to level 0, unlike models, which back
        // navigation takes from the cache.
        this.mBrands = ConnectionsDBCorven.getInstace(this.mContext).getBrands();

        // A null or empty result shows the no-categories message and hides both lists. listType is
        // already 0, so back from here opens the exit dialog.
        if (this.mBrands == null || this.mBrands.isEmpty()) {
            this.view.findViewById(R.id.tvNoCategories).setVisibility(View.VISIBLE);
            this.mExpandableListView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
            return;
        }

        this.view.findViewById(R.id.tvNoCategories).setVisibility(View.GONE);
        this.mExpandableListView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);

        this.itemList = new ArrayList<Item>();
        int size = this.mBrands.size();
        for (int i = 0; i < size; i++) {
            Brand item = this.mBrands.get(i);

            // The tap handler later reads the index passed here to find the brand.
            SimpleItemList itemData = new SimpleItemList(i);
            itemData.setData(item.description);
            this.itemList.add(itemData);
        }

        AdapterGeneric adapter = new AdapterGeneric(this.getActivity(), this.itemList);
        this.listView.setAdapter(adapter);
    }

    private void getModels(Brand brand) {
        this.showLoading(true);
        Utils.hideKeyboard(this.getActivity());
        this.mMainActivity.closeSearch();

        // Kept for the brand header link and for the selected_brand extra sent with a product.
        this.mSelectedBrand = brand;
        this.mModels = ConnectionsDBCorven.getInstace(this.mContext).getModels(brand.id);

        this.loadModelList();
    }

    /**
     * Back navigation and the model header link also call this to return to level 1. It renders
     * the cached mModels and needs the mSelectedBrand set by getModels.
     */
    private void loadModelList() {
        this.listType = 1;

        this.containerFieldsSelected.setVisibility(View.VISIBLE);
        this.tvSelectedBrand.setVisibility(View.VISIBLE);
        this.tvSelectedModel.setVisibility(View.GONE);
        this.tvSelectedBrand.setText(mSelectedBrand.description);

        // The loading bar is hidden before returning because getModels showed it. listType is
        // already 1, so back leads to the brand list.
        if (this.mModels == null || this.mModels.isEmpty()) {
            this.showLoading(false);
            this.view.findViewById(R.id.tvNoCategories).setVisibility(View.VISIBLE);
            this.mExpandableListView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
            return;
        }

        this.view.findViewById(R.id.tvNoCategories).setVisibility(View.GONE);
        this.mExpandableListView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);

        this.itemList = new ArrayList<Item>();
        int size = this.mModels.size();
        for (int i = 0; i < size; i++) {
            Model item = this.mModels.get(i);

            SimpleItemList itemData = new SimpleItemList(i);
            itemData.setData(item.description);
            this.itemList.add(itemData);
        }

        this.showLoading(false);
        AdapterGeneric adapter = new AdapterGeneric(this.getActivity(), this.itemList);
        this.listView.setAdapter(adapter);
    }

    private void getLines(Model model) {
        this.showLoading(true);
        Utils.hideKeyboard(this.getActivity());
        this.mMainActivity.closeSearch();

        this.mSelectedModel = model;
        this.mLines = ConnectionsDBCorven.getInstace(this.mContext).getLines(model.id);

        this.loadLinesList();
    }

    /**
     * Builds level 2: one expandable group per line, titled by its description, with that line's
     * products as children.
     */
    private void loadLinesList() {
        this.listType = 2;

        this.containerFieldsSelected.setVisibility(View.VISIBLE);
        this.tvSelectedBrand.setVisibility(View.VISIBLE);
        this.tvSelectedModel.setVisibility(View.VISIBLE);
        this.tvSelectedModel.setText(mSelectedModel.description);

        if (this.mLines == null || this.mLines.isEmpty()) {
            this.showLoading(false);
            this.view.findViewById(R.id.tvNoCategories).setVisibility(View.VISIBLE);
            this.mExpandableListView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
            return;
        }

        this.view.findViewById(R.id.tvNoCategories).setVisibility(View.GONE);
        this.mExpandableListView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);

        List<String> listGroup = new ArrayList<String>();
        // The map is keyed by description, so two lines with the same description give two group
        // titles that both map to the later line's products.
        this.listDataChild = new HashMap<String, List<Product>>();

        for (Line line : this.mLines) {
            listGroup.add(line.description);
            this.listDataChild.put(line.description, line.products);
        }

        this.showLoading(false);
        ExpandableListAdapter adapter = new ExpandableListAdapter(this.mContext, listGroup, this.listDataChild, this.onClickListener);
        this.mExpandableListView.setAdapter(adapter);
        if (!listGroup.isEmpty())
            this.mExpandableListView.expandGroup(0);

    }

    /**
     * Given to ExpandableListAdapter. Only views whose tag is a Product open the detail screen;
     * other views just close the keyboard and the search.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideKeyboard(getActivity());
            mMainActivity.closeSearch();
            if (v.getTag() instanceof Product) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                // The Product travels as a JSON string under selected_product, with the brand
                // description under selected_brand. Products are listed only after getModels has
                // set mSelectedBrand.
                intent.putExtra("selected_product", new Gson().toJson(v.getTag()));
                intent.putExtra("selected_brand", mSelectedBrand.description);
                startActivity(intent);
            }
        }
    };

    /**
     * Steps one level up: from lines to the cached models, from models to a freshly fetched brand
     * list, and at the brand level it asks MainActivity for its exit dialog. For example, at level
     * 2 three presses show models, then brands, then the dialog.
     */
    public void onBackPressed() {
        this.listView.setSelection(1);
        this.mExpandableListView.setSelection(1);

        switch (this.listType) {
            case 1:
                this.loadBrandsList();
                break;
            case 2:
                this.loadModelList();
                break;
            default:
                ((MainActivity) getActivity()).showExitAppDialog();
                break;
        }
    }

    /**
     * Header links: the brand text returns to level 0 and the model text to level 1. The model
     * text is visible only at level 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSelectedBrand:
                this.loadBrandsList();
                break;
            case R.id.tvSelectedModel:
                this.loadModelList();
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the current level's list with the entries whose description starts with
     * textToFilter, ignoring case; empty text keeps them all. For example, "al" keeps Alpha and
     * ALTO but not Gala. Each call filters the full cached list, not the previous result.
     */
    public void filterList(String textToFilter) {
        this.itemList = new ArrayList<Item>();
        this.wasQueryApplied = true;
        switch (this.listType) {
            case 0:
                int size = this.mBrands.size();
                for (int i = 0; i < size; i++) {
                    Brand item = this.mBrands.get(i);

                    if(textToFilter.isEmpty() || item.description.toLowerCase().startsWith(textToFilter.toLowerCase())) {
                        // The row keeps the source index i rather than its row number, so a tap on
                        // a filtered row still reaches the right brand.
                        SimpleItemList itemData = new SimpleItemList(i);
                        itemData.setData(item.description);
                        this.itemList.add(itemData);
                    }
                }

                AdapterGeneric adapter = new AdapterGeneric(this.getActivity(), this.itemList);
                this.listView.setAdapter(adapter);
                break;
            case 1:
                size = this.mModels.size();
                for (int i = 0; i < size; i++) {
                    Model item = this.mModels.get(i);

                    if(textToFilter.isEmpty() || item.description.toLowerCase().startsWith(textToFilter.toLowerCase())) {
                        SimpleItemList itemData = new SimpleItemList(i);
                        itemData.setData(item.description);
                        this.itemList.add(itemData);
                    }
                }

                adapter = new AdapterGeneric(this.getActivity(), this.itemList);
                this.listView.setAdapter(adapter);
                break;
            // At level 2 only line titles are matched; the products inside a kept line are not
            // filtered.
            case 2:
                List<String> listGroup = new ArrayList<String>();
                this.listDataChild = new HashMap<String, List<Product>>();

                for (Line line : this.mLines) {
                    if(textToFilter.isEmpty() || line.description.toLowerCase().startsWith(textToFilter.toLowerCase())) {
                        listGroup.add(line.description);
                        this.listDataChild.put(line.description, line.products);
                    }
                }

                ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(this.mContext, listGroup, this.listDataChild, this.onClickListener);
                this.mExpandableListView.setAdapter(expandableListAdapter);
                // This check is needed here, unlike in loadLinesList where mLines is non-empty,
                // because the filter may leave no groups.
                if (!listGroup.isEmpty())
                    this.mExpandableListView.expandGroup(0);
                break;

            default:
                break;
        }

    }
}
