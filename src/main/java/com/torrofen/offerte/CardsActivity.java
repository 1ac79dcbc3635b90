/*
 * Shows the cards of one catalog in a searchable list. onCreate reads the shop id, catalog name
 * and store name from the intent, marks that catalog as viewed, puts a search field into the
 * action bar and asks the API for the catalog asynchronously. When the response arrives,
 * initAdapter fills the RecyclerView and wires the search field to the adapter's filter, so the
 * field must exist before the response is handled. A failure on either path hides the progress bar
 * or leaves the list empty and shows a loading-problem toast.
 */
package com.torrofen.offerte;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torrofen.offerte.adapters.CardsAdapter;
import com.torrofen.offerte.api.ApiClient;
import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.utils.Logs;
import com.torrofen.offerte.utils.PreferenceHelper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private CardsAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * These hold the extras "shop_id", "cats_names" and "store_name" set by the launching catalog
     * list; the first two are passed on to the API call and the adapter.
     */
    String shopId;
    String catalogName;
    String storeName;
    PreferenceHelper pref;


    ProgressBar progressBar;
    EditText editsearch;

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        mRecyclerView = findViewById(R.id.cardsRecycler);

        // Keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        initViews();

        pref = new PreferenceHelper(this);

        try {
            shopId = getIntent().getExtras().getString("shop_id");
            catalogName = getIntent().getExtras().getString("cats_names");
            storeName = getIntent().getExtras().getString("store_name");
            // Records this catalog as viewed for the shop before anything is loaded.
            pref.updateShopViewedCatalog(shopId, catalogName);

            ActionBar bar = getSupportActionBar();
            try  {
                bar.setCustomView(R.layout.actionbar_search_cards);

                // The bar color is resolved by name at runtime from colorPrimaryDark rather than
                // taken from the theme.
                int barResourceId = getResources().getIdentifier("colorPrimaryDark", "color", this.getPackageName());
                bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, barResourceId)));


                // Only the custom view and home are displayed, so the search field takes the place
                // of the usual title.
                bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                editsearch = bar.getCustomView().findViewById(R.id.search);
            } catch (Exception e) {
                // If the custom layout can't be set up, the store name is shown as a plain title
                // instead.
                bar.setTitle(storeName);
            }
        } catch (Exception e) {}

        // The client is set up on every screen open, before the service is fetched.
        ApiClient.setupRestClient();
        Call<Catalog> call = ApiClient.get().getCardsCatalogInfo(shopId, catalogName);
        // enqueue runs the request off the main thread; Retrofit on Android delivers the callbacks
        // back on the main thread, so views can be touched in them.
        call.enqueue(new Callback<Catalog>() {
            @Override
            public void onResponse(Call<Catalog> call, Response<Catalog> response) {
                // body() is null for an unsuccessful HTTP response; initAdapter then throws on
                // getCards and the catch below shows the toast.
                Catalog catalog = response.body();
                try {
                    progressBar.setVisibility(View.GONE);
                    initAdapter(catalog);
                } catch (Exception e) {
                    Logs.d("error");
                    Toast.makeText(getApplicationContext(), getString(R.string.problem_loading), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Catalog> call, Throwable t) {
                Logs.d("ERROR: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.problem_loading), Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Runs only after a response; if the search field was never found, addTextChangedListener
     * throws and the caller's catch shows the toast.
     */
    private void initAdapter(Catalog catalog) {
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CardsAdapter(catalog.getCards(), shopId, catalogName, this, pref.isAdult());

        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lower-cased with the device locale before filtering, so typing
                // "Milk" hands "milk" to the adapter.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                mAdapter.filter(text);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }
}
