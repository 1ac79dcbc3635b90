/*
 * Shows shops fetched from the web API in two tabs: a list and a two-column grid of catalogs, both
 * fed from the same loaded list. onCreate builds the views, starts the asynchronous load, then
 * sets up the toolbar and drawer, and may show a rate dialog. The loaded list is kept in
 * shopsFromWeb, which also feeds the category filter dialog. A chosen category is pushed to both
 * adapters and shown in a removable filter row. Drawer items open other screens or outside apps,
 * and each resume redraws the adapters and starts a background thread that deletes old saved image
 * files.
 */
package com.torrofen.offerte;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torrofen.offerte.adapters.ShopsAdapter;
import com.torrofen.offerte.adapters.TabCatalogsAdapter;
import com.torrofen.offerte.api.ApiClient;
import com.torrofen.offerte.db.Db;
import com.torrofen.offerte.domain.Shop;
import com.torrofen.offerte.fragments.RateDialog;
import com.torrofen.offerte.fragments.ShopsFilterDialogFragment;
import com.torrofen.offerte.utils.Logs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements
        ShopsFilterDialogFragment.FragmentListener,
        NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    ListView lView;
    RecyclerView catalogsList;
    RecyclerView.LayoutManager gridLayoutManager;
    int scrollItem = 0;
    private SwipeRefreshLayout mSwipeLayout, mSwipeLayout2;
    ShopsAdapter adapter;
    LinearLayout loaderLL, problemsLL, filterRow;
    TextView txtCatName, problemTxt;
    Button reconnectBtn;
    ImageView removeFilterIV;
    String title;
    /**
     * Last list loaded from the web; showProblemViews replaces it with an empty list, so the
     * filter menu and onSetCategory do nothing after a failed load.
     */
    List<Shop> shopsFromWeb;
    TabCatalogsAdapter catalogsAdapter;
    ActionBar actionBar;
    TabHost tabHost;
    TabHost.TabSpec tabSpec;
    private DrawerLayout myDrawerLayout;
    private ListView myDrawerList;
    private CharSequence myDrawerTitle;
    private CharSequence myTitle;
    private String[] menuItems;
    private ActionBarDrawerToggle myDrawerToggle;
    private RecyclerView.LayoutManager mLayoutManager;
    Shop shop;
    List<Shop> data;
    DialogFragment rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must run before loadData, because loadData immediately changes problemsLL,
        // lView, catalogsList, tabHost and loaderLL.
        initViews();
        loadData();

        // Any exception from toolbar or drawer setup is swallowed, which can leave myDrawerToggle
        // null; onPostCreate checks for that.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setUpDrawer(toolbar);
            setBarStyle(getString(R.string.app_name));
        } catch (Exception e) {
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The rate dialog's date is stored right after showing it, while the launch count below is
        // updated on every start whether or not the dialog appeared.
        if (prefHelper.isShowRateDialog()){
            rateDialog = new RateDialog();
            rateDialog.show(getFragmentManager(), "dlg1");
            prefHelper.setRateDialogDate();
        }

        prefHelper.updateLaunchCount();
        sendGAMessage("Main Activity");
    }

    @Override
    public void onRefresh() {
        // Both swipe layouts share this handler; the filter row is hidden because a successful
        // reload builds new adapters with no category applied.
        filterRow.setVisibility(View.GONE);
        loadData();
        // Both spinners stop at once because loaderLL, not the swipe indicator, shows progress
        // while the request runs.
        mSwipeLayout.setRefreshing(false);
        mSwipeLayout2.setRefreshing(false);
    }

    private void loadData() {
        hideProblemViews();
        loaderLL.setVisibility(View.VISIBLE);
        // The REST client is set up again on every load, before ApiClient.get() is used to build
        // the call.
        ApiClient.setupRestClient();
        Call<List<Shop>> call = ApiClient.get().getShops();

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so views can be changed here.
        call.enqueue(new Callback<List<Shop>>() {
            @Override
            public void onResponse(Call<List<Shop>> call, Response<List<Shop>> response) {
                // Retrofit returns a null body for unsuccessful HTTP responses, which lands in the
                // toast branch below.
                shopsFromWeb = response.body();
                try {
                    loaderLL.setVisibility(View.GONE);

                    if(shopsFromWeb != null && shopsFromWeb.size()!=0 ){
                        initAdapter(shopsFromWeb);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.shop_problem_loading), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e){
                    loaderLL.setVisibility(View.GONE);
                    showProblemViews();
                }

            }

            @Override
            public void onFailure(Call<List<Shop>> call, Throwable t) {
                loaderLL.setVisibility(View.GONE);
                showProblemViews();
            }
        });

    }

    /**
     * Takes a View so it can act as a click handler for the reconnect button.
     */
    public void reconnect(View v) {
        hideProblemViews();
        loadData();
    }

    private void showProblemViews() {
        problemsLL.setVisibility(View.VISIBLE);
        lView.setVisibility(View.GONE);
        catalogsList.setVisibility(View.GONE);
        filterRow.setVisibility(View.GONE);
        shopsFromWeb = new ArrayList<>();
        tabHost.setVisibility(View.GONE);

    }

    /**
     * The filter row is not shown again here; it returns only when a category is chosen.
     */
    private void hideProblemViews() {
        problemsLL.setVisibility(View.GONE);
        lView.setVisibility(View.VISIBLE);
        catalogsList.setVisibility(View.VISIBLE);
        tabHost.setVisibility(View.VISIBLE);

    }

    private void initViews() {
        lView = findViewById(R.id.lView);
        catalogsList = findViewById(R.id.catalogsList);
        loaderLL = findViewById(R.id.loaderLL);
        problemsLL = findViewById(R.id.problems);
        problemTxt = findViewById(R.id.problemTxt);
        reconnectBtn = findViewById(R.id.reconnect);
        actionBar = getSupportActionBar();
        filterRow = findViewById(R.id.filterRow);
        txtCatName = findViewById(R.id.catName);
        removeFilterIV = findViewById(R.id.removeFilter);
        // Clearing the filter relies on both adapters having been built by a successful load;
        // category 0 means all, as in onSetCategory.
        removeFilterIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.filter("");
                catalogsAdapter.filterCategory(0);
                filterRow.setVisibility(View.GONE);
            }
        });


        //TAB selector
        tabHost = findViewById(android.R.id.tabhost);
        // setup() must come before addTab when the TabHost is found with findViewById rather than
        // hosted by a TabActivity.
        tabHost.setup();
        // The same tabSpec field is reused for both tabs: tag1 holds the shop list and tag2 the
        // catalog grid.
        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setIndicator(getString(R.string.tab_shops));
        tabSpec.setContent(R.id.tabShops);
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setIndicator(getString(R.string.tab_catalogs));
        tabSpec.setContent(R.id.tabCatalogs);
        tabHost.addTab(tabSpec);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });

        //Tab 1 refresher
        mSwipeLayout = findViewById(R.id.swipe);
        // Both refreshers call this activity's onRefresh, so a pull on either tab reloads data for
        // both.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.blue_swipe, R.color.green_swipe, R.color.orange_swipe, R.color.red_swipe);

        //Tab 2 refresher
        mSwipeLayout2 = findViewById(R.id.swipe2);
        mSwipeLayout2.setOnRefreshListener(this);
        mSwipeLayout2.setColorSchemeResources(R.color.blue_swipe, R.color.green_swipe, R.color.orange_swipe, R.color.red_swipe);
    }

    /**
     * Both adapters get the same list and the same favorites-only flag read from preferences, so
     * the two tabs show the same set of shops.
     */
    private void initAdapter(List<Shop> shopsFromWeb) {

        boolean onlyFavorites = prefHelper.getShowFavorite();
        adapter = new ShopsAdapter(this, shopsFromWeb, onlyFavorites);
        lView.setAdapter(adapter);

        catalogsList.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 2);
        catalogsList.setLayoutManager(gridLayoutManager);
        catalogsAdapter = new TabCatalogsAdapter(this, shopsFromWeb, onlyFavorites);
        catalogsList.setAdapter(catalogsAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.filter:
                // The filter dialog opens only once shops are loaded; the item counts as handled
                // either way.
                if (shopsFromWeb != null && shopsFromWeb.size() > 0) {
                    filterShopsDialog();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the options menu shown every time it is prepared.
        return true;
    }

    public void filterShopsDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ShopsFilterDialogFragment dialog = new ShopsFilterDialogFragment();
        dialog.setCatsNames(getCatsForFilter());
        dialog.show(fm, "catsDialog");
    }

    /**
     * Entry 0 of the cats array gets the total count, and entry i gets the number of shops whose
     * category equals i. With categories 1, 1, 3 and four names, counts are {1:2, 3:1}, giving "A
     * (3)", "B (2)", "C (0)", "D (1)". Categories outside the array range count only toward the
     * total.
     */
    public ArrayList<String> getCatsForFilter() {
        String[] catsArray = getResources().getStringArray(R.array.cats);
        HashMap<Integer, Integer> catSumm = new HashMap<Integer, Integer>();

        // Tallies shops per category id, starting each new id at 1.
        for (Shop shop : shopsFromWeb) {
            if (catSumm.containsKey(shop.getCategory())) {
                catSumm.put(shop.getCategory(), catSumm.get(shop.getCategory()) + 1);
            } else {
                catSumm.put(shop.getCategory(), 1);
            }
        }
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < catsArray.length; i++) {
            if (i == 0) {
                result.add(i, catsArray[i] + " (" + shopsFromWeb.size() + ")");
            } else {
                result.add(i, catsArray[i] + " (" + (catSumm.get(i) == null ? 0 : catSumm.get(i)) + ")");
            }

        }
        return result;
    }

    @Override
    public void onSetCategory(int cat) {
        // cat is an index into the cats array; 0 clears the category and hides the row, while any
        // other value shows its name in the filter row.
        if (shopsFromWeb.size() != 0) {
            adapter.filterCategory(cat);
            catalogsAdapter.filterCategory(cat);
            if (cat == 0) {
                filterRow.setVisibility(View.GONE);
            } else {
                List<String> cats = Arrays.asList(getResources().getStringArray(R.array.cats));
                title = cats.get(cat);
                filterRow.setVisibility(View.VISIBLE);
                txtCatName.setText(title);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The checks are separate ifs, but each item id matches at most one of them.
        if (id == R.id.nav_shops) {
            startActivity(new Intent(getApplicationContext(), HideShopsActivity.class));
        }

        if (id == R.id.nav_notifications) {
            startActivity(new Intent(getApplicationContext(), NotifyActivity.class));
        }

        if (id == R.id.nav_rate) {
            // The answer is recorded as "yes" before the store opens, and the web URL is used when
            // no app handles the market: link.
            prefHelper.setRateAnswer("yes");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getString(R.string.app_id)));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app: the store page opens on the web.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url))));
            }
        }

        if (id == R.id.nav_feedback) {
            // A mailto intent with a subject, shown through a chooser so the user picks the mail
            // app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.dev_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        }

        if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        if (id == R.id.nav_facebook) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.facebook_url)));
            startActivity(intent);
        }

        if (id == R.id.nav_saved) {
            startActivity(new Intent(getApplicationContext(), SavedActivity.class));
        }


        // The drawer closes after any selection, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setUpDrawer(Toolbar toolbar) {
        myDrawerLayout = findViewById(R.id.drawer);
        myDrawerToggle = new ActionBarDrawerToggle(this, myDrawerLayout, toolbar, R.string.open_menu, R.string.close_menu);
        myDrawerLayout.addDrawerListener(myDrawerToggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        myDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced again after the activity's state is restored; the null check covers drawer setup
        // failing inside onCreate's try block.
        if (myDrawerToggle != null)
            myDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        myDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both adapters are null until the first successful load, so each is redrawn only if it
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (catalogsAdapter != null){
            catalogsAdapter.notifyDataSetChanged();
        }

        // The old-file cleanup runs on every resume, not only at first start.
        cleanSaved();

    }

    //delete old saved files
    private void cleanSaved(){
        // The activity is captured for the Db on the background thread.
        final Activity activity = this;

        new Thread(new Runnable() {
            @Override
            public void run() {

                Date today = new Date();
                // Today's date as yyyy-MM-dd, for example 2024-03-05, is the cutoff passed to both
                // Db calls.
                String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(today);
                final Db mDb = new Db(activity);
                ArrayList<String> links = mDb.getOldSavedImages(todayStr);
                Logs.d("links.size:"+links.size());

                if (links.size() == 0){
                    mDb.close();
                }
                else {
                    // The database rows are removed and the Db closed before the files are
                    // deleted; an exception on one file is logged, and the loop goes on to the
                    // rest.
                    mDb.cleanOldSavedImages(todayStr);
                    mDb.close();

                    for (String link: links){
                        try {
                            File file = new File(link);
                            file.delete();
                            Logs.d("deleted: "+link);
                        }
                        catch (Exception e){
                            Logs.d(e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }
}
