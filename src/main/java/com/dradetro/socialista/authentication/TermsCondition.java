/*
 * Shows the terms page. onCreate routes the back row to the back dispatcher and starts a GET
 * request for the page. handleResponse dismisses the progress dialog and renders the returned HTML
 * content in the text view. Without a connection no request is made and the text view keeps its
 * layout text.
 */
package com.dradetro.socialista.authentication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.ProgressDialogFragment;

import org.json.JSONObject;

public class TermsCondition extends AppCompatActivity {

    LinearLayout mIvBtnBack;
    TextView mTvTitle,mTextdisplay;
    private ProgressDialogFragment loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_condition);

        mIvBtnBack      = (LinearLayout) findViewById(R.id.linBack);
        mTvTitle        = (TextView) findViewById(R.id.tvTitleAuth);
        mTextdisplay    = (TextView) findViewById(R.id.textdisplay);
        mTvTitle.setText(getString(R.string.term_condition));
        mIvBtnBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Going through the dispatcher applies any registered back callbacks, or the
                // default finish when there are none.
                getOnBackPressedDispatcher ().onBackPressed ();
            }
        });
        getTermsAndCondition();
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void getTermsAndCondition() {
		// Offline, neither the loader nor the request is started, so handleResponse never runs.
		if (Utils.isConnectingToInternet (TermsCondition.this)) {
			loader = new ProgressDialogFragment ();
			// The loader is shown before the request so that handleResponse can dismiss it on
			// completion.
			loader.show (getSupportFragmentManager (), loader.getTag ());
			Ion.with(TermsCondition.this).load("GET", "https://backend.example/app/page/terms")
					.asString().setCallback(new FutureCallback<String>() {
				@Override
				public void onCompleted(Exception e, String result) {
					handleResponse(result);
				}
			});
		}
	}

	/**
	 * The loader is dismissed before parsing, so it closes even when the response is null or
	 * invalid. Content is shown only if success is "yes" and data.content is present and not null
	 * by Utils' check; any other case leaves the text unchanged.
	 */
	private void handleResponse(String response) {
		if(loader != null){
			loader.dismiss();}
		if(response != null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success") && jsonObject.getString("success").equals("yes")) {
                    if (jsonObject.has("data")) {
                        JSONObject result = jsonObject.getJSONObject("data");
                        if (result.has("content") && !Utils.isStringNull(result.getString("content"))) {
                            // Html.fromHtml with a flags argument exists only from API 24 (N), so
                            // older devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                mTextdisplay.setText(Html.fromHtml(result.getString("content"), HtmlCompat.FROM_HTML_MODE_COMPACT));
                            } else {
                                mTextdisplay.setText(Html.fromHtml(result.getString("content")));
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
		}
	}
}
