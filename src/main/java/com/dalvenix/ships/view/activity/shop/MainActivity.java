/*
 * Runs the shop side's main screen: a content area that switches among home, inbox, billing,
 * favourite and graph fragments, a sliding left menu that picks among them, and a header that can
 * turn into a search bar. onCreate wires the header and search views, then initSideBar installs
 * the MenuLeft fragment, then init opens the home fragment or, for a push message, the inbox or an
 * enroll detail screen, and starts location updates. Menu clicks reach onListItemClick, which
 * dispatches by tool id to an add*Fragment method or to another activity. Every add*Fragment
 * method shares curFragment and preFragment, creating its fragment once and afterwards only
 * showing it while hiding the previous one. Detail and create screens are started for a result,
 * and onActivityResult reloads favourites or the waiting-billing list when they report a change.
 */
package com.dalvenix.ships.view.activity.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.deploygate.sdk.DeployGate;
import com.deploygate.sdk.DeployGateCallback;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalvenix.ships.GlobalInfo;
import com.dalvenix.ships.LocationReceiver;
import com.dalvenix.ships.ShopLocationService;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.OnItemMenuClicked;
import com.dalvenix.ships.interfaces.ShowHideListener;
import com.dalvenix.ships.model.ToolEntity;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.AnimationUtil;
import com.dalvenix.ships.utils.ConfigUtility;
import com.dalvenix.ships.utils.DataManager;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.view.activity.AccountActivity;
import com.dalvenix.ships.view.activity.SettingActivity;
import com.dalvenix.ships.view.base.BaseABSActivity;
import com.dalvenix.ships.view.fragment.MenuLeft;
import com.dalvenix.ships.view.fragment.shop.BaseShopFragment;
import com.dalvenix.ships.view.fragment.shop.BillingFragment;
import com.dalvenix.ships.view.fragment.shop.FavouriteFragment;
import com.dalvenix.ships.view.fragment.shop.GrapthFragment;
import com.dalvenix.ships.view.fragment.shop.HomeFragment;
import com.dalvenix.ships.view.fragment.shop.InboxFragment;

/**
 * Implements OnItemMenuClicked so that MenuLeft, given this activity in initSideBar, reports menu
 * clicks to onListItemClick; the DeployGate callback is registered only between onResume and
 * onPause.
 */
@SuppressLint("ValidFragment")
public class MainActivity extends BaseABSActivity implements
		OnItemMenuClicked, DeployGateCallback {

	/**
	 * Has the same value, 9669, as REQUEST_DETAIL_BIILING; they don't collide because this one is
	 * only checked in onRequestPermissionsResult and the other only in onActivityResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 9669;
	RelativeLayout layoutHeader;
	LinearLayout layoutHeaderRight;
	ImageView iconRight;
	// icon sidebar
	ImageView toggleIcon;
	// icon header
	ImageView iconHeader;
	// title header
	TextView textTitleHeader;
	RelativeLayout layoutSearch;
	LinearLayout btnQuitSearch;
	EditText editTextSearch;
	ImageButton buttonClear;
	/**
	 * Stays null until the favourites menu entry is first opened, which is why onActivityResult
	 * checks it before reloading.
	 */
	public FavouriteFragment listFavouriteFragment;
	public ShipInbox shipInbox;

	public boolean isConnecting;
	public boolean isConnect;
	public boolean isConfirmConnect;

	/**
	 * curFragment is the fragment now on screen and is null until the first add*Fragment call;
	 * preFragment is the one it replaced, or the same fragment after the very first add, so
	 * showPreFragment always has something to show.
	 */
	public BaseShopFragment curFragment;
	public BaseShopFragment preFragment;

	public HomeFragment shopHomeFragment;
	public BillingFragment shopStateBillingFragment;
	public InboxFragment shopInboxFragment;
	public GrapthFragment grapthFragment;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them to decide which
	 * list to reload.
	 */
	private final static int REQUEST_DETAIL_ENROLL = 6996;
	private final static int REQUEST_DETAIL_BIILING = 9669;
	private final static int REQUEST_CREATE_BILLING = 9696;
	/**
	 * Time in milliseconds of the last back press that showed the quit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long preTimeStamp;
	/**
	 * Set by showSearch and cleared by outSearch; onKeyBack reads it to decide whether Back closes
	 * search or starts quitting.
	 */
	private boolean isShowSearch;
	FragmentManager fragmentManager;
	private MenuLeft mFrag;
	private LocationReceiver locationReceiver;
	public LayoutInflater layoutInflater;
	LinearLayout layoutShadow;
	LinearLayout btnSideBar;
	/**
	 * Last trimmed query entered with Enter; outSearch resets it to "" and reruns the billing
	 * search with that empty value.
	 */
	public String keySearch = "";
	/**
	 * Runs a search when Enter is released in the search box, but only the billing fragment is
	 * asked to search; on other screens the text is read and stored in keySearch only.
	 */
	public View.OnKeyListener onKeyListner = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acting only on ACTION_UP makes one Enter press start one search instead of one on
			// key down and another on key up.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if (v instanceof EditText) {
						keySearch = editTextSearch.getEditableText().toString()
								.trim();
						if (curFragment instanceof BillingFragment) {
							shopStateBillingFragment.doSearch(keySearch);
						}
					}
					break;
				default:
					break;
				}
			}
			// Returning false leaves the key event unconsumed, so the EditText and the system
			// still handle it.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore, a fresh MainActivity is started in a cleared new task; this instance still
		// runs the rest of the setup below.
		if (savedInstanceState == null) {
			Log.e("savedInstanceState", "null");
		} else {
			Intent refresh = new Intent(this, MainActivity.class);
			refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(refresh);
		}
		// Stores this activity in the GlobalInfo singleton as both the activity context and the
		// app context, and shares its inflater there.
		GlobalInfo.getInstance().setActivityContext(MainActivity.this);
		GlobalInfo.getInstance().setAppContext(MainActivity.this);
		GlobalInfo.setLayoutInflater(getLayoutInflater());
		setContentView(R.layout.content_frame);

		layoutHeader = (RelativeLayout) findViewById(R.id.layoutHeader);
		layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
		layoutHeaderRight = (LinearLayout) findViewById(R.id.buttonHeaderRight);
		iconRight = (ImageView) findViewById(R.id.icon_right);
		toggleIcon = (ImageView) findViewById(R.id.toggleIcon);
		iconHeader = (ImageView) findViewById(R.id.iconHeader);
		textTitleHeader = (TextView) findViewById(R.id.txtTitleHeader);
		btnQuitSearch = (LinearLayout) findViewById(R.id.btnQuitSearch);
		// The search box and its clear button are looked up inside layoutSearch, not in the whole
		// content view.
		editTextSearch = (EditText) layoutSearch
				.findViewById(R.id.editTextSearch);
		buttonClear = (ImageButton) layoutSearch
				.findViewById(R.id.buttonClear);

		layoutShadow = (LinearLayout) findViewById(R.id.layoutShadow);
		btnSideBar = (LinearLayout) findViewById(R.id.btnSideBar);

		buttonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickButtonClear();
			}
		});
		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged also fires for setText("") from the clear button and from
				// outSearch, so clearing the text always hides the button again.
				if (s.length() == 0) {
					// clear btn gone

					hideClearButton();
				} else {

					// clear button display
					showClearButton();
				}

			}
		});
		editTextSearch.setOnKeyListener(onKeyListner);
		btnQuitSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outSearch();

			}
		});
		// The header starts out showing the icon, not a title.
		showIconHeader();
		initSideBar(savedInstanceState);
		// fragmentManager has to be set before init, because init calls add*Fragment methods that
		// begin transactions on it.
		fragmentManager = getSupportFragmentManager();
		init();

	}

	public void init() {
		// get config
		ConfigUtility.getConfigs(this);
		// A notification opens this screen with a ShipInbox under "push_message"; without one the
		// home fragment is shown.
		shipInbox = getIntent().getParcelableExtra("push_message");
		if (shipInbox != null) {
			// When not logged in, the method returns here, so the location service and receiver
			// are never started; onDestroy's null check on locationReceiver covers this path.
			if (!ShipSSharePreference.getInstance(this).getLoginStatus()) {
				goToLogin();
				return;
			} else {
				Log.e("ShipInbox ", shipInbox.getOrderId() + " "
						+ shipInbox.getEnrollId());
				if (shipInbox.getAction().equals(ShipInbox.ACTION_ENROLL)) {
					goToDetailEnroll(shipInbox.getOrderId(),
							shipInbox.getEnrollId(), true);
					// finish() only schedules closing, so the service start, receiver registration
					// and GPS check below still run.
					finish();
				} else {
					// Any action other than ACTION_ENROLL opens the inbox; way -1 matches no
					// animation branch, so the switch has no custom animation.
					addShipInboxFragment(
							new ToolEntity(1, getResources().getString(
									R.string.titleNote)), -1);
				}
			}
		} else {
			addHomeFragment(new ToolEntity(0, getResources().getString(
					R.string.titleHome)), -1);
		}
		// start location service
		startService(new Intent(getBaseContext(), ShopLocationService.class));
		locationReceiver = new LocationReceiver();
		// Registered on each call to init() and removed in onDestroy.
		registerReceiver(locationReceiver, new IntentFilter("LOCATION"));

		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; a phone with network location but GPS off still gets
		// the dialog.
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSEnabled) {

			// Shown on every init while GPS is off; cancel does nothing, and accept opens the
			// system location settings screen.
			DialogUtility.showDialogPick(this, "",
					getResources().getString(R.string.textTurnGpsOn),
					getResources().getString(R.string.cancel),
					getResources().getString(com.google.android.gms.R.string.accept),
					new ConfirmListener() {

						@Override
						public void doCancel() {
						}

						@Override
						public void doAccept() {

							Intent callGPSSettingIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(callGPSSettingIntent);
						}
					});

		}
	}

	public void onClickButtonClear() {

		// Emptying the text goes through afterTextChanged, which fades the clear button out.
		editTextSearch.setText("");

	}

	public void showClearButton() {
		// Starting the fade-in only while the button is not yet visible keeps each new keystroke
		// from restarting the animation.
		if (buttonClear.getVisibility() != View.VISIBLE) {
			AnimationUtil.setAlphaAnimation(buttonClear, true, 300, null);
		}
	}

	public void hideClearButton() {
		// The button is set GONE only in the fade-out callback, so the fade is seen before it
		// disappears.
		if (buttonClear.getVisibility() == View.VISIBLE) {
			AnimationUtil.setAlphaAnimation(buttonClear, false, 300,
					new ShowHideListener() {

						@Override
						public void doAfter() {
							buttonClear.setVisibility(View.GONE);

						}
					});
		}
	}

	public void showSearch() {
		// Four 300 ms animations run together: the right header button slides out, the side-bar
		// button and header icon fade out, and the search bar slides in, with the keyboard opened
		// only after its slide ends.
		AnimationUtil.setTranslateHorizontalAnimation(this, layoutHeaderRight,
				false, 300, R.anim.slide_out_right, new ShowHideListener() {

					@Override
					public void doAfter() {
						layoutHeaderRight.setVisibility(View.GONE);
					}
				});

		AnimationUtil.setAlphaAnimation(btnSideBar, false, 300,
				new ShowHideListener() {

					@Override
					public void doAfter() {
						btnSideBar.setVisibility(View.GONE);
					}
				});

		AnimationUtil.setAlphaAnimation(iconHeader, false, 300,
				new ShowHideListener() {

					@Override
					public void doAfter() {
						iconHeader.setVisibility(View.GONE);
					}
				});

		AnimationUtil.setTranslateHorizontalAnimation(this, layoutSearch, true,
				300, R.anim.slide_in_right, new ShowHideListener() {

					@Override
					public void doAfter() {
						showKeyBoard(editTextSearch);
					}
				});
		// The flag is set as soon as the animations start, not when they finish, so a Back press
		// during the slide already closes search.
		isShowSearch = true;
		// no touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void outSearch() {
		// Reverses showSearch; the search text, keySearch and keyboard are reset only after the
		// search bar has slid out, and the billing list is then searched again with the empty key.
		AnimationUtil.setTranslateHorizontalAnimation(this, layoutSearch,
				false, 300, R.anim.slide_out_left, new ShowHideListener() {

					@Override
					public void doAfter() {
						layoutSearch.setVisibility(View.GONE);
						editTextSearch.setText("");
						keySearch = "";
						hideAllKeyBoard();
						if (curFragment instanceof BillingFragment) {
							shopStateBillingFragment.doSearch(keySearch);
						}
					}
				});

		AnimationUtil.setTranslateHorizontalAnimation(this, layoutHeaderRight,
				true, 300, R.anim.slide_in_left, new ShowHideListener() {

					@Override
					public void doAfter() {
					}
				});

		AnimationUtil.setAlphaAnimation(btnSideBar, true, 300,
				new ShowHideListener() {

					@Override
					public void doAfter() {

					}
				});

		AnimationUtil.setAlphaAnimation(iconHeader, true, 300,
				new ShowHideListener() {

					@Override
					public void doAfter() {

					}
				});

		isShowSearch = false;
	}

	/**
	 * The header shows either the icon or a title, never both; showTitleHeader is the counterpart.
	 */
	public void showIconHeader() {
		textTitleHeader.setVisibility(View.GONE);
		iconHeader.setVisibility(View.VISIBLE);
	}

	public void showTitleHeader(String title) {
		iconHeader.setVisibility(View.GONE);
		textTitleHeader.setVisibility(View.VISIBLE);
		textTitleHeader.setText(title);
	}

	public void onClickSideBar(View v) {
		// Opens the menu if content is showing and closes it if the menu is showing, animated.
		getSlidingMenu().toggle(true);
	}

	/**
	 * The right header button creates a bill on the home screen and opens search on the billing
	 * screen; on any other fragment a tap does nothing.
	 */
	public void onClickHeaderRight(View v) {
		if (curFragment instanceof HomeFragment) {
			goToCreateBill();
		} else if (curFragment instanceof BillingFragment) {
			showSearch();
		}
	}

	public void showHeaderBar() {
		// The header is made visible before its slide-in starts so the animation can be seen;
		// hideHeaderBar does the reverse, setting GONE only after sliding out.
		if (layoutHeader.getVisibility() != View.VISIBLE) {
			layoutHeader.setVisibility(View.VISIBLE);
			AnimationUtil.setTranslateAnimation(this, layoutHeader, true, 300,
					new ShowHideListener() {

						@Override
						public void doAfter() {
						}
					});
		}
	}

	public void hideHeaderBar() {
		if (layoutHeader.getVisibility() == View.VISIBLE) {
			AnimationUtil.setTranslateAnimation(this, layoutHeader, false, 300,
					new ShowHideListener() {

						@Override
						public void doAfter() {
							layoutHeader.setVisibility(View.GONE);
						}
					});
		}
	}

	public void initSideBar(Bundle savedInstanceState) {
		// The behind view must be set first, because the R.id.menu_frame container used below
		// lives in that layout.
		setBehindContentView(R.layout.menu_frame);
		layoutInflater = getLayoutInflater();
		// A new MenuLeft is created only on a fresh start; after a restore the FragmentManager has
		// already re-added it, so the existing one is looked up to avoid a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			mFrag = new MenuLeft();
			mFrag.setLisCatItems(DataManager
					.genToolMenuEntitiesShipper(MainActivity.this));
			// Set Listener when click item on items list,fragmentlist
			mFrag.setOnItemMenuClicked(this);
			fragmentTransaction.replace(R.id.menu_frame, mFrag);
			fragmentTransaction.commit();

		} else {
			mFrag = (MenuLeft) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		// margin touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	/**
	 * Sets the image of the side-bar toggle in the header.
	 */
	public void setIconSideBar(int id) {
		// toogle icon
		toggleIcon.setImageResource(id);
	}

	public void setIconRight(int id) {
		// header icon
		iconRight.setImageResource(id);
	}

	/**
	 * Shows the right header button and sets its icon; the one-argument form keeps the current
	 * icon.
	 */
	public void showRightIcon(int id) {
		layoutHeaderRight.setVisibility(View.VISIBLE);
		setIconRight(id);
	}

	public void showRightIcon() {
		layoutHeaderRight.setVisibility(View.VISIBLE);
	}

	public void hideRightIcon() {
		layoutHeaderRight.setVisibility(View.GONE);
	}

	/**
	 * Opens the home screen with a plus icon and touch swiping off. If home is already current it
	 * only closes the menu; otherwise way picks the animation: 0 slides from the left, 1 from the
	 * right, 2 fades, and any other value such as -1 from the menu uses none.
	 */
	public void addHomeFragment(ToolEntity toolEntity, int way) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		showRightIcon(R.drawable.icon_plus);
		// no touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		showHeaderBar();
		// check cur fragment
		if (curFragment != null && curFragment instanceof HomeFragment) {
			getSlidingMenu().showContent(true);
		} else {
			// check way to animation
			if (way == 0) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left);
			} else if (way == 1) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else if (way == 2) {
				fragmentTransaction.setCustomAnimations(R.anim.alpha_in,
						R.anim.alpha_out);
			}
			// save last fragment
			preFragment = curFragment;
			// The fragment is created and put on the back stack only the first time; later calls
			// show the cached instance, so its state is kept between visits.
			if (shopHomeFragment == null) {
				shopHomeFragment = new HomeFragment();
				fragmentTransaction.add(R.id.content_frame_main,
						shopHomeFragment);
				fragmentTransaction.addToBackStack(null);
			} else {
				fragmentTransaction.show(shopHomeFragment);
				getSlidingMenu().showContent(true);
			}
			// change current fragment
			curFragment = shopHomeFragment;
			// On the very first add there is nothing to hide, so preFragment is pointed at the new
			// fragment instead of left null.
			if (preFragment != null) {
				fragmentTransaction.hide(preFragment);
			} else {
				preFragment = curFragment;
			}
			fragmentTransaction.commit();
		}

	}

	/**
	 * Same flow as addHomeFragment for the inbox, but with the right button hidden and swiping
	 * allowed anywhere on the screen.
	 */
	public void addShipInboxFragment(ToolEntity toolEntity, int way) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		showHeaderBar();
		hideRightIcon();
		// fullscreen touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		if (curFragment != null && curFragment instanceof InboxFragment) {
			getSlidingMenu().showContent(true);
		} else {
			if (way == 0) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left);
			} else if (way == 1) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else if (way == 2) {
				fragmentTransaction.setCustomAnimations(R.anim.alpha_in,
						R.anim.alpha_out);
			}
			// save last fragment
			preFragment = curFragment;
			if (shopInboxFragment == null) {
				shopInboxFragment = new InboxFragment();
				fragmentTransaction.add(R.id.content_frame_main,
						shopInboxFragment);
				fragmentTransaction.addToBackStack(null);
			} else {
				fragmentTransaction.show(shopInboxFragment);
				getSlidingMenu().showContent(true);
			}
			// change current fragment
			curFragment = shopInboxFragment;
			if (preFragment != null) {
				fragmentTransaction.hide(preFragment);
			} else {
				preFragment = curFragment;
			}
			fragmentTransaction.commit();
		}

	}

	/**
	 * Same flow as addHomeFragment for favourites, with the right button hidden and full-screen
	 * swiping.
	 */
	public void addListFavouriteFragment(ToolEntity toolEntity, int way) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		showHeaderBar();
		hideRightIcon();
		// fullscreen touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		if (curFragment != null && curFragment instanceof FavouriteFragment) {
			getSlidingMenu().showContent(true);
		} else {
			if (way == 0) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left);
			} else if (way == 1) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else if (way == 2) {
				fragmentTransaction.setCustomAnimations(R.anim.alpha_in,
						R.anim.alpha_out);
			}
			// save last fragment
			preFragment = curFragment;
			if (listFavouriteFragment == null) {
				listFavouriteFragment = new FavouriteFragment();
				fragmentTransaction.add(R.id.content_frame_main,
						listFavouriteFragment);
				fragmentTransaction.addToBackStack(null);
			} else {
				fragmentTransaction.show(listFavouriteFragment);
				getSlidingMenu().showContent(true);
			}
			// change current fragment
			curFragment = listFavouriteFragment;
			if (preFragment != null) {
				fragmentTransaction.hide(preFragment);
			} else {
				preFragment = curFragment;
			}
			fragmentTransaction.commit();
		}

	}

	/**
	 * Same flow as addHomeFragment for the billing list, with a search icon on the right and
	 * swiping only from the edge; there is no branch for way 2, so a fade request gets no custom
	 * animation.
	 */
	public void addShipBillingFragment(ToolEntity toolEntity, int way) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		layoutHeaderRight.setVisibility(View.VISIBLE);
		// margin touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		showHeaderBar();
		showRightIcon(R.drawable.icon_search);
		if (curFragment != null && curFragment instanceof BillingFragment) {
			getSlidingMenu().showContent(true);
		} else {
			if (way == 0) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left);
			} else if (way == 1) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
			// save last fragment
			preFragment = curFragment;
			if (shopStateBillingFragment == null) {
				shopStateBillingFragment = new BillingFragment();
				fragmentTransaction.add(R.id.content_frame_main,
						shopStateBillingFragment);
				fragmentTransaction.addToBackStack(null);
			} else {
				fragmentTransaction.show(shopStateBillingFragment);
				getSlidingMenu().showContent(true);
			}
			// change current fragment
			curFragment = shopStateBillingFragment;
			if (preFragment != null) {
				fragmentTransaction.hide(preFragment);
			} else {
				preFragment = curFragment;
			}
			fragmentTransaction.commit();
		}

	}

	/**
	 * Same flow as addHomeFragment for the graph screen, with the right button hidden and
	 * full-screen swiping.
	 */
	public void addGrapthFragment(ToolEntity toolEntity, int way) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		showHeaderBar();
		hideRightIcon();
		// fullscreen touch mode
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		if (curFragment != null && curFragment instanceof GrapthFragment) {
			getSlidingMenu().showContent(true);
		} else {
			if (way == 0) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left);
			} else if (way == 1) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else if (way == 2) {
				fragmentTransaction.setCustomAnimations(R.anim.alpha_in,
						R.anim.alpha_out);
			}
			// save last fragment
			preFragment = curFragment;
			if (grapthFragment == null) {
				grapthFragment = new GrapthFragment();
				fragmentTransaction.add(R.id.content_frame_main,
						grapthFragment);
				fragmentTransaction.addToBackStack(null);
			} else {
				fragmentTransaction.show(grapthFragment);
				getSlidingMenu().showContent(true);
			}
			// change current fragment
			curFragment = grapthFragment;
			if (preFragment != null) {
				fragmentTransaction.hide(preFragment);
			} else {
				preFragment = curFragment;
			}
			fragmentTransaction.commit();
		}

	}

	/**
	 * Swaps back to preFragment with a slide from the right; preFragment is left unchanged, so a
	 * second call hides and shows the same fragment.
	 */
	public void showPreFragment() {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_right);
		fragmentTransaction.hide(curFragment);
		fragmentTransaction.show(preFragment);
		curFragment = preFragment;

		fragmentTransaction.commit();
	}

	/**
	 * menu left item click listener
	 */
	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		// The menu list item is read straight from the adapter, so tool ids decide the action, not
		// list positions.
		ToolEntity toolEntity = (ToolEntity) listView.getAdapter().getItem(position);
		if (toolEntity != null) {
			int catId = toolEntity.getToolId();
			// Ids 0, 3, 4, 6 and 8 open fragments and mark the row as picked in the menu; 5 and 7
			// start other activities without changing the picked row; 20 logs out; any other id
			// does nothing.
			switch (catId) {
			case 0:
				mFrag.adapter.setPickPosition(position);
				addHomeFragment(toolEntity, -1);
				getSlidingMenu().showContent(true);
				break;
			case 3:
				mFrag.adapter.setPickPosition(position);
				addShipInboxFragment(toolEntity, -1);
				getSlidingMenu().showContent(true);
				break;

			case 4:
				mFrag.adapter.setPickPosition(position);
				addShipBillingFragment(toolEntity, -1);
				getSlidingMenu().showContent(true);
				break;

			case 7:
				Intent intentSetting = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(intentSetting);
				break;
			case 5:

				Intent intent = new Intent(MainActivity.this,
						AccountActivity.class);
				startActivity(intent);

				break;

			case 6:
				mFrag.adapter.setPickPosition(position);
				addListFavouriteFragment(toolEntity, -1);
				getSlidingMenu().showContent(true);

				break;

			case 8:
				mFrag.adapter.setPickPosition(position);
				addGrapthFragment(toolEntity, -1);
				getSlidingMenu().showContent(true);
				break;

			// outToLogin is not defined here and comes from BaseABSActivity.
			case 20:
				outToLogin();
				break;
			}
		}

	}

	/**
	 * Back first closes an open search bar; only when search is closed does it count toward
	 * quitting.
	 */
	public void onKeyBack() {
		if (isShowSearch) {
			outSearch();
		} else {
			onQuit();
		}

	}

	/**
	 * Two presses within 2000 ms quit. Example: a press at 10000 with preTimeStamp 0 gives 10000 >
	 * 2000, so the toast shows and 10000 is stored; a press at 11500 gives 1500, so the activity
	 * finishes.
	 */
	private void onQuit() {
		long current = System.currentTimeMillis();
		if (current - preTimeStamp > 2000) {
			Toast.makeText(
					this,
					getResources().getString(R.string.pressBackToQuit),
					Toast.LENGTH_SHORT).show();
			preTimeStamp = current;
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true for Back consumes it, so the default Back behaviour of closing the
		// activity never runs.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			onKeyBack();
			return true;

		}
		// Only back is handled here; volume and the other keys go on to the system.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens an empty bill form; a RESULT_OK with UPDATE_BILLING set reloads the waiting-billing
	 * list in onActivityResult.
	 */
	public void goToCreateBill() {
		Intent detailIntent = new Intent(MainActivity.this,
				CreateBillActivity.class);
		startActivityForResult(detailIntent, REQUEST_CREATE_BILLING);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Opens the bill form filled from an existing billing; PRODUCT_FEE carries getPrepaidFee() and
	 * TOTAL_FEE carries getAmountFee(), so the key names differ from the getter names.
	 */
	public void goToCreateBill(ShopBillingDetail shopBilling) {
		Intent intent = new Intent(MainActivity.this, CreateBillActivity.class);
		intent.putExtra("FROM_PLACE", shopBilling.getFromPlace());
		intent.putExtra("TO_PLACE", shopBilling.getToPlace());
		intent.putExtra("SHIP_FEE", shopBilling.getShipFee());
		intent.putExtra("PRODUCT_FEE", shopBilling.getPrepaidFee());
		intent.putExtra("TOTAL_FEE", shopBilling.getAmountFee());
		intent.putExtra("RECEIVER_NAME", shopBilling.getReceiverName());
		intent.putExtra("RECEIVER_NUMBER", shopBilling.getReceviePhoneNumber());
		intent.putExtra("REMARK", shopBilling.getNote());
		startActivityForResult(intent, REQUEST_CREATE_BILLING);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * fromNotify is passed as FROM_NOTIFY; a result carrying UPDATE_FAVOURITE reloads the
	 * favourites list.
	 */
	public void goToDetailBilling(int billingId, boolean fromNotify) {
		Intent detailIntent = new Intent(MainActivity.this,
				DetailBillingActivity.class);
		detailIntent.putExtra("BILLING_ID", billingId);
		detailIntent.putExtra("FROM_NOTIFY", fromNotify);
		startActivityForResult(detailIntent, REQUEST_DETAIL_BIILING);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * init calls this with the push message's order id as billingId and its enroll id as
	 * shipperId.
	 */
	public void goToDetailEnroll(int billingId, int shipperId,
			boolean fromNotify) {
		Intent detailIntent = new Intent(MainActivity.this,
				DetailEnrollActivity.class);
		detailIntent.putExtra("BILLING_ID", billingId);
		detailIntent.putExtra("SHIPPER_ID", shipperId);
		detailIntent.putExtra("FROM_NOTIFY", fromNotify);
		startActivityForResult(detailIntent, REQUEST_DETAIL_ENROLL);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result with no Intent changes nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_DETAIL_ENROLL:
			case REQUEST_DETAIL_BIILING:
				// Enroll and billing details share one branch; favourites are reloaded only if
				// that fragment has already been created.
				boolean isUpdateFavourite = data.getBooleanExtra(
						"UPDATE_FAVOURITE", false);

				if (isUpdateFavourite && listFavouriteFragment != null) {
					listFavouriteFragment.initData();
				}

				break;
			case REQUEST_CREATE_BILLING:

				// The waiting-billing list inside the home fragment is reloaded only when home has
				// been created and the create screen set UPDATE_BILLING.
				boolean isUpdateListBilling = data.getBooleanExtra(
						"UPDATE_BILLING", false);

				if (isUpdateListBilling && shopHomeFragment != null) {
					shopHomeFragment.shipListWaitingBillingFragment.initData();
				}

				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// stop all task
		if (shopHomeFragment != null && shopHomeFragment.shipMapFragment != null) {
			shopHomeFragment.shipMapFragment.stopMonitor();
		}
		// locationReceiver is null when init returned early for a logged-out user, and
		// unregistering a receiver that was never registered would throw.
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Map monitoring is stopped in onPause, onStop and onDestroy, so it is halted whichever of
	 * them runs.
	 */
	@Override
	protected void onStop() {
		// stop all task
		if (shopHomeFragment != null && shopHomeFragment.shipMapFragment != null) {
			shopHomeFragment.shipMapFragment.stopMonitor();
		}

		super.onStop();
	}

	@Override
	protected void onPause() {
		// stop all task
		if (shopHomeFragment != null && shopHomeFragment.shipMapFragment != null) {
			shopHomeFragment.shipMapFragment.stopMonitor();
		}
		DeployGate.unregisterCallback(this);
		super.onPause();
	}

	/**
	 * Monitoring is restarted whenever the screen returns to the foreground, balancing the stop in
	 * onPause; the DeployGate callback is registered here and removed in onPause.
	 */
	@Override
	protected void onResume() {
		// restart map monitoring
		if (shopHomeFragment != null && shopHomeFragment.shipMapFragment != null) {
			shopHomeFragment.shipMapFragment.startMonitor();
		}
		DeployGate.registerCallback(this, true);
		super.onResume();
	}

	/**
	 * No action is taken on any of the three DeployGate callbacks.
	 */
	@Override
	public void onInitialized(boolean enable) {

	}

	@Override
	public void onStatusChanged(boolean enable, boolean published,
			String owner_name, boolean authorized) {

	}

	@Override
	public void onUpdateAvailable(int revision, String version_name, int size) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Any non-granted result finishes the activity; with an empty result array the loop finds
		// no denial and a fresh MainActivity is started in a cleared new task.
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {

			// If request is cancelled, the result arrays are empty.

			for (int permission : grantResults) {
				if (permission != PackageManager.PERMISSION_GRANTED) {
					finish();
					return;
				}
			}

			Intent refresh = new Intent(this, MainActivity.class);
			refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(refresh);
			return;
		}

		}
	}

}
