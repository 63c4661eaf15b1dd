/*
 * Lets a viewer pick a subscription plan or a pay-per-view plan for one title and then pay for it.
 * onCreate reads the title's details from the launching intent, binds the views, and then builds
 * the plan screen at once or, on Fire devices, after the Amazon purchasing service has been
 * checked for an unfinished purchase. Two asynchronous API calls fill the lists behind the
 * subscription and pay-per-view adapters, and their listener callbacks decide which tabs stay
 * visible. A plan choice is sent either to an Amazon in-app purchase through a bound
 * AmazonIAPService or to the card or PayPal screens, and each path ends by returning RESULT_OK and
 * finishing.
 */
package com.home.tvod.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.adaptor.PPVPlanListAdapter;
import com.home.tvod.adaptor.SubPlanAdapter;
import com.home.tvod.api.controller.GetPPVPayPalToken;
import com.home.tvod.api.controller.GetPPVPlan;
import com.home.tvod.api.controller.GetStudioPlanLists;
import com.home.tvod.api.model.GetPPVPlanInput;
import com.home.tvod.api.model.GetPPVPlanOutput;
import com.home.tvod.api.model.PPVPayPalTokenInput;
import com.home.tvod.api.model.PPVPayPalTokenOutput;
import com.home.tvod.api.model.StudioPlansInput;
import com.home.tvod.api.model.StudioPlansOutput;
import com.home.tvod.model.AmazonIAPData;
import com.home.tvod.model.PPVPlanItem;
import com.home.tvod.model.SubPlansItem;
import com.home.tvod.services.AmazonIAPService;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.PurchaseListener;
import com.home.tvod.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks from the three API controllers, the purchase service and the purchasing listener all
 * arrive on this activity, so each handler works on the shared fields below and not on arguments
 * carried through the flow.
 */
public class PlanSelectionActivity extends AppCompatActivity implements GetPPVPlan.GetPPVPlanListener, GetStudioPlanLists.GetStudioPlanListsListener, GetPPVPayPalToken.GetPPVPayPalTokenListener, AmazonIAPService.AmazonIAPCallbacks, PurchaseListener.PendingPurchaseUpdateListener {

    /**
     * One request code serves both the card payment screen and the PayPal hosted page, so
     * onActivityResult treats their results the same way.
     */
    private static final int PAYMENT_FLOW_REQUEST_CODE = 1003;

    /**
     * Set to this activity in onCreate and used wherever a Context is needed for toasts, dialogs
     * and dp conversion.
     */
    Context mContext;
    PreferenceManager preferenceManager;
    LanguagePreference languagePreference;

    /**
     * Assigned nowhere in this class; only the overload of setUpSubscriptionPlans that takes a
     * width reads it.
     */
    HorizontalGridView subGridView;
    RecyclerView subRecyclerView;
    HorizontalGridView ppvGridView;

    SubPlanAdapter subPlanAdapter;
    PPVPlanListAdapter ppvPlanListAdapter;

    TextView subscriberPriceText;
    TextView subscriberPrice;
    TextView nonSubscriberPriceText;
    TextView nonSubscriberPrice;
    TextView contentName;
    TextView subscriptionTitleTextView;
    TextView noPlanTextView;

    ProgressBarHandler progressBarHandler;

    Button btnSub, btnPPV;

    ListView ppvPlanList;

    FrameLayout ppvFrame;

    LinearLayout linearPPV;

    RadioButton sub_show_radio;
    RadioButton sub_season_radio;
    RadioButton sub_episode_radio;
    RadioButton non_sub_show_radio;
    RadioButton non_sub_season_radio;
    RadioButton non_sub_episode_radio;

    TextView textSub;
    TextView textNonSub;
    TextView sub_show_text;
    TextView sub_show_price;
    TextView sub_season_text;
    TextView sub_season_price;
    TextView sub_episode_text;
    TextView sub_episode_price;
    TextView non_sub_show_text;
    TextView non_sub_show_price;
    TextView non_sub_season_text;
    TextView non_sub_season_price;
    TextView non_sub_episode_text;
    TextView non_sub_episode_price;
    TextView fireTvDisclaimerText;

    LinearLayout linear_single_non_sub_price;
    LinearLayout linear_multi_sub_show;
    LinearLayout linear_multi_sub_season;
    LinearLayout linear_multi_sub_episode;
    LinearLayout linear_multi_non_sub_show;
    LinearLayout linear_multi_non_sub_season;
    LinearLayout linear_multi_non_sub_episode;

    LinearLayout linear_single_sub_price;

    RelativeLayout subRelative;
    RelativeLayout ppvRelative;

    View single_part_ppv_view;
    View multi_part_ppv_sub;
    View multi_part_ppv_non_sub;

    boolean showSub = false;
    boolean showPPV = false;

    /**
     * ppvPlanItems and subPlansItems are handed to their adapters and then refilled in place by
     * the API callbacks, so their positions are the positions the adapters and payment methods
     * index.
     */
    ArrayList<PPVPlanItem> ppvPlanItems = new ArrayList<>();
    ArrayList<SubPlansItem> subPlansItems = new ArrayList<>();
    ArrayList<String> list;

    String movie_id;
    String content_name;
    String stream_id;
    String content_types_id;
    /**
     * Starts as "$" and is replaced by the currency symbol from the pay-per-view plan response;
     * the adapter built in setUpPPVPlans still holds the first value until it is rebuilt after
     * that response.
     */
    String currencySymbol = "$";
    String currency_id = "";
    String selectOptionText;
    /**
     * Set only by updatePPVUI; preparePPVPaymentData reads its prices, so a price row can only be
     * paid for once a plan has been loaded or selected. resourceLayoutID is chosen in
     * setUpPPVPlans and reused when the adapter is rebuilt.
     */
    PPVPlanItem currentPpvPlanItem = null;
    int currentPpvPlanPosition = 0, resourceLayoutID;

    /**
     * Read from the intent only when content_types_id is "3"; for other types they stay null.
     */
    String season_no, episode_no;

    /**
     * Row frame that is currently activated in the pay-per-view list, kept so the next selection
     * can deactivate it and only one row shows as active.
     */
    FrameLayout prevParentFrame = null;

    //Amazon IAP
    AlertDialog pendingPurchaseDialog;
    /**
     * Created once in onCreate and reused for every purchase; each purchase puts its SKU list and
     * JSON data into it under the same keys, which overwrites the previous values.
     */
    Intent amazonIAPIntent;
    /**
     * True from onServiceConnected until stopIAPServiceIfStarted unbinds; it guards unbindService,
     * which throws if the connection is not bound.
     */
    boolean mBound = false;
    private static final String TAG = "PlanSelectionActivity";
    AmazonIAPService amazonIAPService;
    /**
     * The binder hands back the service object, and registering this activity on it is what routes
     * purchase results to onPurchaseSuccess, onPurchaseFailed and updateProgressBar.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "Connected to AmazonIAPService");
            mBound = true;
            // The cast works only because the service runs in this process and returns its own
            // local binder class.
            AmazonIAPService.LocalBinder binder = (AmazonIAPService.LocalBinder) service;
            amazonIAPService = binder.getServiceInstance();
            amazonIAPService.registerCallback(PlanSelectionActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "Disconnected from AmazonIAPService");
            mBound = false;
        }
    };

    /**
     * Steps run in a fixed order: the layout must be set before initUIItems looks up views, and
     * updateUIItems and initListeners use the views that initUIItems found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;
        this.preferenceManager = PreferenceManager.getPreferenceManager(this);
        this.languagePreference = LanguagePreference.getLanguagePreference(mContext);
        this.progressBarHandler = new ProgressBarHandler(mContext);

        // A stored layout flag of 1 picks the TV layout; both layouts must have the same view ids,
        // because the lookups below do not depend on which one was inflated.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_plan_selection_tv);
        } else {
            setContentView(R.layout.activity_plan_selection);
        }

        // Getting Data From Previous Screen
        this.showSub = getIntent().getBooleanExtra("has_sub", false);
        this.showPPV = getIntent().getBooleanExtra("has_ppv", false);
        this.content_name = getIntent().getStringExtra("content_name");
        this.movie_id = getIntent().getStringExtra("movie_id");
        this.stream_id = getIntent().getStringExtra("stream_id");

        this.content_types_id = getIntent().getStringExtra("content_types_id");

        // Type "3" is the only type that brings season and episode numbers; setUpPPVUI treats
        // types "1", "2" and "4" as single-part and any other type as multi-part with show, season
        // and episode prices.
        if (this.content_types_id.equals("3")) {
            this.season_no = getIntent().getStringExtra("season_no");
            this.episode_no = getIntent().getStringExtra("episode_no");
            Log.d(TAG, episode_no);
        }

        // The stored purchase JSON is the record that onExistingPurchaseResponse later uses to
        // resume an unfinished Amazon purchase.
        Log.d(TAG, "Prev Purchase Info onCreate =>\n" + this.preferenceManager.getAmazonIAPPurchaseJSON());

        initUIItems(); //Initialize UI Items

        updateUIItems(); //Update UI Items with Text from Strings and Translated Contents.

        initListeners();//Initialize Listeners from UI Items.

        // Only the target service is fixed here; the purchase methods add the SKU list and
        // purchase data just before starting it.
        this.amazonIAPIntent = new Intent(this, AmazonIAPService.class);//Initialize AmazonIAPIntent Object.

        // On Fire devices the plan screen is not built yet: onStart asks the purchasing service
        // for updates, and onExistingPurchaseResponse builds the screen only when no unfinished
        // purchase has to be resumed.
        if (Util.DEVICE_TYPE.FIRE == AppConfig.DEVICE_TYPE_2)
            setupIAPOnCreate();
        else
            setUpPlanSelectionUIonCreate();
    }

    private void initUIItems() {
        //For Subscription
        this.subscriptionTitleTextView = findViewById(R.id.subscriptionTitleTextView);
        this.noPlanTextView = findViewById(R.id.noPlanTextView);
        this.fireTvDisclaimerText = findViewById(R.id.fire_tv_disclaimer_text);
        this.btnSub = findViewById(R.id.btnSub);
        this.btnPPV = findViewById(R.id.btnPPV);
        this.subRecyclerView = findViewById(R.id.subRecyclerView);
        this.subRelative = findViewById(R.id.subRelative);
        this.ppvRelative = findViewById(R.id.ppvRelative);

        // For PPV
        this.ppvPlanList = findViewById(R.id.ppvPlanList);

        // For SinglePPV
        this.single_part_ppv_view = findViewById(R.id.single_part_ppv_view);

        //For MultiPPV
        this.multi_part_ppv_sub = findViewById(R.id.multi_part_ppv_sub);
        this.multi_part_ppv_non_sub = findViewById(R.id.multi_part_ppv_non_sub);

        this.linear_single_sub_price = findViewById(R.id.linear_single_sub_price);
        this.linear_single_non_sub_price = findViewById(R.id.linear_single_non_sub_price);
        this.contentName = findViewById(R.id.contentName);

        this.subscriberPriceText = findViewById(R.id.subscriberPriceText);
        this.subscriberPrice = findViewById(R.id.subscriberPrice);
        this.nonSubscriberPriceText = findViewById(R.id.nonSubscriberPriceText);
        this.nonSubscriberPrice = findViewById(R.id.nonSubscriberPrice);

        this.textSub = findViewById(R.id.textSub);
        this.textNonSub = findViewById(R.id.textNonSub);

        this.linear_multi_sub_show = findViewById(R.id.linear_multi_sub_show);
        this.linear_multi_sub_season = findViewById(R.id.linear_multi_sub_season);
        this.linear_multi_sub_episode = findViewById(R.id.linear_multi_sub_episode);

        this.linear_multi_non_sub_show = findViewById(R.id.linear_multi_non_sub_show);
        this.linear_multi_non_sub_season = findViewById(R.id.linear_multi_non_sub_season);
        this.linear_multi_non_sub_episode = findViewById(R.id.linear_multi_non_sub_episode);

        this.sub_show_text = findViewById(R.id.sub_show_text);
        this.sub_show_price = findViewById(R.id.sub_show_price);
        this.sub_show_radio = findViewById(R.id.sub_show_radio);
        this.sub_season_text = findViewById(R.id.sub_season_text);
        this.sub_season_price = findViewById(R.id.sub_season_price);
        this.sub_season_radio = findViewById(R.id.sub_season_radio);
        this.sub_episode_text = findViewById(R.id.sub_episode_text);
        this.sub_episode_price = findViewById(R.id.sub_episode_price);
        this.sub_episode_radio = findViewById(R.id.sub_episode_radio);

        this.non_sub_show_text = findViewById(R.id.non_sub_show_text);
        this.non_sub_show_price = findViewById(R.id.non_sub_show_price);
        this.non_sub_show_radio = findViewById(R.id.non_sub_show_radio);
        this.non_sub_season_text = findViewById(R.id.non_sub_season_text);
        this.non_sub_season_price = findViewById(R.id.non_sub_season_price);
        this.non_sub_season_radio = findViewById(R.id.non_sub_season_radio);
        this.non_sub_episode_text = findViewById(R.id.non_sub_episode_text);
        this.non_sub_episode_price = findViewById(R.id.non_sub_episode_price);
        this.non_sub_episode_radio = findViewById(R.id.non_sub_episode_radio);

        //From XML
        this.ppvFrame = findViewById(R.id.ppvFrame);
        this.linearPPV = findViewById(R.id.linearPPV);

        // The pending-purchase dialog is built once here and reused by showPendingPurchaseDialog,
        // which sets a new title, message and cancellable flag on each call.
        setPendingPurchaseDialog();
    }

    private void updateUIItems() {
        // Each getTextofLanguage call looks up a translated string by key and falls back to the
        // given English text.
        this.selectOptionText = this.languagePreference.getTextofLanguage("SELECT_ONE_OPTIONS", "Please select one of these options.");
        this.subscriptionTitleTextView.setText(this.languagePreference.getTextofLanguage("SELECT_PLAN", "Select Your Plan"));
        this.btnSub.setText(this.languagePreference.getTextofLanguage("SUBSCRIPTION", "Subscription"));
        this.btnPPV.setText(this.languagePreference.getTextofLanguage("PAY_PER_VIEW", "Pay-Per-View"));

        // On Fire devices a purchase disclaimer is shown; on other devices its view is removed
        // from the layout.
        if (Util.DEVICE_TYPE.FIRE == AppConfig.DEVICE_TYPE_2) {
            String firetvdisclamertext = getString(R.string.fire_tv_sub_disclaimer_text);
            String disclaimerText = firetvdisclamertext + "\n" + getString(R.string.fire_tv_help_url_text);
            Spannable spannable = new SpannableString(disclaimerText);
            // The colour span starts at the length of the first part, which is where the added
            // newline sits, so only the help line is coloured. For example, a 40-character
            // disclaimer gives a span from index 40 to the end of the joined text.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryColor)), firetvdisclamertext.length(), disclaimerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.fireTvDisclaimerText.setText(spannable);
            this.fireTvDisclaimerText.setVisibility(View.VISIBLE);
        } else
            this.fireTvDisclaimerText.setVisibility(View.GONE);
    }

    /**
     * On a remote, moving focus onto a tab button is enough to switch the visible panel; no click
     * is needed, and the button's selected state marks the active tab.
     */
    private void initListeners() {
        btnSub.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                subRelative.setVisibility(View.VISIBLE);
                ppvRelative.setVisibility(View.GONE);
                btnSub.setSelected(true);
                btnPPV.setSelected(false);
            }
        });

        btnPPV.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ppvRelative.setVisibility(View.VISIBLE);
                subRelative.setVisibility(View.GONE);
                btnPPV.setSelected(true);
                btnSub.setSelected(false);
            }
        });

        // A row's radio button is cleared when focus leaves it, so a checked mark only stays on
        // the row clicked last while it still has focus.
        linear_multi_sub_show.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) sub_show_radio.setChecked(false);
        });
        linear_multi_sub_season.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) sub_season_radio.setChecked(false);
        });
        linear_multi_sub_episode.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) sub_episode_radio.setChecked(false);
        });

        linear_multi_non_sub_show.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) non_sub_show_radio.setChecked(false);
        });
        linear_multi_non_sub_season.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) non_sub_season_radio.setChecked(false);
        });
        linear_multi_non_sub_episode.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) non_sub_episode_radio.setChecked(false);
        });

        // A one-element array lets the anonymous listener below write to a local value, which a
        // plain local variable would not allow.
        final int[] lastPos = {0};
        // ListView item selection follows D-pad focus, so this runs as the user moves through
        // plans, not only when a row is clicked.
        this.ppvPlanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                lastPos[0] = position;

                // The price rows are about to show another plan's prices, so any radio checked for
                // the old plan is cleared first.
                uncheckAllRadio();

                view.setSelected(true);
                updatePPVUI(position);

                FrameLayout f = view.findViewById(R.id.parentFrame);
                // Child 0 is the first visible row, not always position 0. Its frame is
                // deactivated first, and if it is the selected row the next line activates it
                // again.
                FrameLayout firstView = parent.getChildAt(0).findViewById(R.id.parentFrame);

                if (firstView.isActivated()) firstView.setActivated(false);

                f.setActivated(true);

                // Deactivates the previously active frame unless it is the frame just selected, so
                // exactly one row stays activated.
                if (prevParentFrame != null && !prevParentFrame.equals(f)) {
                    prevParentFrame.setActivated(false);
                }

                setPrevParentFrame(f);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The PurchaseListener is given this activity, which implements its pending-purchase update
     * interface, and it is registered with the application context so it is not tied to a view of
     * this screen.
     */
    private void setupIAPOnCreate() {
        PurchaseListener purchaseListener = new PurchaseListener(this);

        Log.d("TAG", "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(this.getApplicationContext(), purchaseListener);
        Log.d("TAG", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Amazon IAP
        //Call getUserData and getPurchaseUpdates in onStart()
        if (Util.DEVICE_TYPE.FIRE == AppConfig.DEVICE_TYPE_2) {
            // The dialog is cancellable here, and cancelling it runs the cancel listener set in
            // setPendingPurchaseDialog, which closes the screen.
            showPendingPurchaseDialog("In App Purchase", "Checking for Pending Purchases. Please Wait.", true);
            // The two purchasing requests run one second after the dialog is shown;
            // getPurchaseUpdates(false) asks only for updates since the last call, not for the
            // full purchase history.
            new Handler().postDelayed(() -> {
                Log.d("TAG", "onStart: call getUserData");
                PurchasingService.getUserData();
                Log.d("TAG", "onStart: getPurchaseUpdates");
                PurchasingService.getPurchaseUpdates(false);
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Focus goes to the subscription tab whenever subscriptions are shown and otherwise to the
     * pay-per-view tab, and that tab's focus listener makes its panel visible.
     */
    private void setUpPlanSelectionUIonCreate() {
        subscriptionTitleTextView.setVisibility(View.VISIBLE);
        // Shown before the API calls start; the pre-execute callbacks call showProgressBar again,
        // which does nothing while the bar is already showing.
        showProgressBar();

        // showSub and showPPV come from the intent here, and the API callbacks set them to false
        // when a plan request fails.
        if (this.showSub) {
            setUpSubscriptionPlans();
            btnSub.setVisibility(View.VISIBLE);
            subRelative.setVisibility(View.VISIBLE);
        }

        if (this.showPPV) {
            setUpPPVPlans();
            btnPPV.setVisibility(View.VISIBLE);
        }

        if (this.showPPV && this.showSub) {
            btnSub.requestFocus();
        } else if (this.showSub) {
            btnSub.requestFocus();
        } else
            btnPPV.requestFocus();
    }

    /**
     * Pulls linearPPV left by a negative start margin of 180 dp converted to pixels; moveViewRight
     * puts the margin back to zero.
     */
    private void moveViewLeft() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearPPV.getLayoutParams();
        params.setMarginStart(Util.convertDpToPixel(mContext, -180));
        linearPPV.setLayoutParams(params);
    }

    private void moveViewRight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearPPV.getLayoutParams();
        params.setMarginStart(0);
        linearPPV.setLayoutParams(params);
    }

    /**
     * position indexes ppvPlanItems and is saved so a later payment uses the same plan. Types "1",
     * "2" and "4" fill the two single-part prices; any other type fills the six show, season and
     * episode prices.
     */
    private void updatePPVUI(int position) {
        currentPpvPlanPosition = position;
        currentPpvPlanItem = ppvPlanItems.get(position);

        if (this.content_types_id.equalsIgnoreCase("1") || this.content_types_id.equalsIgnoreCase("2") || this.content_types_id.equalsIgnoreCase("4")) {
            subscriberPrice.setText(Util.formatPrice(currentPpvPlanItem.getPriceForSubscribed(), currencySymbol));
            nonSubscriberPrice.setText(Util.formatPrice(currentPpvPlanItem.getPriceForUnsubscribed(), currencySymbol));
        } else {
            sub_show_price.setText(Util.formatPrice(currentPpvPlanItem.getShowSubscribedPrice(), currencySymbol));
            non_sub_show_price.setText(Util.formatPrice(currentPpvPlanItem.getShowUnsubscribedPrice(), currencySymbol));
            sub_season_price.setText(Util.formatPrice(currentPpvPlanItem.getSeasonSubscribedPrice(), currencySymbol));
            non_sub_season_price.setText(Util.formatPrice(currentPpvPlanItem.getSeasonUnsubscribedPrice(), currencySymbol));
            sub_episode_price.setText(Util.formatPrice(currentPpvPlanItem.getEpisodeSubscribedPrice(), currencySymbol));
            non_sub_episode_price.setText(Util.formatPrice(currentPpvPlanItem.getEpisodeUnsubscribedPrice(), currencySymbol));
        }
    }

    /**
     * The adapter is built on the still empty list with the starting currency symbol, and
     * onGetPPVPlanPostExecuted replaces it once plans and the real symbol arrive.
     */
    private void setUpPPVPlans() {
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            resourceLayoutID = R.layout.item_ppv_plan_list_tv;
        } else {
            resourceLayoutID = R.layout.item_ppv_plan_list;
        }
        ppvPlanListAdapter = new PPVPlanListAdapter(this, resourceLayoutID, ppvPlanItems, this.content_types_id, this.currencySymbol);
        ppvPlanList.setAdapter(ppvPlanListAdapter);
        PPVAPICall();
    }

    private void setUpSubscriptionPlans(String width) {
        ViewGroup.LayoutParams pp = subGridView.getLayoutParams();
        pp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        subGridView.setLayoutParams(pp);
        subPlanAdapter = new SubPlanAdapter(this, R.layout.item_sub_plan_row, subPlansItems);
        subGridView.setAdapter(subPlanAdapter);

        subGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
            }
        });

        subGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * A horizontal list whose adapter shares subPlansItems, so onGetStudioPlanListsPostExecuted
     * only has to refill that list and notify the adapter.
     */
    private void setUpSubscriptionPlans() {
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            subPlanAdapter = new SubPlanAdapter(this, R.layout.item_sub_plan_row_tv, subPlansItems);
        } else {
            subPlanAdapter = new SubPlanAdapter(this, R.layout.item_sub_plan_row, subPlansItems);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        subRecyclerView.setLayoutManager(layoutManager);
        subRecyclerView.setAdapter(subPlanAdapter);
        SubAPICall();
    }

    /**
     * Uses the shared auth token and the stored language and location preferences; the result
     * arrives in onGetStudioPlanListsPreExecuted and onGetStudioPlanListsPostExecuted.
     */
    private void SubAPICall() {
        StudioPlansInput studioPlansInput = new StudioPlansInput();
        studioPlansInput.setAuthToken(Util.authTokenStr);
        studioPlansInput.setLangCode(preferenceManager.getLanguageidFromPref());
        studioPlansInput.setCountryCode(preferenceManager.getCountryCodeFromPref());
        studioPlansInput.setState(preferenceManager.getStateFromPref());
        studioPlansInput.setCity(preferenceManager.getCityFromPref());
        new GetStudioPlanLists(studioPlansInput, this).execute();
    }

    /**
     * Sends the title, stream and user ids along with language and location; the response carries
     * the plans, the currency and the subscribed flag that onGetPPVPlanPostExecuted stores.
     */
    private void PPVAPICall() {
        GetPPVPlanInput ppvPlanInput = new GetPPVPlanInput();
        ppvPlanInput.setAuthToken(Util.authTokenStr);
        ppvPlanInput.setMovieID(movie_id);
        ppvPlanInput.setStreamID(stream_id);
        ppvPlanInput.setUserID(preferenceManager.getUseridFromPref());
        ppvPlanInput.setLangCode(preferenceManager.getLanguageidFromPref());
        ppvPlanInput.setCountry(preferenceManager.getCountryCodeFromPref());
        ppvPlanInput.setState(preferenceManager.getStateFromPref());
        ppvPlanInput.setCity(preferenceManager.getCityFromPref());
        new GetPPVPlan(ppvPlanInput, this).execute();
    }

    /**
     * position indexes subPlansItems. On Fire devices the plan is bought through Amazon in-app
     * purchasing; elsewhere the card payment screen gets the plan's currency, price and id, and
     * its result comes back to onActivityResult.
     */
    public void processSubPayment(int position) {
        if (Util.DEVICE_TYPE.FIRE == AppConfig.DEVICE_TYPE_2) {
            subscriptionAmazonIAP(position);
        } else {
            SubPlansItem selectedItem = subPlansItems.get(position);
            Intent intent = new Intent(this, PaymentInfoActivity.class);
            intent.putExtra("currencyId", selectedItem.getCurrency().getId());
            intent.putExtra("currencyCountryCode", selectedItem.getCurrency().getCountryCode());
            intent.putExtra("currencySymbol", selectedItem.getCurrency().getSymbol());
            intent.putExtra("price", selectedItem.getPrice());
            intent.putExtra("selected_plan_id", selectedItem.getId());
            intent.putExtra("from_new_plan_page", true);
            startActivityForResult(intent, PAYMENT_FLOW_REQUEST_CODE);
        }
    }

    /**
     * On Fire devices the plan id is looked up by position inside ppvAmazonIAP; elsewhere the same
     * position picks the plan id sent with the PayPal token request.
     */
    private void processPPVPayment(String content_name, String payment_amount, String payment_amount_with_currency, int position, String seasonNo, String streamID, String purchaseEvent, String purchaseType) {
        if (Util.DEVICE_TYPE.FIRE == AppConfig.DEVICE_TYPE_2) {
            ppvAmazonIAP(content_name, position, payment_amount, seasonNo, streamID, purchaseEvent, purchaseType);
        } else {
            // Other devices pay through PayPal: the token request answers with the checkout page,
            // which onGetPPVPayPalTokenPostExecuted opens.
            PPVPayPalTokenInput ppvPayPalTokenInput = new PPVPayPalTokenInput();
            ppvPayPalTokenInput.setAuthToken(Util.authTokenStr);
            ppvPayPalTokenInput.setUserID(preferenceManager.getUseridFromPref());
            ppvPayPalTokenInput.setMovieID(this.movie_id);
            ppvPayPalTokenInput.setSeasonID(seasonNo);
            ppvPayPalTokenInput.setEpisodeID(streamID);
            ppvPayPalTokenInput.setContentTitle(content_name);
            ppvPayPalTokenInput.setPlanID(ppvPlanItems.get(position).getPlanId());
            ppvPayPalTokenInput.setLangCode(preferenceManager.getLanguageidFromPref());
            ppvPayPalTokenInput.setCountryCode(preferenceManager.getCountryCodeFromPref());
            ppvPayPalTokenInput.setState(preferenceManager.getStateFromPref());
            ppvPayPalTokenInput.setCity(preferenceManager.getCityFromPref());
            new GetPPVPayPalToken(ppvPayPalTokenInput, this).execute();
        }
    }

    /**
     * The SKU is a fixed prefix followed by the plan id, so a plan with id "12" gives the prefix
     * plus "12". The plan data travel to the service as JSON, and any earlier binding is dropped
     * first so the same connection is never bound twice.
     */
    private void subscriptionAmazonIAP(int position) {
        SubPlansItem selectedItem = subPlansItems.get(position);
        String id = selectedItem.getId();
        String planUniqueID = selectedItem.getUniqueId();
        String planAmount = selectedItem.getPrice();
        String itemName = selectedItem.getName();
        String planSKU = "com.example.vodapp.tv.subscription." + id;
        Log.d(TAG, "Plan SKU =>\n" + planSKU);
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(planSKU);

        amazonIAPIntent.putStringArrayListExtra("sku_list", skuList);

        AmazonIAPData iapData = new AmazonIAPData(true, itemName, id, planUniqueID, planAmount);
        String iapJSON = Util.getGson().toJson(iapData);
        amazonIAPIntent.putExtra("amazon_iap_json", iapJSON);

        showProgressBar();

        stopIAPServiceIfStarted();
        // The service is started and then bound: starting lets it run on its own, and binding
        // gives the connection through which it reports back.
        startService(amazonIAPIntent);
        bindService(amazonIAPIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The SKU adds the purchase event after the plan id, so plan "7" bought as "season.subscribed"
     * ends in "7.season.subscribed". The title, season, stream, purchase type and price go to the
     * service as JSON along with it.
     */
    private void ppvAmazonIAP(String contentName, int position, String priceToPay, String seasonNumber, String streamIdToShow, String purchaseEvent, String purchaseType) {
        String planId = ppvPlanItems.get(position).getPlanId();
        String planSKU = "com.example.vodapp.tv.consumables." + planId + "." + purchaseEvent;
        Log.d(TAG, "PPV SKU =>\n" + planSKU);
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(planSKU);

        AmazonIAPData iapData = new AmazonIAPData(false, contentName, planId, this.movie_id, seasonNumber, streamIdToShow, purchaseType, priceToPay);
        String iapJSON = Util.getGson().toJson(iapData);
        amazonIAPIntent.putStringArrayListExtra("sku_list", skuList);
        amazonIAPIntent.putExtra("amazon_iap_json", iapJSON);
        showProgressBar();

        stopIAPServiceIfStarted();
        startService(amazonIAPIntent);
        bindService(amazonIAPIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles both the card and PayPal screens. A result without data is ignored; success passes
     * RESULT_OK up and closes this screen, and anything else shows the message the payment screen
     * sent back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == PAYMENT_FLOW_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                String msg = data.getStringExtra("message");
                Util.showToastMessage(mContext, msg);
            }
        }
    }

    @Override
    public void onGetStudioPlanListsPreExecuted() {
        this.showProgressBar();
    }

    /**
     * The list is cleared and refreshed before the new plans are added, so the adapter never shows
     * a mix of old and new rows.
     */
    @Override
    public void onGetStudioPlanListsPostExecuted(StudioPlansOutput response, int status_code, String message) {
        this.dismissProgressBar();
        if (status_code == 200) {
            subPlansItems.clear();
            subPlanAdapter.notifyDataSetChanged();
            List<SubPlansItem> plans = response.getPlans();
            subPlansItems.addAll(plans);
            subPlanAdapter.notifyDataSetChanged();
        } else {
            // A failed request hides the subscription tab and sets showSub to false, so the check
            // below can show the no-plan message once both plan kinds have failed or are absent.
            this.showSub = false;
            subRelative.setVisibility(View.GONE);
            this.btnSub.setVisibility(View.GONE);
            Util.showToastMessage(mContext, message);
        }

        // Both plan callbacks run this check, so the message appears after whichever one finishes
        // last if neither plan kind is left.
        if (!this.showSub && !this.showPPV) {
            this.noPlanTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetPPVPlanPreExecuted() {
        this.showProgressBar();
    }

    /**
     * The currency and subscribed flag are saved before the adapter and price rows are built,
     * because both read them; the flag is stored as text and later compared with "1".
     */
    @Override
    public void onGetPPVPlanPostExecuted(GetPPVPlanOutput response, int status_code, String message) {
        this.dismissProgressBar();
        if (status_code == 200) {
            currencySymbol = response.getCurrencySymbol();
            currency_id = response.getCurrencyId();
            preferenceManager.setIsSubscribedToPref(String.valueOf(response.getIsSubscribed()));

            this.ppvPlanList.invalidate();
            ppvPlanItems.clear();

            List<PPVPlanItem> ppvPlans = response.getPlan();
            ppvPlanItems.addAll(ppvPlans);
            // A new adapter is built instead of notifying the old one, because the currency symbol
            // is passed in when the adapter is created.
            ppvPlanListAdapter = new PPVPlanListAdapter(this, resourceLayoutID, ppvPlanItems, this.content_types_id, this.currencySymbol);
            ppvPlanList.setAdapter(ppvPlanListAdapter);
            // Run after the preference is written, because it reads the subscribed flag to decide
            // which price column is active.
            setUpPPVUI();
            // A touch screen selects no row, so the first plan's prices are shown until another
            // row is selected.
            if (!ppvPlanItems.isEmpty()) updatePPVUI(0);

        } else {
            this.showPPV = false;
            ppvRelative.setVisibility(View.GONE);
            this.btnPPV.setVisibility(View.GONE);
            Util.showToastMessage(mContext, message);
        }

        if (!this.showSub && !this.showPPV)
            this.noPlanTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetPPVPayPalTokenPreExecuted() {
        this.showProgressBar();
    }

    /**
     * A 200 response carries the URL of the hosted checkout page, which opens with the shared
     * request code; any other status only shows the server message.
     */
    @Override
    public void onGetPPVPayPalTokenPostExecuted(PPVPayPalTokenOutput response, int status_code, String message) {
        this.dismissProgressBar();
        if (status_code == 200) {
            Intent intent = new Intent(mContext, PayPalExpressHostedActivity.class);
            intent.putExtra("url", response.getUrl());
            startActivityForResult(intent, PAYMENT_FLOW_REQUEST_CODE);
        } else {
            Util.showToastMessage(mContext, message);
        }
    }

    /**
     * The subscribed flag decides which price column the viewer may use: that column keeps focus
     * and gets click handlers, while the other loses focus and is greyed out. Setting the list's
     * next-focus-right id makes the right key move from the plan list to the price area.
     */
    private void setUpPPVUI() {
        if (this.content_types_id.equals("1") || this.content_types_id.equals("2") || this.content_types_id.equals("4")) {
            // Single-part PPV
            this.single_part_ppv_view.setVisibility(View.VISIBLE);
            this.multi_part_ppv_sub.setVisibility(View.GONE);
            this.multi_part_ppv_non_sub.setVisibility(View.GONE);

            if (this.preferenceManager.getIsSubscribedFromPref().equals("1"))
                this.linear_single_non_sub_price.setFocusable(false);
            else this.linear_single_sub_price.setFocusable(false);

            if (this.preferenceManager.getIsSubscribedFromPref().equals("1")) {
                this.nonSubscriberPriceText.setTextColor(getResources().getColor(R.color.disabledTextColor));
                this.nonSubscriberPrice.setTextColor(getResources().getColor(R.color.disabledTextColor));
            } else {
                this.subscriberPriceText.setTextColor(getResources().getColor(R.color.disabledTextColor));
                this.subscriberPrice.setTextColor(getResources().getColor(R.color.disabledTextColor));
            }

            this.ppvPlanList.setNextFocusRightId(R.id.single_part_ppv_view);

            contentName.setText(this.content_name);
            if (this.preferenceManager.getIsSubscribedFromPref().equals("1")) {
                this.linear_single_sub_price.setOnClickListener(view -> {
                    preparePPVPaymentData(PURCHASE_TYPE.SINGLE);
                });
            } else {
                this.linear_single_non_sub_price.setOnClickListener(view -> {
                    preparePPVPaymentData(PURCHASE_TYPE.SINGLE);
                });

            }
        } else {
            // Multi-part PPV
            this.single_part_ppv_view.setVisibility(View.GONE);
            this.multi_part_ppv_sub.setVisibility(View.VISIBLE);
            this.multi_part_ppv_non_sub.setVisibility(View.VISIBLE);

            // A subscriber can only use the subscriber prices and anyone else only the
            // non-subscriber prices, so the other column is disabled.
            if (preferenceManager.getIsSubscribedFromPref().equals("1")) disableMultiNonSub();
            else disableMultiSub();

            this.ppvPlanList.setNextFocusRightId(R.id.multi_part_ppv_sub);

            if (preferenceManager.getIsSubscribedFromPref().equals("1")) {
                // Each row checks its own radio and then starts payment for its purchase type;
                // only the active column gets these listeners.
                this.linear_multi_sub_show.setOnClickListener(view -> {
                    sub_show_radio.setChecked(true);
                    preparePPVPaymentData(PURCHASE_TYPE.SHOW);
                });
                this.linear_multi_sub_season.setOnClickListener(view -> {
                    sub_season_radio.setChecked(true);
                    preparePPVPaymentData(PURCHASE_TYPE.SEASON);
                });
                this.linear_multi_sub_episode.setOnClickListener(view -> {
                    sub_episode_radio.setChecked(true);
                    preparePPVPaymentData(PURCHASE_TYPE.EPISODE);
                });
            } else {
                this.linear_multi_non_sub_show.setOnClickListener(view -> {
                    non_sub_show_radio.setChecked(true);
                    preparePPVPaymentData(PURCHASE_TYPE.SHOW);
                });
                this.linear_multi_non_sub_season.setOnClickListener(view -> {
                    non_sub_season_radio.setChecked(true);
                    preparePPVPaymentData(PURCHASE_TYPE.SEASON);
                });
                this.linear_multi_non_sub_episode.setOnClickListener(view -> {
                    non_sub_episode_radio.setChecked(true);
                    preparePPVPaymentData(PURCHASE_TYPE.EPISODE);
                });
            }
        }
    }

    /**
     * Clears all six radios on both columns, which the plan list listener relies on when the
     * viewer moves to another plan.
     */
    public void uncheckAllRadio() {
        this.sub_show_radio.setChecked(false);
        this.sub_season_radio.setChecked(false);
        this.sub_episode_radio.setChecked(false);
        this.non_sub_show_radio.setChecked(false);
        this.non_sub_season_radio.setChecked(false);
        this.non_sub_episode_radio.setChecked(false);
    }

    /**
     * Turns off focus on the non-subscriber rows so the D-pad skips them, disables their radios
     * and greys their labels and prices.
     */
    private void disableMultiNonSub() {
        this.linear_multi_non_sub_show.setFocusable(false);
        this.linear_multi_non_sub_season.setFocusable(false);
        this.linear_multi_non_sub_episode.setFocusable(false);

        this.non_sub_show_radio.setEnabled(false);
        this.non_sub_season_radio.setEnabled(false);
        this.non_sub_episode_radio.setEnabled(false);

        this.textNonSub.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.non_sub_show_text.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.non_sub_season_text.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.non_sub_episode_text.setTextColor(getResources().getColor(R.color.disabledTextColor));

        this.non_sub_show_price.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.non_sub_season_price.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.non_sub_episode_price.setTextColor(getResources().getColor(R.color.disabledTextColor));
    }

    /**
     * Same as disableMultiNonSub, applied to the subscriber rows.
     */
    private void disableMultiSub() {

        this.linear_multi_sub_show.setFocusable(false);
        this.linear_multi_sub_season.setFocusable(false);
        this.linear_multi_sub_episode.setFocusable(false);

        this.sub_show_radio.setEnabled(false);
        this.sub_season_radio.setEnabled(false);
        this.sub_episode_radio.setEnabled(false);

        this.textSub.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.sub_show_text.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.sub_season_text.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.sub_episode_text.setTextColor(getResources().getColor(R.color.disabledTextColor));

        this.sub_show_price.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.sub_season_price.setTextColor(getResources().getColor(R.color.disabledTextColor));
        this.sub_episode_price.setTextColor(getResources().getColor(R.color.disabledTextColor));
    }

    /**
     * Builds the display name, the price and the purchase event for the chosen type from
     * currentPpvPlanItem, then adds ".subscribed" or ".nonsubscribed" from the stored flag and
     * passes only the matching price on. For example, SEASON for a subscriber in season "2" gives
     * the event "season.subscribed", the name suffix " (Season 2)", season "2" and an empty stream
     * id.
     */
    public void preparePPVPaymentData(PURCHASE_TYPE purchaseType) {
        String content_name = "";
        String SUBSCRIBER_PRICE = "";
        String SUBSCRIBER_PRICE_WITH_CURRENCY = "";
        String NON_SUBSCRIBER_PRICE = "";
        String NON_SUBSCRIBER_PRICE_WITH_CURRENCY = "";
        String season_no = "";
        String stream_id = "";
        String content_type = "";
        // EPISODE never sets purchase_event, so it keeps this "episode" default; SINGLE sets no
        // content type, season or stream and sends them as empty strings.
        String purchase_event = "episode";

        switch (purchaseType) {
            case SINGLE:
                content_name = this.content_name;
                SUBSCRIBER_PRICE = currentPpvPlanItem.getPriceForSubscribed();
                NON_SUBSCRIBER_PRICE = currentPpvPlanItem.getPriceForUnsubscribed();
                SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(SUBSCRIBER_PRICE, currencySymbol);
                NON_SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(NON_SUBSCRIBER_PRICE, currencySymbol);
                purchase_event = "single";
                break;
            case SHOW:
                content_name = this.content_name + " (Full Show)";
                SUBSCRIBER_PRICE = currentPpvPlanItem.getShowSubscribedPrice();
                NON_SUBSCRIBER_PRICE = currentPpvPlanItem.getShowUnsubscribedPrice();
                SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(SUBSCRIBER_PRICE, currencySymbol);
                NON_SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(NON_SUBSCRIBER_PRICE, currencySymbol);
                season_no = "";
                stream_id = "";
                content_type = "show";
                purchase_event = "show";
                break;
            case SEASON:
                content_name = this.content_name + " (Season " + this.season_no + ")";
                SUBSCRIBER_PRICE = currentPpvPlanItem.getSeasonSubscribedPrice();
                NON_SUBSCRIBER_PRICE = currentPpvPlanItem.getSeasonUnsubscribedPrice();
                SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(SUBSCRIBER_PRICE, currencySymbol);
                NON_SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(NON_SUBSCRIBER_PRICE, currencySymbol);
                season_no = this.season_no;
                stream_id = "";
                content_type = "season";
                purchase_event = "season";
                break;
            case EPISODE:
                // The episode name uses the season and episode numbers read in onCreate, so this
                // case needs content type "3".
                content_name = this.content_name + " - " + prepareEpisodeString(this.season_no, episode_no);
                SUBSCRIBER_PRICE = currentPpvPlanItem.getEpisodeSubscribedPrice();
                NON_SUBSCRIBER_PRICE = currentPpvPlanItem.getEpisodeUnsubscribedPrice();
                SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(SUBSCRIBER_PRICE, currencySymbol);
                NON_SUBSCRIBER_PRICE_WITH_CURRENCY = Util.formatPrice(NON_SUBSCRIBER_PRICE, currencySymbol);
                season_no = this.season_no;
                stream_id = this.stream_id;
                content_type = "episode";
                break;
        }

        if (preferenceManager.getIsSubscribedFromPref().equals("1")) {
            purchase_event += ".subscribed";
            processPPVPayment(content_name, SUBSCRIBER_PRICE, SUBSCRIBER_PRICE_WITH_CURRENCY, currentPpvPlanPosition, season_no, stream_id, purchase_event, content_type);
        } else {
            purchase_event += ".nonsubscribed";
            processPPVPayment(content_name, NON_SUBSCRIBER_PRICE, NON_SUBSCRIBER_PRICE_WITH_CURRENCY, currentPpvPlanPosition, season_no, stream_id, purchase_event, content_type);
        }
    }

    /**
     * Pads a one-character season or episode with a leading zero, so season "2" and episode "10"
     * give "S02E10". trim only affects the length check, and both values must be non-null.
     */
    private String prepareEpisodeString(String season, String episode) {
        if (season.trim().length() == 1) season = "0" + season;
        if (episode.trim().length() == 1) episode = "0" + episode;

        return "S" + season + "E" + episode;
    }

    /**
     * Called by the plan list listener after each selection to remember the row that is now
     * activated.
     */
    public void setPrevParentFrame(FrameLayout prevParentFrame) {
        this.prevParentFrame = prevParentFrame;
    }

    /**
     * The isShowing checks make repeated show or dismiss calls harmless, which matters because
     * several callbacks show and dismiss the same bar.
     */
    private void showProgressBar() {
        if (progressBarHandler != null && !progressBarHandler.isShowing())
            progressBarHandler.show();
    }

    private void dismissProgressBar() {
        if (progressBarHandler != null && progressBarHandler.isShowing())
            progressBarHandler.dismiss();
    }

    /**
     * The dialog cannot be dismissed without pressing its button; when isError is true the button
     * also closes the screen.
     */
    private void showAmazonIAPDialog(String msg, boolean isError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("InApp Purchase");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Okay", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (isError)
                finishAfterTransition();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts as not cancellable; showPendingPurchaseDialog sets the flag on each use, and a cancel
     * from the back key closes the screen through this listener.
     */
    private void setPendingPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finishAfterTransition();
            }
        });
        pendingPurchaseDialog = builder.create();
    }

    /**
     * Does nothing while the dialog is already showing, so a second call keeps the first title and
     * message. The screen title is hidden so it does not show behind the dialog.
     */
    private void showPendingPurchaseDialog(String title, String msg, boolean cancellable) {
        if (pendingPurchaseDialog != null && !pendingPurchaseDialog.isShowing()) {
            this.subscriptionTitleTextView.setVisibility(View.GONE);//hide the title before showing Alert Box
            pendingPurchaseDialog.setTitle(title);
            pendingPurchaseDialog.setMessage(msg);
            pendingPurchaseDialog.setCancelable(cancellable);
            pendingPurchaseDialog.show();
        }
    }

    private void dismissPendingPurchaseDialog() {
        if (pendingPurchaseDialog != null && pendingPurchaseDialog.isShowing()) {
            pendingPurchaseDialog.dismiss();
        }
    }


    /**
     * Unbinds before the activity stops so the service does not keep a binding to a stopped
     * screen; since the service was also started, unbinding alone does not end it.
     */
    @Override
    protected void onStop() {
        stopIAPServiceIfStarted();
        super.onStop();
    }

    /**
     * Returns RESULT_CANCELED with an empty intent so the caller knows no purchase was made.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    /**
     * Only unbinds, and only when bound; mBound is cleared at once because onServiceDisconnected
     * is not called for an unbind made by this activity.
     */
    private void stopIAPServiceIfStarted() {
        if (mBound) {
            Log.d(TAG, "Unbinding AmazonIAP Service");
            unbindService(mConnection);
            mBound = false;
        }
    }

    // Amazon IAP Service Callbacks
    @Override
    public void onExistingPurchaseResponse(boolean hasExistingPurchase, Receipt receipt, UserData userData) {
        // Answers the check started in onStart. An unfinished purchase with a stored record is
        // handed back to the service with its receipt attached; one without a record is reported
        // as unavailable and the stored record is cleared, and in both cases with nothing to
        // resume the plan screen is built.
        dismissPendingPurchaseDialog();
        stopIAPServiceIfStarted();
        if (hasExistingPurchase) {
            String purchaseInfo = preferenceManager.getAmazonIAPPurchaseJSON();
            // The stored JSON must be non-null; an empty or blank record counts as no record.
            if (purchaseInfo.trim().length() != 0) {
                Log.d(TAG, "Previous Purchase Pending. Starting Purchase Service to handle");
                AmazonIAPData pendingIAPData = Util.getGson().fromJson(purchaseInfo, AmazonIAPData.class);
                // Not cancellable, so the viewer cannot leave while the unfinished purchase is
                // being processed.
                showPendingPurchaseDialog("Processing Previous Purchase", "Purchase of \"" + pendingIAPData.getItemName() + "\" is being processed. Please Wait.\n\nERR_AMZ_IAP_00013", false);
                pendingIAPData.setReceiptID(receipt.getReceiptId());
                pendingIAPData.setAmazonSKU(receipt.getSku());
                String unfulfilledIAP = Util.getGson().toJson(pendingIAPData);
                Log.d(TAG, "Unfulfilled IAPObject =>\n" + unfulfilledIAP);
                // The pending flag, the updated JSON and an empty SKU list tell the service to
                // finish the existing receipt instead of starting a new purchase.
                amazonIAPIntent.putExtra("is_pending_purchase", true);
                amazonIAPIntent.putExtra("amazon_iap_json", unfulfilledIAP);
                amazonIAPIntent.putStringArrayListExtra("sku_list", new ArrayList<>());
                startService(amazonIAPIntent);
                bindService(amazonIAPIntent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                Log.d(TAG, "No Previous Purchase Record Available. Notifying FulfillmentResult.UNAVAILABLE to PurchasingService");
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                preferenceManager.clearAmazonIAPPurchaseJSON();
                setUpPlanSelectionUIonCreate();
            }
        } else {
            preferenceManager.clearAmazonIAPPurchaseJSON();
            setUpPlanSelectionUIonCreate();
        }
    }

    /**
     * Runs on the UI thread because the service may call it from another thread. After a resumed
     * purchase the dialog's button closes the screen; after a new purchase a toast is shown and
     * RESULT_OK is returned to the caller.
     */
    @Override
    public void onPurchaseSuccess(boolean isSubscription, boolean showPendingPurchase, String msg) {
        runOnUiThread(() -> {
            dismissProgressBar();
            stopIAPServiceIfStarted(); // Disconnecting the AmazonIAPService in this step.
            if (showPendingPurchase) {
                dismissPendingPurchaseDialog();
                showAmazonIAPDialog(msg, true);
            } else {
                if (isSubscription)
                    Util.showToastMessage(mContext, languagePreference.getTextofLanguage("SUBSCRIPTION_COMPLETED", "Your subscription process completed successfully."));
                else
                    Util.showToastMessage(mContext, languagePreference.getTextofLanguage("PURCHASE_SUCCESS_ALERT", "You have successfully purchased the content."));

                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * A resumed purchase that fails shows a general message and closes the screen when the button
     * is pressed; a new purchase shows the message with the error text, and closeActivity decides
     * whether the screen closes. With msg "Declined." and an empty error text, trim leaves
     * "Declined. Try Again.".
     */
    @Override
    public void onPurchaseFailed(boolean isSubscription, boolean showPendingPurchase, String errorResponse, String msg, boolean closeActivity) {
        runOnUiThread(() -> {
            dismissProgressBar();
            if (showPendingPurchase) {
                dismissPendingPurchaseDialog();
                showAmazonIAPDialog("Error Occurred. Try Again.", true);
            } else
                showAmazonIAPDialog((msg + " Try Again.\n\n" + errorResponse).trim(), closeActivity);

        });
    }

    /**
     * Lets the service show or hide this screen's progress bar while a purchase is running.
     */
    @Override
    public void updateProgressBar(boolean showProgressBar) {
        if (showProgressBar) showProgressBar();
        else dismissProgressBar();
    }

    /**
     * SINGLE is used for single-part titles and the other three for multi-part titles; each
     * selects which price pair and purchase event preparePPVPaymentData uses.
     */
    private enum PURCHASE_TYPE {
        SINGLE,
        SHOW,
        SEASON,
        EPISODE

    }

}
