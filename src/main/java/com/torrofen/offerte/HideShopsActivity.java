/*
 * Lets the user choose between seeing all shops or only favorites, kept as a stored preference.
 * The radio group first shows the saved choice, and each later change is written back at once.
 */
package com.torrofen.offerte;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

public class HideShopsActivity extends BaseActivity {

    TextView txtTitle;
    private RadioGroup mRadioGroup;

    Boolean showOnlyFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_shops);

        setBarStyle(getString(R.string.shops_menu));

        mRadioGroup = findViewById(R.id.radioV);
        txtTitle = findViewById(R.id.tv);

        showOnlyFavorites = prefHelper.getShowFavorite();

        // The initial check happens before the listener is attached, so showing the saved value
        // does not write it again.
        if (showOnlyFavorites) {
            mRadioGroup.check(R.id.onlyFavorites);
        } else {
            mRadioGroup.check(R.id.allShops);
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves the preference untouched.
                switch (checkedId) {
                    case R.id.allShops:
                        prefHelper.updateShowFavorite(false);
                        break;
                    case R.id.onlyFavorites:
                        prefHelper.updateShowFavorite(true);
                        break;
                }

            }
        });
    }
}
