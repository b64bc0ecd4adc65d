/*
 * Shows product search results in a paged list. searchProducts, called with a query, fetches one
 * page from ConnectionsDBCorven, appends it to the results gathered so far and rebuilds the list
 * adapter through loadResultList. A pull on the SwipyRefreshLayout advances the page and repeats
 * the same query, so pages stack up in mSearchResults and the list is scrolled to the new page.
 * Tapping a row passes that product as JSON to ProductDetailActivity. clearSearch resets the
 * filter, page and results and returns the screen to the search prompt.
 */
package com.zenlenor.lip.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenor.lip.adapters.AdapterGeneric;
import com.zenlenor.lip.adapters.Item;
import com.zenlenor.lip.entities.Product;
import com.zenlenor.lip.items.ItemSearchProduct;
import com.zenlenor.lip.managers.ConnectionsDBCorven;
import com.zenlenor.lip.utils.Utils;
import com.zenlenor.sadar.MainActivity;
import com.zenlenor.sadar.ProductDetailActivity;
import com.zenlenor.sadar.R;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    private View view;
    private ListView mListView;
    private SwipyRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private LinearLayout containerSearch;
    private TextView tvSearchFilter;
    private LinearLayout containerSearchSelected;

    /**
     * Rows of every page fetched for the current filter, in fetch order; list positions index into
     * it directly, and it is replaced with a new list when the filter changes or the search is
     * cleared.
     */
    private List<Product> mSearchResults = new ArrayList<Product>();
    /**
     * Zero-based page passed to getProducts; raised by one on each refresh and set back to 0 on a
     * new filter or a clear.
     */
    private int mCurrentPage = 0;
    private String mSearchFilter = "";
    /**
     * Set only by a refresh so that the next loadResultList scrolls to the newly loaded page;
     * loadResultList resets it once used.
     */
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);

        mContext = getActivity();
        initViews(inflater);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // The SearchView is built on the action bar's themed context so it matches the bar, then
        // installed as the item's collapsible action view.
        SearchView searchView = new SearchView(((MainActivity)getActivity()).getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);
        // Both callbacks only log and return false, which leaves the SearchView's default handling
        // in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                System.out.println("tap");
                return false;
            }
        });
    }

    public void onBackPressed(){
        // While a filter is shown, back clears the search instead of offering to exit the app.
        if( containerSearchSelected.getVisibility() == View.VISIBLE ){
            clearSearch();
        } else{
            ( (MainActivity)getActivity() ).showExitAppDialog();
        }
    }

    private void initViews(LayoutInflater inflater){
        mListView = (ListView) view.findViewById(R.id.searchResultList);
        mSwipeRefreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        containerSearchSelected = (LinearLayout) view.findViewById(R.id.containerSearchSelected);
        containerSearch = (LinearLayout) view.findViewById(R.id.containerSearch);
        tvSearchFilter = (TextView)view.findViewById(R.id.tvSearchFilter);

        mListView.setFastScrollEnabled(true);

        // Any swipe direction loads the next page of the current filter; since the filter is
        // unchanged, searchProducts keeps the earlier results and appends to them.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                mCurrentPage++;
                isRefresh = true;
                searchProducts(mSearchFilter);
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into mSearchResults because loadResultList builds the
                // rows in that same order.
                Intent intent = new Intent(mContext, ProductDetailActivity.class );
                intent.putExtra("selected_product", new Gson().toJson(mSearchResults.get(position)));
                startActivity(intent);
            }
        });

        containerSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ( (MainActivity)getActivity() ).openSearch();
            }
        });

        containerSearchSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });

    }

    /**
     * Returns to the empty search prompt; the options menu is invalidated so that it is rebuilt
     * for the cleared state.
     */
    private void clearSearch() {
        containerSearchSelected.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        containerSearch.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        view.findViewById(R.id.tvNoResults).setVisibility(View.GONE);
        ((MainActivity)getActivity()).invalidateOptionsMenu();
        this.mSearchFilter = "";
        this.mSearchResults = new ArrayList<Product>();
        this.mCurrentPage = 0;
    }

    public void searchProducts(String searchQuery) {
        Utils.hideKeyboard(getActivity());

        // The comparison ignores case, so only a different query resets the page and the results.
        // For example, "BOLT" after "bolt" keeps the current page and appends to the results; the
        // stored filter stays "bolt" while getProducts is asked for "BOLT".
        if(!this.mSearchFilter.equalsIgnoreCase(searchQuery)){
            mCurrentPage = 0;
            this.mSearchFilter = searchQuery;
            this.mSearchResults = new ArrayList<Product>();
        }

        containerSearchSelected.setVisibility(View.VISIBLE);
        tvSearchFilter.setText(this.mSearchFilter);
        // Fetches only the current page and appends it, so after pages 0 and 1 the results hold
        // both pages in order.
        List<Product> result = ConnectionsDBCorven.getInstace(mContext).getProducts( searchQuery, mCurrentPage );
        mSearchResults.addAll(result);
        loadResultList();

        // Stops the refresh spinner whether or not the page returned any rows.
        mSwipeRefreshLayout.setRefreshing(false);
        ( (MainActivity)getActivity()).invalidateOptionsMenu();
    }

    private void loadResultList() {
        containerSearch.setVisibility(View.GONE);
        // With no rows at all, the no-results text replaces the list.
        if( mSearchResults == null ||  mSearchResults.isEmpty()){
            view.findViewById(R.id.tvNoResults).setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tvNoResults).setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            List<Item> list = new ArrayList<Item>();
            for( Product product: mSearchResults){
                ItemSearchProduct itemSearchProduct = new ItemSearchProduct();
                itemSearchProduct.setData(product);
                list.add(itemSearchProduct);
            }

            // A new adapter is set on every load, which resets the scroll position to the top.
            AdapterGeneric adp = new AdapterGeneric(mContext, list);
            mListView.setAdapter(adp);
            if( isRefresh ) {
                isRefresh = false;
                // Moves to the first row of the page just loaded, which implies 20 rows per page;
                // for example, page 2 selects row 40.
                mListView.setSelection(20 * mCurrentPage);
            }
        }
    }
}
