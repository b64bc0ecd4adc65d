/*
 * Runs the app's main screen around changePage, the one place that swaps the page fragment,
 * records its index, takes the title from the menu_pages array and rebuilds the options menu.
 * onPrepareOptionsMenu then shows search everywhere except page 0. A submitted search reaches only
 * the search page, and live text changes reach only the categories page. Back closes an open
 * drawer first, then goes to those two pages, and otherwise asks whether to exit.
 */
package com.zenlenor.sadar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlenor.lip.adapters.AdapterGeneric;
import com.zenlenor.lip.adapters.Item;
import com.zenlenor.lip.fragments.CategoriesFragment;
import com.zenlenor.lip.fragments.HomeFragment;
import com.zenlenor.lip.fragments.SearchFragment;
import com.zenlenor.lip.items.ItemMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the three pages (0 home, 1 categories, 2 search) in one container, the navigation menu
 * that switches them, and the action bar's search, whose text goes to the page shown.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private ListView mMenuList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Fragment mCurrentFragment;
    /**
     * -1 matches no page, so the first changePage(0) is never skipped.
     */
    private int mCurrentPage = -1;
    private MenuItem mSearchItem;
    private String[] mPageTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mMenuList = (ListView) findViewById(R.id.menuList);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.menu_open, R.string.menu_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Together with the drawer toggle, the home button opens and closes the drawer, because
        // onOptionsItemSelected offers it to the toggle first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One menu row a page, in page order.
        mPageTitles = getResources().getStringArray(R.array.menu_pages);
        List<Item> menuItems = new ArrayList<Item>();
        for (String title : mPageTitles) {
            ItemMenu item = new ItemMenu();
            item.setData(title);
            menuItems.add(item);
        }
        mMenuList.setAdapter(new AdapterGeneric(this, menuItems));
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Menu rows were built in page order, so the row position is the page number.
                changePage(position);
            }
        });

        changePage(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after creation has finished makes the toggle icon match whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Shows page 0 home, 1 categories or 2 search; the page already shown stays as it is.
     */
    public void changePage(int page) {
        // Re-selecting the shown page keeps its fragment and state instead of recreating it.
        if (page == mCurrentPage)
            return;
        // The new page starts with the search collapsed; before the menu exists this does nothing.
        closeSearch();
        mCurrentPage = page;
        switch (page) {
            case 1:
                mCurrentFragment = new CategoriesFragment();
                break;
            case 2:
                mCurrentFragment = new SearchFragment();
                break;
            default:
                mCurrentFragment = new HomeFragment();
                break;
        }
        // page must be a valid index into the menu_pages titles, or this lookup throws.
        setTitle(mPageTitles[page]);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mCurrentFragment).commit();
        // This leads to onPrepareOptionsMenu, which hides search on page 0 and shows it elsewhere.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        mSearchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) mSearchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only the search page consumes a submit: it runs the query and then collapses the
                // search. On other pages false leaves the submit to the SearchView's default
                // handling.
                if (mCurrentFragment instanceof SearchFragment) {
                    ((SearchFragment) mCurrentFragment).searchProducts(query);
                    closeSearch();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every change, including clearing to empty, filters the categories page, but only
                // while that fragment has a view.
                if (mCurrentFragment instanceof CategoriesFragment && mCurrentFragment.getView() != null) {
                    ((CategoriesFragment) mCurrentFragment).filterList(query);
                    return true;
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home page has nothing to search.
        menu.findItem(R.id.search).setVisible(mCurrentPage != 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home button that opens the drawer; other items fall through to the
        // default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Expands the action bar's search.
     */
    public void openSearch() {
        if (mSearchItem != null)
            mSearchItem.expandActionView();
    }

    /**
     * Collapses the action bar's search; nothing to do before the menu exists.
     */
    public void closeSearch() {
        if (mSearchItem != null)
            mSearchItem.collapseActionView();
    }

    @Override
    public void onBackPressed() {
        // Order matters here: an open drawer closes first, the categories and search pages then
        // get their own back handling, and any other page asks to exit.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mCurrentFragment instanceof CategoriesFragment) {
            ((CategoriesFragment) mCurrentFragment).onBackPressed();
        } else if (mCurrentFragment instanceof SearchFragment) {
            ((SearchFragment) mCurrentFragment).onBackPressed();
        } else {
            showExitAppDialog();
        }
    }

    /**
     * Asks before closing the app; Accept closes it.
     */
    public void showExitAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        builder.setMessage(R.string.exit_app);
        builder.setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.show();
    }
}
