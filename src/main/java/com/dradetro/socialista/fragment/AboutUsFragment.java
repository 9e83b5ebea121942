/*
 * Shows a user's name, tag line, city with country, and email, fetched from a profile endpoint
 * each time the fragment resumes. newInstance puts the user id in the argument bundle, onCreate
 * copies it into userId, onAttach keeps the hosting Activity for the request and the dialog, and
 * onCreateView binds the four text views that the response handler fills. When no id was passed,
 * the logged-in id stored in Prefs is used instead, so the same screen can show one's own profile
 * or another user's.
 */
package com.dradetro.socialista.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.helper.DialogAlert;

import org.json.JSONObject;

public class AboutUsFragment extends Fragment {

    /**
     * Stays empty unless onCreate finds a "userId" argument; while Utils.isStringNull reports it
     * empty, refresh and onResume fall back to the stored logged-in id.
     */
    private String userId = "";
    /**
     * Set in onAttach and used as the Ion context and the dialog owner, so a request needs the
     * fragment to be attached.
     */
    Activity activity;
    TextView mTvName, mTvOccupation, mTvAddress, tvEmail;

    /**
     * The id goes in the argument bundle rather than a constructor parameter because Android keeps
     * arguments when it re-creates the fragment.
     */
    public static AboutUsFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
    }

    /**
     * Inflate the layout for this fragment
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_about_us, container, false);


        mTvName = v.findViewById(R.id.tvName);
        tvEmail = v.findViewById(R.id.tvEmail);
        mTvAddress = v.findViewById(R.id.tvAddress);
        mTvOccupation = v.findViewById(R.id.tvOccupation);

        return v;
    }

    /**
     * To get the Activity in fragment
     *
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Uses the same id choice as onResume, so a host can reload the profile without waiting for a
     * resume.
     */
    public void refresh() {
        if (Utils.isStringNull(userId)) {
            getProfile(Prefs.getString("user_id", ""));
        } else {
            getProfile(userId);
        }
    }

    //get profile detail
    private void getProfile(String userId) {
        // The body names both the profile to look up ("userid") and the viewer ("logged_id"); for
        // one's own profile both fields hold the same id.
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("userid", userId);
        jsonObj.addProperty("logged_id", Prefs.getString("user_id", ""));

        // The request runs asynchronously and the callback ignores the exception argument, passing
        // only the result string on to the handler.
        Ion.with(activity)
                .load("POST", "https://api.example/socialista/app/authentication/user_info?")
                .setJsonObjectBody(jsonObj)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        handleProfileResponce(result);
                    }
                });
    }

    //handle Profile response
    private void handleProfileResponce(String responceString) {
        // A null response leaves the previous text in place and shows no dialog.
        if (responceString != null) {
            try {
                String responce;
                // The envelope is parsed once per key read, and getString returns "data" as JSON
                // text, which is parsed again for each field below.
                if (new JSONObject(responceString).getString("success").equals("yes")) {
                    responce = new JSONObject(responceString).getString("data");

                    /*Get user information*/
                    String Full_name = new JSONObject(responce).getString("full_name");
                    String tag_line = new JSONObject(responce).getString("tag_line");

                    String city = new JSONObject(responce).getString("city");
                    String country = new JSONObject(responce).getString("country");

                    String email = new JSONObject(responce).getString("email");

                    mTvName.setText(Full_name);
                    tvEmail.setText(email);
                    // For example city "Pune" and country "India" display as "Pune, India"; empty
                    // values still leave the ", " separator.
                    mTvAddress.setText(city + ", " + country);
                    mTvOccupation.setText(tag_line);

                } else {
                    // The failure body must carry a "message" key; without it the read throws, the
                    // exception is printed and no dialog appears.
                    String message = new JSONObject(responceString).getString("message");
                    DialogAlert.show_dialog(activity, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume shows profile changes made on other screens when the user
        // comes back.
        if (Utils.isStringNull(userId)) {
            getProfile(Prefs.getString("user_id", ""));
        } else {
            getProfile(userId);
        }
    }

}
