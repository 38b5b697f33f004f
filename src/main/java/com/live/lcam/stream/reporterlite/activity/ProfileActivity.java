/*
 * Shows and edits the signed-in reporter's profile, using values cached in SharedHelper. onCreate
 * loads the cached name, last name, email, phone and image into the form, then builds a navigation
 * drawer from the same cache. ButterKnife wires the annotated views and sends their clicks to
 * onViewClicked. Pressing the edit button copies the form into the Edt* fields and checks each one
 * for emptiness in turn; only then are they sent with the stored user id through a Retrofit call,
 * and the cache is rewritten only when the server reports success. Drawer items and the back key
 * move to other screens and close this one.
 */
package com.live.lcam.stream.reporterlite.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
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
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SharedHelper;
import utils.Utilities;

public class ProfileActivity extends AppCompatActivity {
    public static final int CAMERA_REQUEST_ID = 333;
    public static final int STORAGE_REQUEST_ID = 444;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;
    String encodedString;
    private static final String TAG = "ProfileActivity";
    /**
     * Built once per instance from the shared Retrofit client; every profile update in this
     * activity goes through it.
     */
    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    private Toolbar toolbar;
    private IProfile profile;
    Activity thisActivity;
    Bitmap bitmap;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, but verifyStoragePermissions decides
     * whether to ask by checking only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code passed with the gallery pick intent in loadImagefromGallery.
     */
    private static int RESULT_LOAD_IMG = 1;
    @BindView(R.id.txtName)
    EditText txtName;
    @BindView(R.id.txtMail)
    EditText txtMail;
    @BindView(R.id.txtPhone)
    EditText txtPhone;
    @BindView(R.id.lblChangePassword)
    TextView lblChangePassword;
    @BindView(R.id.btnEdit)
    Button btnEdit;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    /**
     * Cached user id sent as reporter_id; it is read once in onCreate.
     */
    private String RepID;
    /**
     * The four Edt* fields hold the form values captured by the edit-button click.
     * UpdateCusProfile and the success callback read them later, so they must be set before either
     * runs.
     */
    private String EdtFirstName;
    private String EdtLastName;
    private String EdtEmail;
    private String EdtPhone;
    /**
     * Not a ButterKnife binding: the last-name field is looked up by hand in onCreate, after bind,
     * and is validated and sent like the bound fields.
     */
    TextView UserLastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile);
        // Must follow setContentView, because the generated binding looks the views up in the
        // inflated layout; after this the @BindView fields are non-null.
        ButterKnife.bind(this);

        thisActivity = this;
        UserLastName = findViewById(R.id.txtLastName);
        // Handle Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // All six values come from the SharedHelper cache, which a successful update in this class
        // also writes; nothing is fetched from the server here.
        RepID = SharedHelper.getKey(thisActivity, "UserID");
        String Name = SharedHelper.getKey(thisActivity, "UserName");
        String LastName = SharedHelper.getKey(thisActivity, "UserLastName");
        String Email = SharedHelper.getKey(thisActivity, "UserEmail");
        String ProfileImage = SharedHelper.getKey(thisActivity, "UserImage");
        String Phone = SharedHelper.getKey(thisActivity, "UserPhone");

        // Asks for storage access at startup if write access is not yet granted; the answer is not
        // awaited and the screen continues loading.
        verifyStoragePermissions(thisActivity);

        CircleImageView Profile = findViewById(R.id.img_profile);
        txtName.setText(Name);
        UserLastName.setText(LastName);
        txtMail.setText(Email);
        txtPhone.setText(Phone);


        // A cached image equal to the text "null", in any case, means there is no picture, so the
        // bundled placeholder is shown; any other value is handed to Glide as the image source.
        // equalsIgnoreCase is called on the value, so this relies on getKey returning a non-null
        // string.
        if (ProfileImage.equalsIgnoreCase("null")) {
            Profile.setImageResource(R.drawable.profile);
        } else {
            Glide.with(thisActivity).load(ProfileImage).into(Profile);
        }

        // Needs the toolbar set above, since the drawer is attached to it.
        InitDrawer(savedInstanceState);

    }

    /**
     * Builds the account header and the side drawer from the cached name, email and image, so the
     * header reflects the cache as it stands at this call. savedInstanceState is passed to both
     * builders so the library can restore their state after recreation.
     */
    private void InitDrawer(Bundle savedInstanceState) {

        String Name = SharedHelper.getKey(thisActivity, "UserName");
        String Email = SharedHelper.getKey(thisActivity, "UserEmail");
        String ProfileImage = SharedHelper.getKey(thisActivity, "UserImage");

        // Same "null" test as onCreate: the placeholder drawable when no image is cached,
        // otherwise the image string is given to the profile item as its icon source.
        if (ProfileImage.equalsIgnoreCase("null")) {
            profile = new ProfileDrawerItem().withName(Name).withTextColor(Color.WHITE).withEmail(Email)
                    .withTextColor(Color.WHITE).withIcon(getResources().getDrawable(R.drawable.profile));
        } else {
            profile = new ProfileDrawerItem().withName(Name).withTextColor(Color.WHITE).withEmail(Email)
                    .withTextColor(Color.WHITE).withIcon(ProfileImage);
        }

        // Create the AccountHeader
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

        // Create the Drawer
        new DrawerBuilder()
                .withActivity(thisActivity)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withTranslucentStatusBar(false)
                .withSliderBackgroundDrawableRes(R.color.white)
                .withAccountHeader(headerResult)
                .addDrawerItems(

                        new PrimaryDrawerItem().withName("Profile").withTextColor(Color.BLACK).withIcon(R.drawable.user).withIdentifier(1),
                        new PrimaryDrawerItem().withName("Message").withTextColor(Color.BLACK).withIcon(R.drawable.ic_message_black_24dp).withIdentifier(2),
                        new PrimaryDrawerItem().withName("Change Password").withTextColor(Color.BLACK).withIcon(R.drawable.padlock).withIdentifier(3),
                        new PrimaryDrawerItem().withName("LogOut").withTextColor(Color.BLACK).withIcon(R.drawable.logout).withIdentifier(4),
                        new SecondaryDrawerItem().withName("Contact Us").withTextColor(Color.BLACK).withIcon(R.drawable.aboutus_icon).withIdentifier(5),
                        new SecondaryDrawerItem().withName("Report a Bug").withTextColor(Color.BLACK).withIcon(R.drawable.onlinehelp).withIdentifier(6)

                )// add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem<?> drawerItem) {
                        // Each item identifier maps to a destination; for example, identifier 3
                        // opens PassResetActivity. Identifier 4 leaves intent null, so logout is
                        // handed to the confirmation dialog and this activity is not finished
                        // here.
                        Intent intent = null;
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
                        } else if (drawerItem.getIdentifier() == 6) {
                            intent = new Intent(thisActivity, ContactUs.class);
                        }
                        if (intent != null) {
                            thisActivity.startActivity(intent);
                            // Finishing after every navigation, including identifier 1 which opens
                            // this same screen, means picking Profile replaces this screen with a
                            // fresh copy instead of stacking a second one.
                            finish();
                        }
                        // Returning false leaves the drawer's default click handling to the
                        // library.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Only asks for confirmation; nothing changes unless the user taps Yes.
     */
    private void logOut() {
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
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
                        Editor editor = sharedPreferences.edit();
                        // Sets isFirstRun back to true in the PREFERENCE file; the SharedHelper
                        // user values are left as they are.
                        editor.putBoolean("isFirstRun", true).apply();
                        Intent intent = new Intent(thisActivity, SignInActivity.class);
                        // CLEAR_TOP removes any activities above an existing SignInActivity in the
                        // task before it is shown; finish then closes this screen.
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
     * Opens a picker for images in shared external storage under request code RESULT_LOAD_IMG; it
     * is reached from the imgEdit click.
     */
    public void loadImagefromGallery(View view) {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static so any activity can call it. It checks only WRITE_EXTERNAL_STORAGE and, when that is
     * missing, requests both storage permissions with request code 1. The user's answer arrives
     * asynchronously through the activity's permission callback.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Packs the user id and the four captured Edt* values under the server's field names. It is
     * called only after the btnEdit validation passes, so the four values are non-empty; RepID is
     * whatever was cached.
     */
    public void UpdateCusProfile() {
        HashMap<String, String> params = new HashMap<>();
        params.put("reporter_id", RepID);
        params.put("first_name", EdtFirstName);
        params.put("last_name", EdtLastName);
        params.put("mobile", EdtPhone);
        params.put("email", EdtEmail);

        UpdateProfile(params);
    }

    /**
     * Sends the params asynchronously, so the UI thread is not blocked while the request runs and
     * results arrive through the callback below.
     */
    private void UpdateProfile(HashMap<String, String> params) {
        Call<Object> call = apiInterface.UpdateProfile(params);
        System.out.println("enter the currency alert api" + call.request().url());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only a 2xx response rewrites the cache, so onCreate and the drawer show the new
                // values the next time they read it; the drawer already on screen keeps the old
                // name and email. Non-2xx replies and transport failures both show the same error
                // toast.
                if (response.isSuccessful()) {
                    SharedHelper.putKey(thisActivity, "UserName", EdtFirstName);
                    SharedHelper.putKey(thisActivity, "UserLastName", EdtLastName);
                    SharedHelper.putKey(thisActivity, "UserEmail", EdtEmail);
                    SharedHelper.putKey(thisActivity, "UserPhone", EdtPhone);
                    Toast.makeText(thisActivity, "Updated Successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Single handler for the four clickable views bound by ProfileActivity_ViewBinding; the view
     * id selects the action.
     */
    @OnClick({R.id.lblChangePassword, R.id.btnEdit, R.id.img_profile, R.id.imgEdit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lblChangePassword:
                Intent intent = new Intent(ProfileActivity.this, PassResetActivity.class);
                startActivity(intent);
                break;
            case R.id.btnEdit:
                // Captures all four values first so the validation below and the later request see
                // the same snapshot.
                EdtFirstName = txtName.getText().toString();
                EdtLastName = UserLastName.getText().toString();
                EdtEmail = txtMail.getText().toString();
                EdtPhone = txtPhone.getText().toString();

                // Fields are checked in order, and only the first empty one gets the error and the
                // focus; for example, with both email and phone blank, only the email field is
                // flagged. Only emptiness is checked, not format.
                if (TextUtils.isEmpty(EdtFirstName)) {
                    txtName.setError("Please enter your First Name");
                    txtName.requestFocus();
                } else if (TextUtils.isEmpty(EdtLastName)) {
                    UserLastName.setError("Please enter your Last Name");
                    UserLastName.requestFocus();
                } else if (TextUtils.isEmpty(EdtEmail)) {
                    txtMail.setError("Please enter your Email");
                    txtMail.requestFocus();
                } else if (TextUtils.isEmpty(EdtPhone)) {
                    txtPhone.setError("Please enter your Phone Number");
                    txtPhone.requestFocus();
                } else {
                    UpdateCusProfile();
                }
                break;
            case R.id.img_profile:
                // Logs a cached value under the Customer_name key; no state changes.
                Utilities.printV("Shared response===>", SharedHelper.getKey(thisActivity, "Customer_name"));
                break;
            case R.id.imgEdit:
                loadImagefromGallery(view);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity as usual. HomeActivity is then started, so the back key
        // leads to the home screen rather than to whatever was below.
        super.onBackPressed();
        Intent intent;
        intent = new Intent(thisActivity, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
