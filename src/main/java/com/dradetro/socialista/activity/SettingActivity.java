/*
 * Settings screen with an auto-play switch and an entry to the change-password screen. Each toggle
 * writes IS_AUTO_PLAY_VIDEO at once. On leaving, by the on-screen back row or by system back,
 * IS_REFRESH_VIDEO is stored as true when the switch now differs from its value at open and false
 * when it matches. Flipping the switch twice therefore stores false.
 */
package com.dradetro.socialista.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.authentication.ChangePasswordActivity;
import com.dradetro.socialista.constant_data.Prefs;

public class SettingActivity extends FabricActivity {
    LinearLayout mLlBack, mLlChangePassword;
    TextView mTvTitle;
    Switch mSwVideoPlay;
    /**
     * Auto-play preference as read in onCreate. The back handlers compare the switch against this
     * value, not against the stored preference that the switch keeps rewriting.
     */
    private boolean autoPlayAtOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mLlBack = findViewById(R.id.linBack);
        mTvTitle = findViewById(R.id.tvTitle);
        mSwVideoPlay = findViewById(R.id.swVideoPlay);
        mLlChangePassword = findViewById(R.id.llChangePassword);

        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.Is_Chat_open, false);
        mTvTitle.setText(getResources().getString(R.string.menu_setting));
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opened with auto-play on and switched off, this stores true. Opened on and left
               // on, it stores false.
               if (autoPlayAtOpen){
                    if (mSwVideoPlay.isChecked()) {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, false);
                    } else {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, true);
                    }
                }else {
                    if (mSwVideoPlay.isChecked()) {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, true);
                    } else {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, false);
                    }
                }
                // Dispatching back runs the callback registered below, which repeats the same
                // write and then finishes the activity.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        mLlChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
            }
        });
        // Read before the switch is set and before its listener is attached, so the setChecked
        // below writes nothing back to preferences.
        autoPlayAtOpen = Prefs.getBoolean(com.dradetro.socialista.constant_data.Constants.IS_AUTO_PLAY_VIDEO, false);
        if (com.dradetro.socialista.constant_data.Prefs.getBoolean(com.dradetro.socialista.constant_data.Constants.IS_AUTO_PLAY_VIDEO, false)) {
            mSwVideoPlay.setChecked(true);
        } else {
            mSwVideoPlay.setChecked(false);
        }

        mSwVideoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes on every change, so while the screen is open the stored preference
                // matches the switch.
                if (isChecked) {
                    com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_AUTO_PLAY_VIDEO, true);
                } else {
                    com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_AUTO_PLAY_VIDEO, false);
                }
            }
        });

        // The callback is enabled from the start, so system back always passes through it, and
        // finish() closes the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (autoPlayAtOpen){
                    if (mSwVideoPlay.isChecked()) {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, false);
                    } else {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, true);
                    }
                }else {
                    if (mSwVideoPlay.isChecked()) {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, true);
                    } else {
                        com.dradetro.socialista.constant_data.Prefs.putBoolean(com.dradetro.socialista.constant_data.Constants.IS_REFRESH_VIDEO, false);
                    }
                }
                finish();
            }
        });
    }
}
