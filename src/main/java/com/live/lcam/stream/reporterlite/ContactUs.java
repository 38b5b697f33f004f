/*
 * Shows a contact form whose name, subject and details are sent together with the stored user
 * email, alongside a side drawer for moving to other screens or logging out. onCreate sets the
 * layout, binds the form views, colours the status bar, then builds the drawer from the values
 * saved under UserName, UserEmail and UserImage. Pressing send runs Contactus, which stops at the
 * first empty field and otherwise hands a four-key map to SendRequest for an asynchronous call. A
 * successful reply stores the entered text, shows a toast and replaces this screen with
 * HomeActivity. Any other outcome only shows a network error and leaves the form as it is.
 */
package com.live.lcam.stream.reporterlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;
import com.live.lcam.stream.reporterlite.activity.PassResetActivity;
import com.live.lcam.stream.reporterlite.activity.ProfileActivity;
import com.live.lcam.stream.reporterlite.activity.SignInActivity;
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

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SharedHelper;
import utils.Utilities;

/**
 * Handles two kinds of navigation: the MaterialDrawer built in InitDrawer, and a NavigationView
 * menu through onNavigationItemSelected.
 */
public class ContactUs extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private boolean isLoggedIn;
    private Toolbar toolbar;
    private TextView ReporterName;
    private TextView ReporterEmail;
    @BindView(R.id.input_name)
    EditText inputName;
    @BindView(R.id.input_subject)
    EditText inputSubject;
    @BindView(R.id.input_descriv)
    EditText inputDescriv;
    @BindView(R.id.send_request)
    Button sendRequest;
    /**
     * Set in onCreate and used as the Context inside the listeners and callbacks, where this would
     * be the anonymous class.
     */
    Activity thisActivity;
    /**
     * Created once per instance when the activity object is built, before onCreate runs.
     */
    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        // Must follow setContentView so the bound ids exist in the inflated layout; from here on
        // the four @BindView fields are non-null.
        ButterKnife.bind(this);
        thisActivity = this;

        Window window = getWindow();
        // The translucent flag is cleared and the bar-background flag is added because
        // setStatusBarColor has no effect without that flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.black));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("IQ Connect");
        setSupportActionBar(toolbar);

        // Runs after setSupportActionBar because the drawer is attached to the toolbar assigned
        // just above.
        InitDrawer(savedInstanceState);
    }

    /**
     * Builds the header profile and the six clickable items. Their identifiers 1 to 6 are the only
     * link to the click listener, so a changed identifier needs a matching branch below.
     */
    private void InitDrawer(Bundle savedInstanceState) {
        String name = SharedHelper.getKey(thisActivity,"UserName");
        String emailId = SharedHelper.getKey(thisActivity,"UserEmail");
        String imagePath = SharedHelper.getKey(thisActivity,"UserImage");

        ProfileDrawerItem profileDrawerItem = null;
        // Only the literal text "null" selects the bundled profile drawable; any other stored
        // value is passed on as the icon's image path.
        if(imagePath.equalsIgnoreCase("null")){
            profileDrawerItem = new ProfileDrawerItem().withName(name).withTextColor(Color.WHITE)
                    .withEmail(emailId).withTextColor(Color.WHITE)
                    .withIcon(getResources().getDrawable(R.drawable.profile));
        }else{
            profileDrawerItem = new ProfileDrawerItem().withName(name).withTextColor(Color.WHITE)
                    .withEmail(emailId).withTextColor(Color.WHITE)
                    .withIcon(imagePath);
        }
        final PrimaryDrawerItem profileItem = new PrimaryDrawerItem()
                .withName("Profile").withTextColor(Color.BLACK).withIcon(R.drawable.user)
                .withIdentifier(1);
        final PrimaryDrawerItem messageItem = new PrimaryDrawerItem()
                .withName("Message").withTextColor(Color.BLACK).withIcon(R.drawable.ic_message_black_24dp)
                .withIdentifier(2);
        final PrimaryDrawerItem passwordItem = new PrimaryDrawerItem()
                .withName("Change Password").withTextColor(Color.BLACK).withIcon(R.drawable.padlock)
                .withIdentifier(3);
        final PrimaryDrawerItem logOutItem = new PrimaryDrawerItem()
                .withName("LogOut").withTextColor(Color.BLACK).withIcon(R.drawable.logout)
                .withIdentifier(4);
        // Has no identifier set, so a click on it matches none of the listener's branches and does
        // nothing.
        final SectionDrawerItem communicateSection = new SectionDrawerItem()
                .withName("Communicate").withTextColor(Color.BLACK);

        final SecondaryDrawerItem contactUsItem = new SecondaryDrawerItem()
                .withName("Contact Us").withTextColor(Color.BLACK).withIcon(R.drawable.aboutus_icon)
                .withIdentifier(5);
        final SecondaryDrawerItem reportBugItem = new SecondaryDrawerItem()
                .withName("Report a Bug").withTextColor(Color.BLACK).withIcon(R.drawable.onlinehelp)
                .withIdentifier(6);
        // withSavedInstance lets the header restore its state from the same bundle the drawer uses
        // when the activity is recreated.
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .addProfiles(profileDrawerItem)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.white)
                .withHeaderBackgroundScaleType(ImageView.ScaleType.FIT_CENTER)
                .withSavedInstance(savedInstanceState)
                .build();
        new DrawerBuilder()
                .withActivity(thisActivity)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withTranslucentStatusBar(false)
                .withSliderBackgroundDrawableRes(R.color.white)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        profileItem,
                        messageItem,
                        passwordItem,
                        logOutItem,
                        communicateSection,
                        contactUsItem,
                        reportBugItem

                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem<?> drawerItem) {
                        Intent intent = null;
                        // Identifier to target: 1 Profile, 2 AddPresetMessageFragment, 3
                        // PassResetActivity, 5 AboutUs, 6 a fresh ContactUs. 4 opens the logout
                        // dialog without building an intent.
                        if(drawerItem.getIdentifier() ==1){
                            intent = new Intent(thisActivity,ProfileActivity.class);
                        }else if(drawerItem.getIdentifier() == 2){
                            intent = new Intent(thisActivity,AddPresetMessageFragment.class);
                        } else if(drawerItem.getIdentifier() == 3){
                            intent = new Intent(thisActivity,PassResetActivity.class);
                        }else if(drawerItem.getIdentifier() ==4){
                            logOut();
                        }else if(drawerItem.getIdentifier() == 5){
                            intent = new Intent(thisActivity,AboutUs.class);
                        }else if(drawerItem.getIdentifier() ==6){
                            intent = new Intent(thisActivity,ContactUs.class);

                        }
                        // Only branches that built an intent replace this screen. Logout leaves
                        // intent null, so the activity stays open until the dialog's Yes button
                        // finishes it.
                        if(intent !=null){
                            thisActivity.startActivity(intent);
                            finish();
                        }

                        // Returns false so the click is not reported as consumed.
                        return false;
                    }

                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build();

    }

    /**
     * Asks for confirmation with the custom dialog. Only Yes changes state; No and a touch outside
     * close it and keep the user on this screen.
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
                    public void OnClick(String input) {
                        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // apply writes in the background, so the SignInActivity launch below does
                        // not wait for the write.
                        editor.putBoolean("isFirstRun", true).apply();
                        Intent intent = new Intent(thisActivity, SignInActivity.class);
                        // CLEAR_TOP removes any activities above an existing SignInActivity in the
                        // task instead of stacking another one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })

                .OnNegativeClicked(new AndExAlertDialogListener() {
                    @Override
                    public void OnClick(String input) {
                    }
                })
                .setTitleTextColor(Color.BLACK)
                .setMessageTextColor(Color.BLACK)
                .setButtonTextColor(Color.BLACK)
                .build();
    }
    /**
     * Checks fields in order and marks only the first empty one. For example, with a name typed
     * and an empty subject, only the subject shows an error, the details are not checked, and no
     * request is sent. Text made only of spaces counts as filled.
     */
    public void Contactus(){
        if(inputName.getText().toString().isEmpty()){
            inputName.setError("Input Name");
        }else if(inputSubject.getText().toString().isEmpty()){
            inputSubject.setError("Input Subject");
        }else if(inputDescriv.getText().toString().isEmpty()){
            inputDescriv.setError("Input Details");
        }else{
            HashMap<String,String> params = new HashMap<>();
            // The email is not typed here; it comes from the value saved under UserEmail.
            params.put("email", SharedHelper.getKey(thisActivity,"UserEmail"));
            params.put("name",inputName.getText().toString());
            params.put("subject",inputSubject.getText().toString());
            params.put("message",inputDescriv.getText().toString());
            SendRequest(params);
        }
    }

    /**
     * Sends the map without blocking the UI. Retrofit delivers the callbacks on the main thread on
     * Android, which is why they can show toasts and start activities directly.
     */
    private void SendRequest(HashMap<String, String> map) {
        retrofit2.Call<Object> call = apiInterface.Sendrequest(map);
        System.out.println("enter the currency alert api"+call.request().url());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // isSuccessful means a 2xx status; the body is read as a plain Object and never
                // inspected.
                if(response.isSuccessful()){
                    Utilities.printV("Contactus","Contactus SUCCESS");
                    // Saves the form text from the fields as they are at reply time, under
                    // location, EventName and Tags, before leaving the screen.
                    SharedHelper.putKey(thisActivity,"location",inputName.getText().toString());
                    SharedHelper.putKey(thisActivity,"EventName",inputSubject.getText().toString());
                    SharedHelper.putKey(thisActivity,"Tags",inputDescriv.getText().toString());
                    Toast.makeText(thisActivity,"Successfully submitted", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(thisActivity,HomeActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Utilities.printV("Contactus","Contactus FAILURE");
                    Toast.makeText(thisActivity,"Network error!", Toast.LENGTH_LONG).show();
                }
            }

            // Transport failures such as no connection or a timeout end here and show the same
            // error, leaving the form unchanged.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(thisActivity,"Network error!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Invoked by the click listener attached in ContactUs_ViewBinding.
     */
    @OnClick(R.id.send_request)
    public void onViewClicked() {
        Contactus();
    }
    /**
     * super.onBackPressed finishes this activity first, then HomeActivity is opened so Back always
     * leads home rather than to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(thisActivity,HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Among the menu targets only change-password finishes this screen; the others stack on top of
     * it, and logout only shows a dialog.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_message) {
            startActivity(new Intent(thisActivity,AddPresetMessageFragment.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(thisActivity,ProfileActivity.class));
        } else if (id == R.id.nav_change_pass) {
            startActivity(new Intent(thisActivity,PassResetActivity.class));
            finish();
        } else if (id == R.id.nav_logout) {
            // Uses the platform AlertDialog instead of the custom dialog, but its Yes button
            // performs the same steps as logOut.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.Theme_Sphinx_Dialog_Alert);
            alertDialogBuilder.setTitle("Reporter Lite");
            alertDialogBuilder
                    .setMessage("Do you really wish to logout?")
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("isFirstRun", true).apply();
                            Intent intent = new Intent(thisActivity, SignInActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("No",null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else if (id == R.id.nav_contactUs) {
            startActivity(new Intent(thisActivity,ContactUs.class));
        }else if (id == R.id.nav_aboutUs) {
            startActivity(new Intent(thisActivity,AboutUs.class));
        }

        // Assumes the layout holds a DrawerLayout with id drawer_layout; it is closed after any
        // item, including one with no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }
}
