package com.dradetro.socialista.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named only by adapter/ChatAdapter$$ExternalSyntheticApiModelOutline0 (its camera permission
 * check); nothing in the app starts it, so it has no screen of its own.
 */
public class UseCustomCameraXActivity extends AppCompatActivity {
}
