/*
 * Lets a signed-in user change their password, and offers a navigation drawer to other screens.
 * onCreate binds the fields, sets the toolbar, looks up the confirm field and builds the drawer
 * from the stored user name, email and image. A click on the reset button runs onClick, which
 * checks each field is non-empty, then UpPass, which checks that the new and confirm entries match
 * and hands the user id, old and new password to UpdatePassword for an asynchronous API call. On
 * success the sign-in screen opens and this one finishes; logging out from either menu sets the
 * isFirstRun preference to true before opening sign-in.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;
import com.live.lcam.stream.reporterlite.AboutUs;
import com.live.lcam.stream.reporterlite.AddPresetMessageFragment;
import com.live.lcam.stream.reporterlite.ContactUs;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialog;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialogListener;
import com.live.lcam.stream.reporterlite.dialog.Font;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.HashMap;

import response.CusPassResetResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SharedHelper;
import utils.Utilities;

public class PassResetActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled by ButterKnife.bind in onCreate, together with txtNewPassword and btnResetPassword.
     */
    @BindView(R.id.txtCurrentPassword)
    EditText txtCurrentPassword;

    @BindView(R.id.txtNewPassword)
    EditText txtNewPassword;

    @BindView(R.id.btnResetPassword)
    Button btnResetPassword;
    /**
     * The generated binder does not set this field, so onCreate looks it up with findViewById
     * after setContentView.
     */
    EditText mTxtConfirmPassword;

    /**
     * Created when the activity object is constructed, before onCreate, and used for every
     * password update from this screen.
     */
    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

    /**
     * Set to this activity in onCreate and used as the Context inside listeners and callbacks,
     * where this would mean the anonymous class.
     */
    Activity thisActivity;
    private TextView ReporterName,ReporterEmail;
    private Toolbar toolbar;
    private IProfile profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because the binder searches the window's decor
        // view and throws if a required view is missing.
        setContentView(R.layout.fragment_change_password_);
        ButterKnife.bind(this);
        thisActivity = this;
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("IQ Connect");
        setSupportActionBar(toolbar);
        mTxtConfirmPassword = findViewById(R.id.txtConfirmPassword);
        // Runs after toolbar is assigned, because the drawer is built with it.
        InitDrawer(savedInstanceState);

    }
    /**
     * Reads the stored name, email and image, builds a one-profile account header, then a drawer
     * whose items carry identifiers 1 to 6 that the click listener maps to screens.
     */
    private void InitDrawer(Bundle savedInstanceState) {
        String Username = SharedHelper.getKey(thisActivity, "UserName");
        String UserEmail = SharedHelper.getKey(thisActivity, "UserEmail");
        String UserImage = SharedHelper.getKey(thisActivity, "UserImage");
        // A stored image equal to the text "null", in any letter case, falls back to the bundled
        // profile drawable; any other value is passed to the header as an image string.
        if (UserImage.equalsIgnoreCase("null")) {
            profile =
                    new ProfileDrawerItem().withName(Username).withTextColor(Color.WHITE).withEmail(UserEmail).withTextColor(Color.WHITE)
                            .withIcon(getResources().getDrawable(R.drawable.profile));
        } else {
            profile =
                    new ProfileDrawerItem().withName(Username).withTextColor(Color.WHITE).withEmail(UserEmail).withTextColor(Color.WHITE)
                            .withIcon(UserImage);

        }
        // Both the header and the drawer receive savedInstanceState so they can restore their
        // state when the activity is recreated.
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .addProfiles(
                        profile
                )
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.white)
                .withHeaderBackgroundScaleType(ImageView.ScaleType.FIT_CENTER)
                .withSavedInstance(savedInstanceState)
                .build();
        //Create the drawer
        new DrawerBuilder()
                .withActivity(thisActivity)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withTranslucentStatusBar(false)
                .withSliderBackgroundDrawableRes(R.color.white)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName("Profile")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.user).withIdentifier(1),
                        new PrimaryDrawerItem()
                                .withName("Message")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.ic_message_black_24dp).withIdentifier(2),
                        new PrimaryDrawerItem()
                                .withName("Change Password")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.padlock).withIdentifier(3),
                        new PrimaryDrawerItem()
                                .withName("LogOut")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.logout).withIdentifier(4),
                        new SectionDrawerItem()
                                .withName("Communicate")
                                .withTextColor(Color.BLACK),
                        new SecondaryDrawerItem()
                                .withName("Contact Us")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.aboutus_icon).withIdentifier(5),
                        new SecondaryDrawerItem()
                                .withName("Report a Bug")
                                .withTextColor(Color.BLACK)
                                .withIcon(R.drawable.onlinehelp).withIdentifier(6)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem<?> drawerItem) {
                        Intent intent = null;
                        // Maps the clicked item's identifier to a target screen; identifier 4
                        // opens the logout dialog and leaves intent null, and the section item is
                        // given no identifier here.
                        if (drawerItem.getIdentifier() == 1) {
                            intent = new Intent(thisActivity, ProfileActivity.class);
                        } else if (drawerItem.getIdentifier() == 2) {
                            intent = new Intent(thisActivity, AddPresetMessageFragment.class);
                        } else if (drawerItem.getIdentifier() == 3) {
                            intent = new Intent(thisActivity, PassResetActivity.class);
                        } else if (drawerItem.getIdentifier() == 4) {
                            logOut();
                        } else if (drawerItem.getIdentifier() == 5) {
                            intent = new Intent(thisActivity, AboutUs.class);
                        }else if (drawerItem.getIdentifier() == 6) {
                            intent = new Intent(thisActivity, ContactUs.class);
                        }

                        // This screen finishes only when another one was started, so choosing
                        // LogOut keeps it open under the dialog, and choosing Change Password
                        // starts a fresh copy of this screen before finishing this one.
                        if (intent != null) {
                            thisActivity.startActivity(intent);
                            finish();
                        }
                        // Returning false leaves the drawer to apply its default handling after
                        // the click.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build();

    }

    private void logOut() {
        // Shows a confirmation dialog; only the positive button changes anything, and the negative
        // listener is empty.
        new AndExAlertDialog.Builder(this)
                .setTitle("IQ Connect Pro")
                .setMessage("Do you really wish to logout?")
                .setPositiveBtnText("Yes")
                .setNegativeBtnText("No")
                .setCancelableOnTouchOutside(true)
                .setFont(Font.QUICK_SAND)
                .OnPositiveClicked(new AndExAlertDialogListener() {
                    @Override
                    public void OnClick(String s) {
                        SharedPreferences isFirstRunPref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = isFirstRunPref.edit();
                        // Setting isFirstRun to true in the PREFERENCE file is the only stored
                        // change made at logout here; no other saved value is touched.
                        editor.putBoolean("isFirstRun", true);
                        editor.apply();
                        Intent intent = new Intent(thisActivity, SignInActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // SignInActivity in the task, and finish then removes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        finish();
                    }
                })
                .OnNegativeClicked(new AndExAlertDialogListener() {
                    @Override
                    public void OnClick(String s) {

                    }
                })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();
    }

    /**
     * Called from onClick only after all three fields are non-empty. The comparison is exact and
     * case-sensitive, so "Abc" against "abc" fails and the error is shown on the confirm field
     * without any request being sent.
     */
    public void UpPass() {
        String Confirm_Password = mTxtConfirmPassword.getText().toString();
        String current_pass = txtCurrentPassword.getText().toString();
        String new_pass = txtNewPassword.getText().toString();
        if (!new_pass.equals(Confirm_Password)) {
            mTxtConfirmPassword.setError("Password doesn't match");
        } else {
            String UserID = SharedHelper.getKey(thisActivity, "UserID");
            HashMap<String, String> params = new HashMap<>();
            // The request sends the keys userid, old_password and new_password, with the user id
            // read from stored preferences.
            params.put("userid", UserID);
            params.put("old_password", current_pass);
            params.put("new_password", new_pass);
            UpdatePassword(params);
        }
    }
    private void UpdatePassword(HashMap<String, String> param) {
        final Call<CusPassResetResponse> call = apiInterface.UpdatePassword(param);
        System.out.println("enter the currency alert api" + call.request().url());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse or onFailure on the main thread, so the toasts and startActivity below run on
        // the UI thread.
        call.enqueue(new Callback<CusPassResetResponse>() {
            @Override
            public void onResponse(Call<CusPassResetResponse> call, Response<CusPassResetResponse> response) {
                // isSuccessful is true only for HTTP 2xx codes; the body is not read, so the
                // status alone decides whether the update counts as done.
                if (response.isSuccessful()) {
                    Utilities.printV("CusPassResetFrag", "CusPassResetFrag SUCCESS");
                    Toast.makeText(thisActivity, "Password updated", Toast.LENGTH_LONG).show();
                    // Opens sign-in without extra flags, then finishes this screen.
                    startActivity(new Intent(thisActivity, SignInActivity.class));
                    finish();
                } else {
                    Utilities.printV("CusPassResetFrag", "CusPassResetFrag FAILURE");
                    Toast.makeText(thisActivity, "Unable to update password", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CusPassResetResponse> call, Throwable t) {
                Toast.makeText(thisActivity, "Unable to update password", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Checks current, new and confirm in that order and flags only the first empty one; a field
     * holding just spaces counts as filled, since isEmpty does not trim.
     */
    @OnClick(R.id.btnResetPassword)
    public void onClick() {

         if (txtCurrentPassword.getText().toString().isEmpty()) {
            txtCurrentPassword.setError("Enter the password");
        } else if (txtNewPassword.getText().toString().isEmpty()) {
            txtNewPassword.setError("Enter the New password");
        } else if (mTxtConfirmPassword.getText().toString().isEmpty()) {
            mTxtConfirmPassword.setError("Enter the Current password");
        } else
        {
            UpPass();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_message) {
            Intent intent = new Intent(thisActivity, AddPresetMessageFragment.class);
            startActivity(intent);
        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(thisActivity, ProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_change_pass) {
            // Change password starts a fresh copy of this screen and finishes the current one,
            // while the other items leave this screen on the back stack.
            Intent intent = new Intent(thisActivity, PassResetActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_logout) {
            // Logout here uses a platform AlertDialog, making the same preference change and
            // sign-in navigation as logOut.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert);
            builder.setTitle("Reporter Lite");
            builder.setMessage("Do you really wish to logout?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences isFirstRunPref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = isFirstRunPref.edit();
                    editor.putBoolean("isFirstRun", true);
                    editor.apply();
                    Intent intent = new Intent(thisActivity, SignInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });

            // A null listener means No just dismisses the dialog.
            builder.setNegativeButton("No", null);
            builder.show();
        } else if (id == R.id.nav_contactUs) {
            Intent intent = new Intent(thisActivity, ContactUs.class);
            startActivity(intent);
        } else if (id == R.id.nav_aboutUs) {
            Intent intent = new Intent(thisActivity, AboutUs.class);
            startActivity(intent);
        }

        // Runs after every item, matched or not, closing the drawer from the start edge.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false means the tapped item is not shown as selected.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then HomeActivity is started in place of the
        // previous screen.
        super.onBackPressed();
        Intent intent = new Intent(thisActivity, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
