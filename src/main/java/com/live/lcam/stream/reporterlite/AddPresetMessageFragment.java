/*
 * Shows the signed-in user's preset messages in a list and lets them add, rename and delete
 * entries through a remote API, beside a navigation drawer that links to other screens. onCreate
 * binds the views, builds the drawer, then starts the first fetch. GetMyPresetMessages reads the
 * stored user id, and GetPresetMessages fetches asynchronously; on success it replaces dataList
 * and rebuilds the adapter. Row taps arrive through onItemClick and the add button through
 * onViewClicked. Each opens a dialog, sends one request, and on success runs the same fetch again,
 * so the visible list changes only when that second response arrives.
 */
package com.live.lcam.stream.reporterlite;

import adapter.AddPresetMessageAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.live.lcam.stream.reporterlite.activity.HomeActivity;
import com.live.lcam.stream.reporterlite.activity.PassResetActivity;
import com.live.lcam.stream.reporterlite.activity.ProfileActivity;
import com.live.lcam.stream.reporterlite.activity.SignInActivity;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialog;
import com.live.lcam.stream.reporterlite.dialog.AndExAlertDialogListener;
import com.live.lcam.stream.reporterlite.dialog.Font;
import com.live.lcam.stream.reporterlite.dialog.InputType;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.HashMap;

import response.MyPresetMessageList;
import response.MyPresetMessageResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.SharedHelper;

public class AddPresetMessageFragment extends AppCompatActivity implements AddPresetMessageAdapter.RecyclerViewClickListener {

	/**
	 * Assigned directly by AddPresetMessageFragment_ViewBinding, so these two fields cannot be
	 * private.
	 */
	@BindView(R.id.my_preset_message)
	RecyclerView myPresetMessage;
	@BindView(R.id.add_my_message)
	Button addMyMessage;
	/**
	 * A new instance replaces this one on every successful fetch; it is null until the first fetch
	 * returns.
	 */
	private AddPresetMessageAdapter adapterMessage;
	/**
	 * Set to this in onCreate and used as the Context inside the async callbacks and dialog
	 * listeners.
	 */
	private Activity thisActivity;
	private Toolbar toolbar;
	/**
	 * Latest list from the server, null until the first successful fetch. Positions passed to
	 * onItemClick index into it, so it must stay the list the current adapter shows.
	 */
	private ArrayList<MyPresetMessageResponse> dataList;

	/**
	 * Built once per instance when the object is constructed, before onCreate runs.
	 */
	ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_preset_message);
		// Binding must come before the first fetch, because generateMessageList later uses
		// myPresetMessage when the response arrives.
		ButterKnife.bind(this);

		thisActivity = this;

		toolbar = findViewById(R.id.toolbar);
		// The title is cleared before the toolbar becomes the action bar, and the drawer below
		// attaches its toggle to this same toolbar.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		InitDrawer(savedInstanceState);

		GetMyPresetMessages();
	}

	/**
	 * Builds the account header from the values stored under UserName, UserEmail and UserImage,
	 * then builds the drawer. Six of its items carry identifiers 1 to 6 for the click handler, and
	 * the section header has none. savedInstanceState is passed to both so they can restore their
	 * state.
	 */
	private void InitDrawer(final Bundle savedInstanceState) {

		String user_name = SharedHelper.getKey(thisActivity, "UserName");
		String user_email = SharedHelper.getKey(thisActivity, "UserEmail");
		String user_image = SharedHelper.getKey(thisActivity, "UserImage");
		ProfileDrawerItem profileDrawerItem;
		// A stored value equal to the text "null", in any case, falls back to the bundled profile
		// drawable. Any other value is handed to withIcon as a string.
		if (user_image.equalsIgnoreCase("null")) {
			profileDrawerItem = new ProfileDrawerItem().withName(user_name).withTextColor(Color.WHITE).withEmail(user_email).withTextColor(Color.WHITE).withIcon(getResources().getDrawable(R.drawable.profile));
		} else {
			profileDrawerItem = new ProfileDrawerItem().withName(user_name).withTextColor(Color.WHITE).withEmail(user_email).withTextColor(Color.WHITE).withIcon(user_image);
		}

		AccountHeader accountHeader = new AccountHeaderBuilder()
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
				.withAccountHeader(accountHeader)
				.addDrawerItems(
						new PrimaryDrawerItem().withName("Profile").withTextColor(Color.BLACK).withIcon(R.drawable.user).withIdentifier(1),
						new PrimaryDrawerItem().withName("Message").withTextColor(Color.BLACK).withIcon(R.drawable.ic_message_black_24dp).withIdentifier(2),
						new PrimaryDrawerItem().withName("Change Password").withTextColor(Color.BLACK).withIcon(R.drawable.padlock).withIdentifier(3),
						new PrimaryDrawerItem().withName("LogOut").withTextColor(Color.BLACK).withIcon(R.drawable.logout).withIdentifier(4),
						new SectionDrawerItem().withName("Communicate").withTextColor(Color.BLACK),
						new SecondaryDrawerItem().withName("Contact Us").withTextColor(Color.BLACK).withIcon(R.drawable.aboutus_icon).withIdentifier(5),
						new SecondaryDrawerItem().withName("Report a Bug").withTextColor(Color.BLACK).withIcon(R.drawable.onlinehelp).withIdentifier(6)
				) // add the items we want to use with our Drawer
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem<?> drawerItem) {
						Intent intent = null;

						// Identifiers map to screens: 1 is profile, 2 is this screen again, 3 is
						// password reset, 5 is AboutUs and 6 is ContactUs. Identifier 4 opens the
						// logout dialog and starts nothing. Items without an identifier leave
						// intent null.
						if (drawerItem.getIdentifier() == 1) {
							intent = new Intent(thisActivity, ProfileActivity.class);
						}
						if (drawerItem.getIdentifier() == 2) {
							intent = new Intent(thisActivity, AddPresetMessageFragment.class);
						}
						if (drawerItem.getIdentifier() == 3) {
							intent = new Intent(thisActivity, PassResetActivity.class);
						}
						if (drawerItem.getIdentifier() == 4) {
							intent = null;
							logOut();
						}
						if (drawerItem.getIdentifier() == 5) {
							intent = new Intent(thisActivity, AboutUs.class);
						}
						if (drawerItem.getIdentifier() == 6) {
							intent = new Intent(thisActivity, ContactUs.class);
						}


						// This screen is started and finished only when a target was chosen, so
						// drawer navigation leaves this screen off the back stack. Choosing item 2
						// recreates it, with a fresh fetch.
						if (intent != null) {
							thisActivity.startActivity(intent);
							finish();
						}

						return false;
					}
				})
				.withSavedInstance(savedInstanceState)
				.withShowDrawerOnFirstLaunch(false)
				.build();
	}

	/**
	 * Asks for confirmation. On Yes, it sets isFirstRun to true in the PREFERENCE preferences,
	 * opens SignInActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. No only closes
	 * the dialog.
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
					public void OnClick(String inputText) {
						SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("isFirstRun", true).apply();
						Intent intent = new Intent(thisActivity, SignInActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				})
				.OnNegativeClicked(new AndExAlertDialogListener() {
					@Override
					public void OnClick(String inputText) {

					}
				})
				.setTitleTextColor(Color.BLACK)  // Pass your color here
				.setMessageTextColor(Color.BLACK)  // Pass your color here
				.setButtonTextColor(Color.BLACK)  // Pass your color here
				.build();
	}


	/**
	 * Dispatches on the id of the tapped child view inside the row; position is the row's index
	 * into dataList. Taps on any other view id are ignored.
	 */
	@Override
	public void onItemClick(View view, int position) {
		switch (view.getId()) {
			case R.id.Edit_My_Message:
				// The current text is preloaded into the edit box, so the user edits the message
				// instead of retyping it.
				final String message = dataList.get(position).getMsg();

				new AndExAlertDialog.Builder(this)

						.setTitle("IQ Connect Pro")

						.setMessage("Rename")

						.setPositiveBtnText("Ok")

						.setNegativeBtnText("Cancel")
						.setEditText(true, false, "", InputType.TEXT_MULTI_LINE)
						.setEDText(message)
						.setCancelableOnTouchOutside(true)
						.OnPositiveClicked(new AndExAlertDialogListener() {
							@Override
							public void OnClick(String inputText) {

								// Only exactly empty input is rejected; text made only of
								// whitespace is sent as it is.
								if (inputText.equalsIgnoreCase("")) {
									Toast.makeText(thisActivity, "Empty Text!", Toast.LENGTH_SHORT).show();
								} else {
									String msg_id = String.valueOf(dataList.get(position).getId());

									// The edit request carries only msg_id and the new msg, with
									// no user or channel id.
									HashMap<String, String> params = new HashMap<>();
									params.put("msg_id", msg_id);
									params.put("msg", inputText);
									EditMyMessage(params);
								}


							}
						})
						.OnNegativeClicked(new AndExAlertDialogListener() {
							@Override
							public void OnClick(String inputText) {

							}
						})
						.build();


				break;
			case R.id.Delete_My_Message:
				// Delete is sent at once, without a confirmation dialog, keyed by the stored
				// UserID and the row's message id.
				String user_id = SharedHelper.getKey(thisActivity, "UserID");
				String msg_id = String.valueOf(dataList.get(position).getId());

				HashMap<String, String> params = new HashMap<>();
				params.put("user_id", user_id);
				params.put("msg_id", msg_id);
				DeleteMyMessage(params);

				break;
		}


	}

	/**
	 * Any non-2xx response and any transport failure show the same error toast and leave the list
	 * unchanged. On success the refetch is only queued, so the notify call below acts on the
	 * adapter that still holds the previous list; the updated rows arrive later through
	 * generateMessageList.
	 */
	public void EditMyMessage(HashMap<String, String> hash) {
		apiInterface.EditMyMsg(hash).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				if (response.isSuccessful()) {
					Toast.makeText(thisActivity, "Message Saved", Toast.LENGTH_SHORT).show();
					GetMyPresetMessages();
					adapterMessage.notifyDataSetChanged();
				} else {
					Toast.makeText(thisActivity, "Error While Saving message", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				Toast.makeText(thisActivity, "Error While Saving message", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Follows the same pattern as EditMyMessage: on success a toast, a refetch and a notify; on a
	 * non-2xx response or a failure the same error toast.
	 */
	public void DeleteMyMessage(HashMap<String, String> hash) {
		apiInterface.DeleteMyMsg(hash).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				if (response.isSuccessful()) {
					Toast.makeText(thisActivity, "Message Deleted", Toast.LENGTH_SHORT).show();
					GetMyPresetMessages();
					adapterMessage.notifyDataSetChanged();
				} else {
					Toast.makeText(thisActivity, "Error While Deleting message", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				Toast.makeText(thisActivity, "Error While Deleting message", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Used for the first load and after every add, edit and delete; the user id comes from shared
	 * storage under UserID.
	 */
	public void GetMyPresetMessages() {
		String user_id = SharedHelper.getKey(thisActivity, "UserID");
		HashMap<String, String> hashmap = new HashMap<>();
		hashmap.put("user_id", user_id);
		GetPresetMessages(hashmap);
	}

	public void GetPresetMessages(HashMap<String, String> hash) {
		apiInterface.GetMyMessages(hash).enqueue(new Callback<MyPresetMessageList>() {
			@Override
			public void onResponse(Call<MyPresetMessageList> call, Response<MyPresetMessageList> response) {
				// An unsuccessful response is dropped without any message and the previous list
				// stays; only onFailure shows a toast.
				if (response.isSuccessful()) {
					// The field and the adapter switch to the new list together, which keeps
					// onItemClick positions aligned with the rows on screen.
					dataList = response.body().getPresetMsg();
					generateMessageList(dataList);
				}
			}

			@Override
			public void onFailure(Call<MyPresetMessageList> call, Throwable t) {
				Toast.makeText(thisActivity, "Network Error!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Creates a new adapter and layout manager on each call instead of updating the old adapter.
	 * It then registers this activity as the click listener on the new adapter, so row taps keep
	 * reaching onItemClick.
	 */
	private void generateMessageList(ArrayList<MyPresetMessageResponse> dataList) {

		adapterMessage = new AddPresetMessageAdapter(dataList, R.layout.my_message_list_adapter, thisActivity);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(thisActivity);
		myPresetMessage.setLayoutManager(layoutManager);
		myPresetMessage.setAdapter(adapterMessage);
		adapterMessage.setClickListener(this);
		adapterMessage.notifyDataSetChanged();
	}

	/**
	 * Reached through the binding's debouncing listener. It opens an input dialog that shows a
	 * hint and no preset text.
	 */
	@OnClick(R.id.add_my_message)
	public void onViewClicked() {
		new AndExAlertDialog.Builder(this)

				.setTitle("IQ Connect Pro")

				.setMessage("Add a Message")

				.setPositiveBtnText("Ok")

				.setNegativeBtnText("Cancel")
				.setEditText(true, false, "Type something...", InputType.TEXT_MULTI_LINE)
				.setCancelableOnTouchOutside(true)
				.OnPositiveClicked(new AndExAlertDialogListener() {
					@Override
					public void OnClick(String inputText) {

						if (inputText.equalsIgnoreCase("")) {
							Toast.makeText(thisActivity, "Empty Text!", Toast.LENGTH_SHORT).show();
						} else {
							// A new message is tied to both the stored ChannelID and UserID, while
							// edit and delete send only ids of the message and, for delete, the
							// user.
							String channel_id = SharedHelper.getKey(thisActivity, "ChannelID");
							String user_id = SharedHelper.getKey(thisActivity, "UserID");
							HashMap<String, String> hashmap = new HashMap<>();
							hashmap.put("channel_id", channel_id);
							hashmap.put("user_id", user_id);
							hashmap.put("msg", inputText);
							SaveMsg(hashmap);
						}

					}
				})
				.OnNegativeClicked(new AndExAlertDialogListener() {
					@Override
					public void OnClick(String inputText) {

					}
				})
				.build();

	}

	public void SaveMsg(HashMap<String, String> hash) {
		apiInterface.SaveMsg(hash).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				if (response.isSuccessful()) {
					Toast.makeText(AddPresetMessageFragment.this, "Message Saved", Toast.LENGTH_SHORT).show();
					GetMyPresetMessages();
					// The null check covers a save made before any fetch has succeeded, when no
					// adapter exists yet.
					if (adapterMessage != null) {
						adapterMessage.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(AddPresetMessageFragment.this, "Error while saving your message!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				Toast.makeText(AddPresetMessageFragment.this, "Error while saving your message!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The default back handling finishes this screen, and HomeActivity is then started explicitly.
	 * Drawer navigation finishes each screen it leaves, so Home may not be underneath this one.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		thisActivity.startActivity(new Intent(thisActivity, HomeActivity.class));
		finish();
	}
}
