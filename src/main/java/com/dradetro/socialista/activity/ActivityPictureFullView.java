package com.dradetro.socialista.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;
import com.dradetro.socialista.constant_data.Utils;

/**
 * Shows the picture whose URL comes in the "picture" extra full screen. Back closes it.
 */
public class ActivityPictureFullView extends FabricActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_full_view);
        ImageView ivPicture = (ImageView) findViewById(R.id.ivPicture);
        String picture = getIntent().getStringExtra("picture");
        Utils.isLogRead("Picture", "Picture: " + picture);
        if (!Utils.isStringNull(picture)) {
            // Pictures kept as "assets/..." are served under the same prefix the chat header uses.
            if (picture.split("/")[0].equals("assets")) {
                picture = "https://media.example/socialista/" + picture;
            }
            Glide.with(ActivityPictureFullView.this).load(picture).into(ivPicture);
        }
    }
}
