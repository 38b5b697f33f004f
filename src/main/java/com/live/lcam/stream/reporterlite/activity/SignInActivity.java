/*
 * Signs a reporter in. The button runs SignInRequest, which checks that both fields are filled and
 * adds the stored device token; SignInCall then sends the login request. Retrofit delivers the
 * answer on the main thread, so the callbacks can update views directly. Status "0" or "2" stores
 * the account and channel values for later screens, marks the first run as done and opens
 * HomeActivity. Status "3" shows the server's message as a toast and in a dialog. Any other status
 * shows the message briefly, and an HTTP error or failed request shows a network error.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import api.ApiInterface;

import com.live.lcam.stream.reporterlite.R;

import java.util.HashMap;

import response.ReporterLoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SharedHelper;
import utils.Utilities;

public class SignInActivity extends AppCompatActivity {
    Activity thisActivity;
    ApiInterface apiInterface;
    EditText txtUserId, txtPassword;
    Button btnSignIn;

    public SignInActivity() {
        // getRetrofit builds a new Retrofit on each call, so each instance of this screen has its
        // own service, created before onCreate.
        this.apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Kept so the anonymous listeners and callbacks can reach the activity, since inside them
        // this means the listener.
        thisActivity = SignInActivity.this;
        txtUserId = findViewById(R.id.txt_user_id);
        txtPassword = findViewById(R.id.txt_password);
        btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInRequest();
            }
        });
    }

    public void SignInRequest() {
        String userId = txtUserId.getText().toString();
        String userPass = txtPassword.getText().toString();
        // Only one error shows at a time: while the User ID is empty, a missing password is not
        // flagged.
        if (userId.isEmpty()) {
            txtUserId.setError("Enter your User ID");
        } else if (userPass.isEmpty()) {
            txtPassword.setError("Enter your Password");
        } else {
            HashMap<String, String> input = new HashMap<>();
            input.put("userid", userId);
            input.put("password", userPass);
            // The token is not entered on this screen; it is whatever was stored earlier under
            // device_token.
            input.put("devicetoken", SharedHelper.getKey(thisActivity, "device_token"));
            // The password is passed separately so it can be stored under UserPass after a
            // successful login.
            SignInCall(input, userPass);
        }
    }

    public void SignInCall(HashMap<String, String> input, String userPass) {
        Call<ReporterLoginResponse> call = apiInterface.ReporterLogin(input);
        call.enqueue(new Callback<ReporterLoginResponse>() {
            @Override
            public void onResponse(Call<ReporterLoginResponse> call, Response<ReporterLoginResponse> response) {
                // Any non-2xx HTTP code is treated as a network error. A 2xx answer is judged by
                // the status field in its body.
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equalsIgnoreCase("0") || response.body().getStatus().equalsIgnoreCase("2")) {
                        SharedHelper.putKey(thisActivity, "ChannelID", response.body().getChannelId());
                        SharedHelper.putKey(thisActivity, "UserID", response.body().getUserId());
                        SharedHelper.putKey(thisActivity, "UserName", response.body().getName());
                        SharedHelper.putKey(thisActivity, "UserEmail", response.body().getMail());
                        SharedHelper.putKey(thisActivity, "UserImage", response.body().getPhotoUrl());
                        SharedHelper.putKey(thisActivity, "ADBCheck", response.body().getAbrType());
                        // The speed test id is not a String, so it is stored through toString().
                        SharedHelper.putKey(thisActivity, "STserverID", response.body().getSpeedTestId().toString());
                        // Both accepted statuses lead here, and storing the status lets later
                        // screens tell "0" from "2".
                        SharedHelper.putKey(thisActivity, "Acc_status", response.body().getStatus());
                        SharedHelper.putKey(thisActivity, "Acc_status_msg", response.body().getMessage());
                        SharedHelper.putKey(thisActivity, "ChannelName", response.body().getChannelName());
                        SharedHelper.putKey(thisActivity, "UserPass", userPass);
                        // This flag goes to a separate preferences file named PREFERENCE, not
                        // through SharedHelper, so code that reads isFirstRun must look there.
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
                        Intent mainIntent = new Intent(SignInActivity.this, HomeActivity.class);
                        startActivity(mainIntent);
                        // Finishing keeps the sign-in screen off the back stack behind
                        // HomeActivity.
                        finish();
                    } else if (response.body().getStatus().equalsIgnoreCase("3")) {
                        Toast.makeText(thisActivity, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // The dialog repeats the toast's message and has only a Cancel button,
                        // which simply closes it.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisActivity, R.style.Theme_Sphinx_Dialog_Alert);
                        builder.setTitle("IQ Connect Pro");
                        builder.setMessage(response.body().getMessage());
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    } else {
                        Toast.makeText(thisActivity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utilities.printV("ReporterLoginResponse", "ReporterLoginResponse FAILURE");
                    Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ReporterLoginResponse> call, Throwable t) {
                // This runs when no HTTP answer arrives at all. Unlike the HTTP-error branch, it
                // shows a short toast.
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
