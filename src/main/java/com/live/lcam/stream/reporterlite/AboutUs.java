package com.live.lcam.stream.reporterlite;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import utils.SharedHelper;

/**
 * Shows the contact email and the privacy text that WelcomeActivity stored from the settings call.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        TextView contactEmail = findViewById(R.id.contact_email);
        TextView privacyText = findViewById(R.id.privacy_text);
        contactEmail.setText(SharedHelper.getKey(this, "ContactEmail"));
        privacyText.setText(SharedHelper.getKey(this, "PandC"));
    }
}
