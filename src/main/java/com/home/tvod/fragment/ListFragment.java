/*
 * Lists the episodes of one season and carries a chosen episode toward playback. The SERIES_NO and
 * PERMALINK arguments feed GetEpisodeDeatailsAsynTask, whose callback merges episodes into
 * seasonItems, the list the adapter shows; a row tap sends PrePlayingData as JSON to
 * PrePlayingActivity. After login, registration, subscription or plan selection, onActivityResult
 * runs AsyncValidateUserDetails. That leads either to AsyncLoadMonetizationDetails and
 * PlanSelectionActivity, or to a speed test, AsyncLoadVideoUrls, one-by-one subtitle downloads and
 * pageNavigate. These steps pass data through Util's static fields, Util.dataModel and the
 * parallel subtitle lists, and each step starts the next on the main thread.
 */
package com.home.tvod.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.home.apisdk.apiController.GetEpisodeDeatailsAsynTask;
import com.home.apisdk.apiModel.Episode_Details_input;
import com.home.apisdk.apiModel.Episode_Details_output;
import com.home.tvod.AppConfig;
import com.home.tvod.R;
import com.home.tvod.activity.LoginActivity;
import com.home.tvod.activity.PlanSelectionActivity;
import com.home.tvod.activity.PrePlayingActivity;
import com.home.tvod.activity.RegisterActivity;
import com.home.tvod.activity.SeasonDetailsActivity;
import com.home.tvod.activity.SubscriptionActivity;
import com.home.tvod.activity.YoutubePlayer;
import com.home.tvod.adaptor.EpisodeDetailsAdaptor;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.EpisodesListModel;
import com.home.tvod.model.PrePlayingData;
import com.home.tvod.model.SeasonItem;
import com.home.tvod.player.AdPlayerActivity;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.player.ThirdPartyTrailerPlayer;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener of GetEpisodeDeatailsAsynTask, so that task reports its start and its
 * result through the two onGetEpisodeDetails callbacks below, which show the spinner and then fill
 * the list.
 */
public class ListFragment extends Fragment implements GetEpisodeDeatailsAsynTask.GetEpisodeDetailsListener {
    private static final String TAG = "ListFragment";
    ListView listView;
    EpisodeDetailsAdaptor listadapter;
    /**
     * Set in onCreateView from requireContext(); the background tasks, dialogs and toasts use it,
     * so it is null until the view has been created.
     */
    Context context;
    /**
     * Folder for downloaded subtitle files; each DownloadFileFromURL run reassigns it to
     * SubTitleList under the app's files directory.
     */
    File mediaStorageDir;
    Episode_Details_output episode_details_output_item;
    /**
     * Backing list shared with listadapter; rows are updated in place or appended, never replaced,
     * so the adapter always sees the same list object.
     */
    private ArrayList<SeasonItem> seasonItems;
    PreferenceManager preferenceManager;
    private ProgressBarHandler progressBarHandler;
    /**
     * Season number sent with the episode request and passed to PlanSelectionActivity as
     * season_no.
     */
    String series_no;
    private String permalink;
    /**
     * Pool sizing for threadPoolExecutor; these fields sit above workQueue and the executor so
     * their values are already set when those initializers run in declaration order.
     */
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Kept so a request still running can be cancelled before getEpisodeDetailsAPI starts a new
     * one.
     */
    GetEpisodeDeatailsAsynTask getEpisodeDeatailsAsynTask;
    ArrayList<EpisodesListModel> itemData = new ArrayList<>();
    /**
     * isFreeContent and contentTypesId go into every PrePlayingData built by playContent;
     * contentTypesId stays 3 for every episode.
     */
    int isPPV = 0, isAPV = 0, isFreeContent =0, contentTypesId = 3;
    /**
     * movieUniqueIds and content_name are filled by the episode callback and later passed to
     * PrePlayingData and PlanSelectionActivity, so they are null until the first episode response
     * arrives.
     */
    private String movieTrailerUrlStr = "", movieUniqueIds, content_name;
    private boolean isThirdPartyTrailer = false, playstatus_value;
    SeasonItem seasonItem;
    private Bundle arguments;
    AsyncLoadVideoUrls asyncLoadVideoUrls;
    SeasonItem itemToPlay;
    /**
     * Request code for SubscriptionActivity; a RESULT_OK with data re-runs the authorization check
     * in onActivityResult.
     */
    public static final int VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE = 9898;
    /**
     * Bounded to maximumPoolSize entries; a ThreadPoolExecutor only adds threads beyond the 60
     * core ones once this queue of 80 is full, and a submission when both are full is rejected.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
    /**
     * Used for AsyncLoadVideoUrls and AsyncValidateUserDetails through executeOnExecutor, instead
     * of AsyncTask's default serial executor.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    LanguagePreference languagePreference;
    /**
     * Parallel subtitle lists indexed alike: SubTitleName and SubTitleLanguage come from the video
     * details response, FakeSubTitlePath is the queue of remote URLs still to download, and
     * SubTitlePath collects the local .vtt paths handed to the player.
     */
    ArrayList<String> SubTitleName = new ArrayList<>(),SubTitlePath = new ArrayList<>(), FakeSubTitlePath = new ArrayList<>(), SubTitleLanguage = new ArrayList<>();
    /**
     * Display labels and stream URLs for each resolution, filled together so index i of one
     * matches index i of the other; both lists are handed to Util.dataModel.
     */
    private ArrayList<String> ResolutionFormat = new ArrayList<>();
    private ArrayList<String> ResolutionUrl = new ArrayList<>();
    /**
     * Shared client for the three AsyncTask requests; checkNetworkSpeed builds its own.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * One-based row number of the last tapped episode, sent as episode_no to
     * PlanSelectionActivity; tapping the first row gives 1.
     */
    int selectedPos = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the list, sets up the shared helpers and builds the adapter over the still
        // empty seasonItems; the episode request itself waits until onResume.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        progressBarHandler = new ProgressBarHandler(requireContext());
        listView = view.findViewById(R.id.listview);
        context = requireContext();
        preferenceManager = PreferenceManager.getPreferenceManager(context);
        languagePreference = new LanguagePreference(context);
        // The fragment expects an arguments bundle, since getString is called on it directly; the
        // host must always supply one.
        arguments = getArguments();
        seasonItems = new ArrayList<>();
        // SERIES_NO may be absent; the episode callback then shows the no-episode toast instead of
        // rows.
        series_no = arguments.getString("SERIES_NO");
        permalink = arguments.getString("PERMALINK");
        // A click position maps straight to seasonItems because the adapter displays that same
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPos = position + 1;
                playContent(seasonItems.get(position));
            }
        });
        // A TV layout preference of 1 picks the TV row layout; any other value uses the default
        // row layout.
        if (preferenceManager.getTvlayoutFromPref() == 1)
            listadapter = new EpisodeDetailsAdaptor(requireContext(), R.layout.episode_details_item_tv, seasonItems);
        else
            listadapter = new EpisodeDetailsAdaptor(requireContext(), R.layout.episode_details_item, seasonItems);
        listView.setAdapter(listadapter);
        listView.setSmoothScrollbarEnabled(true);
        return view;
    }

    /**
     * Opens LoginActivity under request code 101, whose result handleLoginPageResponse reads.
     */
    private void startLoginFlow() {
        Intent i = new Intent(requireContext(), LoginActivity.class);
        i.putExtra("intent_from_playlist", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 101);
    }

    /**
     * Refuses unpublished episodes; otherwise packs the episode's ids, titles, numbers and banner
     * into PrePlayingData so PrePlayingActivity decides what happens next.
     */
    public void playContent(SeasonItem item)
    {
        // A published flag of "0" stops here with a toast; any other value, even an empty string,
        // counts as published. The flag must be non-null because equals is called on it.
        if (item.getIsMediaPublished().equals("0"))
        {
            Util.showToastMessage(requireContext(),languagePreference.getTextofLanguage("CONTENT_NOT_LIVE", "Content Has not live yet"));
            return;
        }
        // The content id comes from the latest episode response, while the stream id is the tapped
        // episode's own.
        PrePlayingData prePlayingData = new PrePlayingData(contentTypesId, movieUniqueIds, item.getEpisodeStreamUniqueId());
        prePlayingData.setContentTitle(item.getSeasonContentName());
        prePlayingData.setIsFreeContent(isFreeContent);
        prePlayingData.setIsConverted(1);
        prePlayingData.setParentTitle(content_name);
        prePlayingData.setSeasonNo(item.getSeasonNo());
        prePlayingData.setEpisodeNo(item.getEpisodeNo());
        prePlayingData.setContentBanner(item.getPosterForTv());
        Intent i = new Intent(requireContext(), PrePlayingActivity.class);
        // Gson turns the object into a string extra, so the receiving activity must parse the same
        // PrePlayingData shape.
        i.putExtra("pre_playing_data", Util.getGson().toJson(prePlayingData));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    public void onGetEpisodeDetailsPreExecuteStarted() {
        showProgressBar();
    }

    @Override
    public void onGetEpisodeDetailsPostExecuteCompleted(Episode_Details_output output, int status, int response_code, String msg, String movieUniqueId) {
        dismissProgressBar();
        movieUniqueIds = movieUniqueId;
        content_name = output.getName();
        // Rows are updated only when a season number was given and the response holds at least one
        // episode; otherwise the list stays as it was.
        if (series_no != null && output.getEpisodeArray().size() > 0) {
            // Tells the host screen that episodes exist, only when the host is
            // SeasonDetailsActivity.
            if ((requireActivity()) instanceof SeasonDetailsActivity) {
                ((SeasonDetailsActivity) requireActivity()).episodesAvailable();
            }
            ArrayList<SeasonItem> seasonNewItems = new ArrayList<>();
            // Example: with 3 rows shown and 5 episodes returned, rows 0 to 2 are overwritten and
            // episodes 3 and 4 are appended; with 5 shown and 3 returned, rows 3 and 4 keep their
            // old data.
            for (int i = 0; i < output.getEpisodeArray().size(); i++) {
                String episode_title = output.getEpisodeArray().get(i).getEpisode_title();
                String episode_story = output.getEpisodeArray().get(i).getEpisode_story();
                String series_number = output.getEpisodeArray().get(i).getSeries_number();
                String episode_number = output.getEpisodeArray().get(i).getEpisode_number();
                String movie_stream_uniq_id = output.getEpisodeArray().get(i).getMovie_stream_uniq_id();
                String thirdparty_url = output.getEpisodeArray().get(i).getThirdparty_url();
                String video_duration = output.getEpisodeArray().get(i).getVideo_duration();
                String watch_duration = output.getEpisodeArray().get(i).getWatch_duration();
                String poster_for_tv = output.getEpisodeArray().get(i).getMovieUrlForTv();
                String isMediaPublished = output.getEpisodeArray().get(i).getIsMediaPublished();
                // On a refresh the existing rows are updated in place by index. This assumes the
                // response lists the same episodes in the same order. Entries beyond the current
                // list are added below.
                if (i < seasonItems.size()) {
                    seasonItems.get(i).setSeasonContentName(episode_title);
                    seasonItems.get(i).setSeasonStory(episode_story);
                    seasonItems.get(i).setSeasonNo(series_number);
                    seasonItems.get(i).setEpisodeNo(episode_number);
                    seasonItems.get(i).setEpisodeStreamUniqueId(movie_stream_uniq_id);
                    seasonItems.get(i).setEpisodeThirdPartyUrl(thirdparty_url);
                    seasonItems.get(i).setVideo_duration(video_duration);
                    seasonItems.get(i).setVideo_duration_progress(watch_duration);
                    seasonItems.get(i).setPosterForTv(poster_for_tv);
                    seasonItems.get(i).setIsMediaPublished(isMediaPublished);
                } else {
                    // Rows not yet in the list are collected and added in one step below, so the
                    // adapter is notified once.
                    SeasonItem mSeasonList = new SeasonItem(episode_title, episode_story, series_number, episode_number, movie_stream_uniq_id, thirdparty_url, video_duration, watch_duration, poster_for_tv, isMediaPublished);
                    seasonNewItems.add(mSeasonList);
                }
            }
            seasonItems.addAll(seasonNewItems);
            // Needed because rows were changed in place on the adapter's own list; without it the
            // ListView keeps drawing the old values.
            listadapter.notifyDataSetChanged();
        } else {
            // Also reached when series_no is null, even if episodes came back.
            Util.showToastMessage(context, languagePreference.getTextofLanguage("NO_EPISODE", "No Episode Available"));
        }
    }

    /**
     * Downloads one subtitle URL; DownloadFileFromURL.onPostExecute calls this again with the next
     * queued URL, so the files are fetched one after another, not in parallel.
     */
    public void Download_SubTitle(String SubUrl) {
        new DownloadFileFromURL().execute(SubUrl);
    }

    /**
     * Builds the episode request from the arguments and the stored language and location
     * preferences, with a limit of 100, and starts it only when the network check passes.
     */
    private void getEpisodeDetailsAPI() {
        Episode_Details_input episodeDetailsInput = new Episode_Details_input();
        episodeDetailsInput.setAuthtoken(Util.authTokenStr);
        episodeDetailsInput.setPermalink(permalink);
        episodeDetailsInput.setSeries_number(series_no);
        episodeDetailsInput.setLimit("100");
        // The user id is set only when one is stored; otherwise it is left unset on the input.
        if (preferenceManager.getUseridFromPref() != null)
            episodeDetailsInput.setUserid(preferenceManager.getUseridFromPref());
        episodeDetailsInput.setLang_code(preferenceManager.getLanguageidFromPref());
        episodeDetailsInput.setCountry(preferenceManager.getCountryCodeFromPref());
        episodeDetailsInput.setState(preferenceManager.getStateFromPref());
        episodeDetailsInput.setCity(preferenceManager.getCityFromPref());
        if (Util.checkNetwork(requireContext())) {
            // A request still running is cancelled first, so only the newest one is left running.
            if (getEpisodeDeatailsAsynTask != null && getEpisodeDeatailsAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
                getEpisodeDeatailsAsynTask.cancel(true);
            }
            getEpisodeDeatailsAsynTask = new GetEpisodeDeatailsAsynTask(episodeDetailsInput, ListFragment.this, requireContext());
            getEpisodeDeatailsAsynTask.execute();
        } else {
            Util.showToastMessage(requireContext(), LanguagePreference.getLanguagePreference(context).getTextofLanguage("NO_INTERNET_CONNECTION", "No Internet Connection"));
        }
    }

    /**
     * Starts playback once subtitles are in place, passing subtitle names and local file paths.
     * The ad player is chosen only when ad network id and pre-roll are both 1, the license URL is
     * blank and playback is not resuming; every other case opens PlayerActivity directly.
     */
    private void pageNavigate() {

        if (Util.dataModel.getAdNetworkId() == 1 && Util.dataModel.getPreRoll() == 1 && Util.ylicence.trim().length() == 0 && !Util.resume_playback) {
            Intent i = new Intent(context, AdPlayerActivity.class);
            i.putExtra("SubTitleName", SubTitleName);
            i.putExtra("SubTitlePath", SubTitlePath);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        } else {
            Intent i = new Intent(getActivity(), PlayerActivity.class);
            // Records that no ad screen led here, since this path skips AdPlayerActivity.
            Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("SubTitleName", SubTitleName);
            i.putExtra("SubTitlePath", SubTitlePath);

            startActivity(i);
        }

    }

    /**
     * Its result returns under VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE, which re-runs
     * the authorization check.
     */
    private void subscriptionNavigate() {
        Intent i = new Intent(context, SubscriptionActivity.class);
        startActivityForResult(i, VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE);
    }

    /**
     * Opens plan selection with flags saying whether subscription and pay-per-view options apply,
     * plus the ids from Util.dataModel and this season and episode. The trims need both ids
     * non-null. The result returns as request code 9897.
     */
    private void planSelectionNavigate(boolean has_sub_status, boolean is_purchase_status)
    {
        Intent i = new Intent(requireContext(), PlanSelectionActivity.class);
        i.putExtra("has_sub", has_sub_status);
        i.putExtra("has_ppv", is_purchase_status);
        i.putExtra("content_types_id", String.valueOf(Util.dataModel.getContentTypesId()));
        i.putExtra("content_name", content_name);
        i.putExtra("movie_id", Util.dataModel.getMovieUniqueId().trim());
        i.putExtra("stream_id", Util.dataModel.getStreamUniqueId().trim());
        i.putExtra("season_no", series_no);
        i.putExtra("episode_no", String.valueOf(selectedPos));
        startActivityForResult(i, 9897);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // After a subscription, authorization is checked again so a user who now has access
            // can move on toward playback.
            case VIDEO_PLAY_BUTTON_CLICK_SUBSCRIPTION_REQUEST_CODE:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        asyncValidateUserDetails = new AsyncValidateUserDetails();
                        asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                    }
                }
                break;
            }
            case 101:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        handleLoginPageResponse(data);
                    }
                }
                break;
            }
            case 201:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        handleRegisterPageResponse(data);
                    }
                }
                break;
            }
            // 9897 is the plan selection request code from planSelectionNavigate; a completed
            // purchase re-runs the same check.
            case 9897:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        asyncValidateUserDetails = new AsyncValidateUserDetails();
                        asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads the auth result enum stored under user_auth_activity_result. Success re-checks
     * authorization, failure toasts, a register request opens RegisterActivity under 201, and any
     * other value gives a generic error toast.
     */
    private void handleLoginPageResponse(@NonNull Intent data)
    {
        Util.USER_AUTH_ACTIVITY_RESULT response = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (response)
        {
            case LOGIN_SUCCESS:
            {
                asyncValidateUserDetails = new AsyncValidateUserDetails();
                asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                break;
            }
            case LOGIN_FAILED:
            {
                Util.showToastMessage(requireContext(), "Login Failed");
                break;
            }
            case REGISTER_REQUEST:
            {
                Intent i = new Intent(requireContext(), RegisterActivity.class);
                i.putExtra("intent_from_playlist", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(i, 201);
                break;
            }
            default:
            {
                Util.showToastMessage(requireContext(), "Error Occurred!");
            }
        }
    }

    /**
     * Mirror of the login handler: success re-checks authorization and a login request opens
     * LoginActivity under 101, so the user can move between the two screens and either success
     * leads to the same check.
     */
    private void handleRegisterPageResponse(@NonNull Intent data)
    {
        Util.USER_AUTH_ACTIVITY_RESULT response = (Util.USER_AUTH_ACTIVITY_RESULT) data.getSerializableExtra("user_auth_activity_result");
        switch (response)
        {
            case REGISTER_SUCCESS:
            {
                asyncValidateUserDetails = new AsyncValidateUserDetails();
                asyncValidateUserDetails.executeOnExecutor(threadPoolExecutor);
                break;
            }
            case REGISTER_FAILED:
            {
                Util.showToastMessage(requireContext(), "Register Failed");
                break;
            }
            case LOGIN_REQUEST:
            {
                Intent i = new Intent(requireContext(), LoginActivity.class);
                i.putExtra("intent_from_playlist", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(i, 101);
                break;
            }
            default:
            {
                Util.showToastMessage(requireContext(), "Error Occurred!");
            }
        }
    }

    /**
     * Measures download speed by fetching a test file and stores it in Util.internet_speed as
     * megabits per second with two decimals. Every outcome ends in getVideoDetails, so a failed
     * test only means a speed of "0" is sent.
     */
    private void checkNetworkSpeed(String url)
    {
        showProgressBar();

        // One-element arrays let the anonymous callback write these values, since captured locals
        // must be effectively final.
        final long[] endTime = new long[1];
        final long[] filesize = new long[1];

        // A fresh client is built here; this local shadows the shared client field.
        OkHttpClient client;
        client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url.equals("")?Util.downloadFileUrl:url)
                .build();
        // Timing starts before enqueue, so the measured time includes connection setup as well as
        // the body transfer.
        final long startTime = System.currentTimeMillis();
        // enqueue runs the call on OkHttp's background threads; both callbacks continue there,
        // which is why getVideoDetails moves to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Util.internet_speed = "0";
                getVideoDetails();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status closes the response to free the connection and continues
                // with a speed of "0".
                if (!response.isSuccessful()) {
                    response.close();
                    Util.internet_speed = "0";
                    getVideoDetails();
                    return;
                }
                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    Util.logD(TAG,responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                // The whole body is read into memory only to count its bytes into filesize[0].
                InputStream input = response.body().byteStream();
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];

                    while  ((nRead = input.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    filesize[0] = buffer.size();
                } finally {
                    input.close();
                }
                endTime[0] = System.currentTimeMillis();
                // elapsed download time in milliseconds
                double duration = Math.floor(endTime[0] - startTime);
                double time_Taken = duration / 1000.0;
                // speedInfo assumes a 1024-unit file and is only logged.
                int speedInfo = (int) Math.round(1024.0 / time_Taken);
                // bytes per millisecond, treated as kilobytes per second
                double downloadSpeed = filesize[0] / duration;
                // Example: 1,048,576 bytes in 2000 ms gives 524.288 bytes per ms, 4194.304 here
                // and 4.096 Mbps below, and Math.round(409.6)/100.0 stores "4.1".
                final double kbitps = 8.0 * downloadSpeed;
                final double Mbps = kbitps / 1024.0;
                // Rounds to two decimals by scaling by 100, rounding to a long and dividing back.
                Util.internet_speed = String.valueOf(Math.round(Mbps*100.0)/100.0);
                Util.logD(TAG,"Time taken in secs: " + time_Taken);
                Util.logD(TAG,"kilobyte per sec: " + speedInfo);
                Util.logD(TAG,"Download Speed in KBPS: " + downloadSpeed);
                Util.logD(TAG,"Download Speed in kbPS: " + kbitps);
                Util.logD(TAG,"Download Speed in MBPS: " + downloadSpeed/1024.0);
                Util.logD(TAG,"Download Speed in mbPS: " + Mbps);
                Util.logD(TAG,"File size: " + filesize[0]);
                getVideoDetails();
            }
        });
    }

    /**
     * Runs on the UI thread because AsyncTask must be started there, and because the spinner shown
     * by checkNetworkSpeed is dismissed here before AsyncLoadVideoUrls shows its own dialog.
     */
    public void getVideoDetails()
    {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressBar();
                asyncLoadVideoUrls = new AsyncLoadVideoUrls();
                asyncLoadVideoUrls.executeOnExecutor(threadPoolExecutor);
            }
        });
    }

    /**
     * Focus helpers the host activity can call to move focus into the episode list and query it.
     */
    public void requestListViewFocus(){
        listView.requestFocus();
    }

    public boolean isListViewFocused(){
        return listView.isFocused();
    }

    /**
     * Returns AdapterView.INVALID_POSITION, which is -1, when no row is selected.
     */
    public int getListViewFocusedItem(){
        return listView.getSelectedItemPosition();
    }

    /**
     * True until the first onResume, which always loads episodes.
     */
    boolean firstLoad = true;

    @Override
    public void onResume() {
        // Later resumes, such as returning from another screen, refresh only when a user id is
        // stored and the fragment is still attached; the merge in the episode callback then
        // updates rows, including watch progress, in place.
        if (firstLoad)
        {
            firstLoad = false;
            getEpisodeDetailsAPI();
        }
        else if (preferenceManager.getUseridFromPref()!=null)
        {
            if (isAdded())
                getEpisodeDetailsAPI();
        }
        super.onResume();
    }

    /**
     * The guards make show and dismiss safe to repeat and harmless before onCreateView has created
     * the handler.
     */
    private void showProgressBar()
    {
        if (progressBarHandler!=null && !progressBarHandler.isShowing())
        {
            progressBarHandler.show();
        }
    }

    private void dismissProgressBar()
    {
        if (progressBarHandler!=null && progressBarHandler.isShowing())
        {
            progressBarHandler.dismiss();
        }
    }

    /**
     * Downloads one subtitle into the app's files folder. doInBackground returns null on success
     * and "failed" on any error, so onPostExecute's parameter holds that result, not a URL.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            String result = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Server-reported length, used only for the progress percentage.
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                File root = requireContext().getFilesDir();
                // All subtitles share the SubTitleList folder; a failed mkdirs is only logged, and
                // the FileOutputStream below then throws into the catch.
                mediaStorageDir = new File(root + "/SubTitleList/", "");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Util.logD("App", "failed to create directory");
                    }
                }

                // Names come from the current time in milliseconds, so each download gets a new
                // name unless two start in the same millisecond.
                String rename_file = mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".vtt";
                // The path is recorded before any bytes are written; if the download then fails,
                // onPostExecute removes it again by index.
                SubTitlePath.add(rename_file);
                Util.logD("Sub Array",SubTitlePath.toString());
                output = new FileOutputStream(rename_file);

                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1 KB chunks, counting bytes for the progress value.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    //Writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (java.lang.Exception e) {
                result = "failed";
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } catch (Throwable e) {
                result = "failed";
                e.printStackTrace();
            } finally {
                Util.closeQuietly(output);
                Util.closeQuietly(input);
            }
            return result;
        }


        @Override
        protected void onPostExecute(String file_url) {
            if (file_url != null) {
                // Trace with 3 subtitles: if the first fails, 3 minus 3 gives index 0; if the
                // first succeeded and the second fails, names are 3 and the queue is 2, so index
                // 1. The result always points at the entry now being downloaded.
                int index = SubTitleName.size() - FakeSubTitlePath.size();
                // The guard covers failures before the path was recorded, such as a refused
                // connection, when SubTitlePath is one entry short.
                if (SubTitlePath.size() > index) {
                    SubTitlePath.remove(index);
                }
                SubTitleName.remove(index);
                SubTitleLanguage.remove(index);
            }
            // The head is removed on success and failure alike, so the chain always advances and
            // ends.
            FakeSubTitlePath.remove(0);
            if (FakeSubTitlePath.size() > 0) {
                // A fresh task is created because an AsyncTask instance can execute only once.
                Download_SubTitle(FakeSubTitlePath.get(0).trim());
            } else {
                dismissProgressBar();
                // SubTitlePath now holds only paths from downloads that did not fail.
                pageNavigate();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Fetches stream details for the ids in Util.dataModel, writes URLs, resume position, ads,
     * resolutions, intro and thumbnail settings into Util.dataModel and the subtitle lists, then
     * picks a player or a message in onPostExecute.
     */
    private class AsyncLoadVideoUrls extends AsyncTask<Void, Void, Void>
    {
        private String responseStr;
        String msg;
        /**
         * Stays 0 when no body arrives or parsing fails before code is read, which keeps every
         * 200-only step from running.
         */
        int statusCode;
        ProgressBarHandler pDialog;

        @Override
        protected Void doInBackground(Void... voids)
        {
            HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getVideoDetails").newBuilder();
            httpBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuilder.addQueryParameter("content_uniq_id", Util.dataModel.getMovieUniqueId().trim());
            httpBuilder.addQueryParameter("stream_uniq_id", Util.dataModel.getStreamUniqueId().trim());
            httpBuilder.addQueryParameter("internet_speed", Util.internet_speed);
            httpBuilder.addQueryParameter("ads_network", "spotxchange");
            httpBuilder.addQueryParameter("ads_parameter", Util.getAdsParameter());
            // The stored user id is sent only when the login feature preference is 1, and then it
            // must be non-null since trim is called; otherwise user_id is sent empty.
            if (preferenceManager.getLoginFeatureFromPref() == 1)
            {
                httpBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref().trim());
            }
            else
            {
                httpBuilder.addQueryParameter("user_id", "");
            }

            String URL = httpBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(URL)
                    .build();

            try
            {
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                {
                    // string() reads the whole body into memory and closes it.
                    responseStr = response.body().string();
                    Util.logD(TAG, "AsyncLoadVideoUrls Response =>\n" + responseStr);
                }
                else
                {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            }
            catch (IOException ex1)
            {
                Util.logD(TAG, "IOException =>\n" + ex1.toString());
                responseStr = null;
            }

            try
            {
                JSONObject json_item = null;
                JSONArray jsonArray_sub = null, jsonArray_resolutions = null;
                // Clearing the subtitle lists and both URLs before parsing keeps values from a
                // previous episode from reaching this one when the response lacks them.
                SubTitleName.clear();
                SubTitlePath.clear();
                FakeSubTitlePath.clear();
                SubTitleLanguage.clear();
                Util.dataModel.setVideoUrl("");
                Util.dataModel.setThirdPartyUrl("");

                // With no body, statusCode keeps its default of 0 and nothing below is parsed.
                // onPostExecute then finds no URL and shows the message.
                if (responseStr != null)
                {
                    Util.logD(TAG, "doInBackground: =>" + responseStr);
                    json_item = new JSONObject(responseStr);

                    jsonArray_sub = json_item.optJSONArray("subTitle");
                    jsonArray_resolutions = json_item.optJSONArray("videoDetails");
                    // code must parse as an integer; a missing code yields an empty string,
                    // parseInt throws, and the catch leaves statusCode at 0 and msg unset.
                    statusCode = Integer.parseInt(json_item.optString("code"));
                    msg = json_item.getString("msg");
                }

                if (statusCode == 200)
                {
                    // A value counts as a URL only when present, non-blank and not the literal
                    // text "null"; otherwise the no_data_str resource marks it absent, and
                    // onPostExecute tests the video URL against it.
                    if (json_item.has("videoUrl") && json_item.getString("videoUrl") != null && !json_item.getString("videoUrl").trim().isEmpty() && !json_item.getString("videoUrl").trim().equals("null") && !json_item.getString("videoUrl").trim().matches(""))
                    {
                        Util.dataModel.setVideoUrl(json_item.getString("videoUrl"));
                    }
                    else
                    {
                        Util.dataModel.setVideoUrl(context.getResources().getString(R.string.no_data_str));
                    }

                    if (json_item.has("thirdparty_url") && json_item.getString("thirdparty_url") != null && !json_item.getString("thirdparty_url").trim().isEmpty() && !json_item.getString("thirdparty_url").trim().equals("null") && !json_item.getString("thirdparty_url").trim().matches(""))
                    {
                        Util.dataModel.setThirdPartyUrl(json_item.getString("thirdparty_url"));
                    }
                    else
                    {
                        Util.dataModel.setThirdPartyUrl(context.getResources().getString(R.string.no_data_str));
                    }

                    // A JSON null or missing licenseUrl becomes Util.emptyString; pageNavigate
                    // only picks the ad player when this trims to empty.
                    Util.ylicence = json_item.isNull("licenseUrl") ? Util.emptyString : json_item.optString("licenseUrl", Util.emptyString);

                    // A usable played_length sets the resume position and resume_playback, which
                    // also keeps pageNavigate from picking the ad player; otherwise playback
                    // starts at 0.
                    if (json_item.has("played_length") && json_item.getString("played_length") != null && !json_item.getString("played_length").trim().isEmpty() && !json_item.getString("played_length").trim().equals("null") && !json_item.getString("played_length").trim().matches(""))
                    {
                        Util.dataModel.setPlayPos(Util.parsePlayedLength(json_item.getString("played_length")));
                        Util.resume_playback = true;
                    }
                    else
                    {
                        Util.resume_playback = false;
                        Util.dataModel.setPlayPos(0);
                    }

                    // streaming_restriction of 1 marks streaming allowed; any other or missing
                    // value marks it not allowed, which onPostExecute checks against the
                    // restrict-streaming preference.
                    Util.dataModel.setStreamingAllowed(json_item.optInt("streaming_restriction", 0) == 1);
                    Util.dataModel.setStreamingDevices(json_item.optInt("no_streaming_device", 0));

                    Util.logD("Streaming Restriction", preferenceManager.getIsRestrictStreaming() + "");

                    // Names, remote URLs and codes are added in step, so the three lists keep
                    // equal length for DownloadFileFromURL's index arithmetic; ccbuttoncheck is
                    // set to 1 only here.
                    if (jsonArray_sub != null && jsonArray_sub.length() > 0)
                    {
                        Util.ccbuttoncheck = 1;
                        for (int i = 0; i < jsonArray_sub.length(); i++)
                        {
                            SubTitleName.add(jsonArray_sub.getJSONObject(i).optString("language").trim());
                            FakeSubTitlePath.add(jsonArray_sub.getJSONObject(i).optString("url").trim());
                            SubTitleLanguage.add(jsonArray_sub.getJSONObject(i).optString("code").trim());
                        }
                    }

                    if (json_item.has("adsDetails"))
                    {
                        JSONObject jsonObject = json_item.getJSONObject("adsDetails");
                        Util.dataModel.setVastTag(jsonObject.optString("vast_tag_hd", ""));
                        if (jsonObject.has("adNetwork"))
                        {
                            JSONArray jsonArray = jsonObject.optJSONArray("adNetwork");
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                // Each entry overwrites the same channel id and network id, so the
                                // last entry in adNetwork wins.
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    Util.dataModel.setChannel_id(jsonArray.getJSONObject(i).optString("channel_id", "").trim());
                                    Util.dataModel.setAdNetworkId(jsonArray.getJSONObject(i).optInt("ad_network_id", 0));

                                }
                            }
                        }
                        if (jsonObject.has("adsTime"))
                        {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("adsTime");
                            // The roll flags arrive as strings and "1" turns a roll on; midroll
                            // positions are parsed only when mid is 1 and cleared otherwise.
                            Util.dataModel.setMidRoll(Integer.parseInt(jsonObject1.optString("mid", "0")));
                            Util.dataModel.setPreRoll(Integer.parseInt(jsonObject1.optString("start", "0")));
                            Util.dataModel.setPostRoll(Integer.parseInt(jsonObject1.optString("end", "0")));
                            if (Util.dataModel.getMidRoll() == 1) {
                                Util.dataModel.setAdDetails(jsonObject1.optString("midroll_values"));
                                String midvalues = jsonObject1.optString("midroll_values");
                                Util.dataModel.setMidRollPositions(Util.processMidRollData(midvalues));
                                Util.logD("MID ROLL", Util.processMidRollData(midvalues).toString());
                            } else {
                                Util.dataModel.setAdDetails("");
                                Util.dataModel.setMidRollPositions(new ArrayList<>());
                            }
                        }
                    }
                    if (jsonArray_resolutions != null && jsonArray_resolutions.length() > 0)
                    {
                        ResolutionFormat.clear();
                        ResolutionUrl.clear();
                        // BEST stays as it is and numeric resolutions gain a p, so "720" becomes
                        // "720p"; URLs are added in the same order.
                        for (int i = 0; i < jsonArray_resolutions.length(); i++)
                        {
                            if (jsonArray_resolutions.getJSONObject(i).optString("resolution").trim().equals("BEST"))
                            {
                                ResolutionFormat.add(jsonArray_resolutions.getJSONObject(i).optString("resolution").trim());
                            }
                            else
                            {
                                ResolutionFormat.add(jsonArray_resolutions.getJSONObject(i).optString("resolution").trim() + "p");
                            }

                            ResolutionUrl.add(jsonArray_resolutions.getJSONObject(i).optString("url").trim());
                        }
                        Util.dataModel.setResolutionFormat(ResolutionFormat);
                        Util.dataModel.setResolutionUrl(ResolutionUrl);
                    }

                    // The default resolution is normalised the same way so indexOf can find it,
                    // e.g. "480" looks up "480p"; a value missing from the list stores -1.
                    if (json_item.has("videoResolution") && json_item.getString("videoResolution") != null && !json_item.getString("videoResolution").trim().equals(""))
                    {
                        String tempResolution = json_item.getString("videoResolution").trim();
                        if (!tempResolution.equals("BEST"))
                            tempResolution += "p";
                        Util.dataModel.defaultResolutionName = tempResolution;
                        Util.dataModel.defaultResolutionPosn = ResolutionFormat.indexOf(tempResolution);
                        Util.selected_resolution = ResolutionFormat.indexOf(tempResolution);
                    }

                    // Skip Intro Data Parsing from API
                    JSONObject skip_obj = json_item.optJSONObject("skip_intro");
                    if (skip_obj != null) {
                        int startingTime = skip_obj.optInt("starting_intro_time",0);
                        int endingTime = skip_obj.optInt("ending_intro_time",0);
                        // Skip intro is enabled when the ending time is non-zero, even if the
                        // starting time is 0.
                        Util.dataModel.setSkipIntroEnabled(endingTime != 0);
                        Util.dataModel.setStartingIntroTime(startingTime);
                        Util.dataModel.setEndingIntroTime(endingTime);
                    }

                    // Thumbnail Data Parsing from API
                    JSONObject thumb_obj = json_item.optJSONObject("frame_info");
                    if (thumb_obj != null) {
                        String data = thumb_obj.optString("sprite_image","");
                        // Thumbnail preview is on whenever a sprite image name is present.
                        Util.dataModel.setThumbnailPreviewEnabled(data.length() != 0);
                        Util.dataModel.setThumbRows(thumb_obj.optInt("no_of_row",0));
                        Util.dataModel.setThumbColumns(thumb_obj.optInt("no_of_column",0));
                        Util.dataModel.setThumbInterval(thumb_obj.optInt("thumb_interval",0));
                        Util.dataModel.setThumbSprite(data);
                    }
                }
            }
            catch (Exception e)
            {
                // A parse error is only printed; fields already written to Util.dataModel keep
                // their values and onPostExecute still runs.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            // A dialog separate from the fragment's progressBarHandler, shown on the UI thread
            // before the request.
            pDialog = new ProgressBarHandler(context);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // An IllegalArgumentException while hiding marks the video URL as absent, so the
            // checks below skip the direct player branch.
            try
            {
                if (pDialog != null && pDialog.isShowing())
                {
                    pDialog.hide();
                    pDialog = null;
                }
            }
            catch (IllegalArgumentException ex)
            {
                Util.dataModel.setVideoUrl(context.getResources().getString(R.string.no_data_str));
            }

            // && binds tighter than ||, so this means status 436, or restriction switched on in
            // preferences with streaming not allowed; either case shows msg in a dismissible
            // dialog.
            if (statusCode == 436 || preferenceManager.getIsRestrictStreaming() == 1 && !Util.dataModel.isStreamingAllowed())
            {
                Util.showSimpleDismissibleDialog(requireActivity(), msg, languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), true, false);
            }
            else if (!Util.dataModel.getVideoUrl().matches("") && !Util.dataModel.getVideoUrl().matches(getResources().getString(R.string.no_data_str)))
            {
                if (FakeSubTitlePath.size() > 0)
                {
                    // Old subtitle files are deleted before new ones are fetched; the spinner
                    // shown here is dismissed after the last download.
                    Util.deleteAllSubtitles(requireContext());
                    showProgressBar();
                    Download_SubTitle(FakeSubTitlePath.get(0).trim());
                }
                else
                {
                    pageNavigate();
                }
            }
            else if (!Util.dataModel.getThirdPartyUrl().matches(""))
            {
                boolean isYoutubeApiServiceAvailable;
                String thirdPartyUrl = Util.dataModel.getThirdPartyUrl();
                String videoId;

                // The last path segment is taken as the video id, so a URL ending in /embed/abc
                // gives abc; it is only logged here.
                String[] urlSplited = thirdPartyUrl.split("/");
                videoId = urlSplited[urlSplited.length - 1];
                Util.logD("Embedded URL ID", videoId);
                isYoutubeApiServiceAvailable = (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(requireContext()) == YouTubeInitializationResult.SUCCESS);

                if (!isYoutubeApiServiceAvailable || !thirdPartyUrl.contains("://www.youtube") && !thirdPartyUrl.contains("://www.youtu.be") || thirdPartyUrl.contains("live_stream?channel"))
                {
                    Intent thirdPartyTrailer = new Intent(requireContext(), ThirdPartyTrailerPlayer.class);
                    thirdPartyTrailer.putExtra("videoUrl", thirdPartyUrl);
                    startActivity(thirdPartyTrailer);
                }
                else
                {
                    Intent youtube = new Intent(requireContext(), YoutubePlayer.class);
                    youtube.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(youtube);
                }
            }
            else
            {
                Util.showToastMessage(requireContext(), msg);
            }
        }
    }

    /**
     * Asks which purchase options exist for the current episode and sends the user to plan
     * selection with matching flags, or shows why it cannot.
     */
    private class AsyncLoadMonetizationDetails extends AsyncTask<String, Void, Void>
    {
        private String responseStr;
        ProgressBarHandler pDialog;
        String msg;
        int status;
        /**
         * These shadow the outer isPPV; values parsed below stay in this task instance.
         */
        int subscription_bundles = 0, isPPV = 0, voucher = 0;

        @Override
        protected Void doInBackground(String... params)
        {
            HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "GetMonetizationDetails").newBuilder();
            httpBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            httpBuilder.addQueryParameter("stream_id", Util.dataModel.getStreamUniqueId().trim());
            // Passed untrimmed; this task is only started after an authorization check that
            // already trimmed the stored id.
            httpBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref());
            httpBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);
            httpBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            httpBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            httpBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            httpBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());

            String URL = httpBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(URL)
                    .build();

            try
            {
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                }
                else
                {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            }
            catch (IOException ex1)
            {
                Util.logD(TAG, "IOException =>\n" + ex1.toString());
                responseStr = null;
            }

            try
            {
                JSONObject jsonObject_mp = null;
                if (responseStr != null)
                {
                    jsonObject_mp = new JSONObject(responseStr);
                    status = Integer.parseInt(jsonObject_mp.optString("code"));
                    msg = jsonObject_mp.optString("msg");
                }
                // Plan flags are read only on code 200; each must be a non-blank integer string
                // other than "null", otherwise it counts as 0.
                if (status > 0 && status == 200)
                {
                    JSONObject jsonObject = jsonObject_mp.getJSONObject("monetization_plans");

                    if (jsonObject.has("ppv") && jsonObject.optString("ppv") != null && !jsonObject.optString("ppv").trim().isEmpty() && !jsonObject.optString("ppv").trim().equals("null") && !jsonObject.optString("ppv").trim().matches(""))
                    {
                        isPPV = Integer.parseInt(jsonObject.optString("ppv"));
                    }
                    else
                    {
                        isPPV = 0;
                    }

                    if (jsonObject.has("voucher") && jsonObject.optString("voucher") != null && !jsonObject.optString("voucher").trim().isEmpty() && !jsonObject.optString("voucher").trim().equals("null") && !jsonObject.optString("voucher").trim().matches(""))
                    {
                        voucher = Integer.parseInt(jsonObject.optString("voucher"));
                    }
                    else
                    {
                        voucher = 0;
                    }

                    if (jsonObject.has("voucher") && jsonObject.optString("voucher") != null && !jsonObject.optString("voucher").trim().isEmpty() && !jsonObject.optString("voucher").trim().equals("null") && !jsonObject.optString("voucher").trim().matches(""))
                    {
                        voucher = Integer.parseInt(jsonObject.optString("voucher"));
                    }
                    else
                    {
                        voucher = 0;
                    }

                    if (jsonObject.has("subscription_bundles") && jsonObject.optString("subscription_bundles") != null && !jsonObject.optString("subscription_bundles").trim().isEmpty() && !jsonObject.optString("subscription_bundles").trim().equals("null") && !jsonObject.optString("subscription_bundles").trim().matches(""))
                    {
                        subscription_bundles = Integer.parseInt(jsonObject.optString("subscription_bundles"));
                    }
                    else
                    {
                        subscription_bundles = 0;
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure here, including a non-integer flag, clears responseStr so
                // onPostExecute reports a fetch error.
                Log.v("ALEX","exception " + ex.toString());
                responseStr = null;
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressBarHandler(context);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (pDialog != null)
            {
                if (pDialog.isShowing())
                {
                    pDialog.hide();
                    pDialog = null;
                }
            }

            // responseStr is null after a missing body, an IO error or a parse failure.
            if (responseStr == null)
            {
                Util.showToastMessage(requireContext(), "Error in fetching data");
            }
            else if (status == 200)
            {
                String message = languagePreference.getTextofLanguage("ACTIVATE_FROM_WEB", "You are not authorised to view this content. Please activate from website") + " " + getResources().getString(R.string.studio_site);
                // With monetization off in AppConfig, a fixed payment notice is shown through
                // showActivityFinishingDialog instead of any plan screen.
                if (!AppConfig.MONETIZATION_ENABLED)
                {
                    Util.showActivityFinishingDialog(requireActivity(), "Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).", languagePreference.getTextofLanguage("BUTTON_OK", "Ok"), true, false);
                }
                else
                {
                    // PPV with bundles offers both choices, PPV alone offers pay-per-view and
                    // bundles alone offer subscription. The PPV routes need
                    // AppConfig.IS_PPV_ENABLED, else the fixed notice is toasted, and no plan at
                    // all gives a transaction error.
                    if (isPPV == 1 && subscription_bundles == 1)
                    {
                        if (AppConfig.IS_PPV_ENABLED)
                        {
                            planSelectionNavigate(true, true);
                        }
                        else
                        {
                            Util.showToastMessage(requireContext(), "Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                        }
                    }
                    else if (isPPV == 1)
                    {
                        if (AppConfig.IS_PPV_ENABLED)
                        {
                            planSelectionNavigate(false, true);
                        }
                        else
                        {
                            Util.showToastMessage(requireContext(), "Welkom by Voorbeeld TV, u moet egter eers op die webtuiste u betaling doen. U gaan na https://www.voorbeeld-tv.example op u rekenaar of selfoon. Sodra u klaar u betaling gemaak het kan u aanteken op die selfoon of tv toep (App).");
                        }
                    }
                    else if (subscription_bundles == 1)
                    {
                        planSelectionNavigate(true, false);
                    }
                    else
                    {
                        Util.showToastMessage(requireContext(), "Error in Transaction Process");
                    }
                }
            }
            else
            {
                // A non-200 code shows the server message.
                Util.showToastMessage(requireContext(), msg);
            }
        }
    }

    /**
     * Declared here but assigned from onActivityResult and the login and register handlers; each
     * assignment starts a fresh check.
     */
    AsyncValidateUserDetails asyncValidateUserDetails;
    /**
     * Asks whether the signed-in user may watch the current episode and branches on the returned
     * code: plan lookup, a message, or the speed test that leads to playback.
     */
    private class AsyncValidateUserDetails extends AsyncTask<Void, Void, Void>
    {
        private String responseStr, userMessage, validUserStr;
        int status;

        @Override
        protected Void doInBackground(Void... voids)
        {
            HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "isContentAuthorized").newBuilder();
            httpBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            // Requires a stored user id, since trim is called on it.
            httpBuilder.addQueryParameter("user_id", preferenceManager.getUseridFromPref().trim());
            httpBuilder.addQueryParameter("movie_id", Util.dataModel.getMovieUniqueId().trim());
            httpBuilder.addQueryParameter("purchase_type", Util.PURCHASE_TYPE_EPISODE);
            httpBuilder.addQueryParameter("season_id", Util.dataModel.getSeason_id());
            httpBuilder.addQueryParameter("episode_id", Util.dataModel.getEpisode_id());
            httpBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            httpBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            httpBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            httpBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());

            String URL = httpBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(URL)
                    .build();

            try
            {
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                }
                else
                {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            }
            catch (IOException ex1)
            {
                Util.logD(TAG, "IOException =>\n" + ex1.toString());
                responseStr = null;
            }

            try
            {
                JSONObject jsonObject_mp = null;
                if (responseStr != null)
                {
                    jsonObject_mp = new JSONObject(responseStr);
                    // An absent or non-numeric code throws, and the catch sets status 0, which
                    // ends in the no-video toast.
                    status = Integer.parseInt(jsonObject_mp.optString("code"));
                    validUserStr = jsonObject_mp.optString("status");
                    userMessage = jsonObject_mp.optString("msg");
                }
            }
            catch (Exception ex)
            {
                status = 0;
                Util.logD(TAG, "JSON Exception =>\n" + ex.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            showProgressBar();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            dismissProgressBar();

            // 425, 426, 428 and 430 lead to the monetization lookup; 427, 431 and 411 show the
            // server message.
            if (status == 425 || status == 426 || status == 430 || status == 428)
            {
                // Runs on AsyncTask's default executor rather than threadPoolExecutor.
                new AsyncLoadMonetizationDetails().execute();
            }
            else if (status == 427 || status == 431 || status == 411)
            {
                Util.showToastMessage(context, userMessage);
            }
            else if (status == 429)
            {
                // Under 429, a status of OK starts the speed test, which always goes on to load
                // the video, and Unpaid loads plan options; any other text does nothing. Both are
                // matched ignoring case.
                if (validUserStr != null)
                {
                    if (validUserStr.trim().equalsIgnoreCase("OK") || validUserStr.trim().matches("OK") || validUserStr.trim().equals("OK"))
                    {
                        if (Util.checkNetwork(context))
                        {
                            // An empty URL makes checkNetworkSpeed use Util.downloadFileUrl.
                            checkNetworkSpeed("");
                        }
                        else
                        {
                            Util.showToastMessage(context, getResources().getString(R.string.no_internet_connection_str));
                        }
                    }
                    else if (validUserStr.trim().equalsIgnoreCase("Unpaid") || validUserStr.trim().matches("Unpaid") || validUserStr.trim().equals("Unpaid"))
                    {
                        new AsyncLoadMonetizationDetails().execute();
                    }
                }
            }
            else
            {
                // Any other code, including 0 from a failed request or parse, shows the no-video
                // message.
                Util.showToastMessage(requireContext(), getResources().getString(R.string.no_video_available_str));
            }
        }
    }
}
