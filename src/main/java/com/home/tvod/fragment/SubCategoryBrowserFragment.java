/*
 * Shows a leanback browse screen where each row holds the content of one subcategory of a parent
 * category given in the fragment arguments. onActivityCreated starts a task that fetches the
 * subcategory list, and when it finishes it chains AsyncLoadContentListing tasks, one subcategory
 * at a time; each task builds a row into the shared rows list. A batch ends after a fixed number
 * of loads or at the last subcategory, and its rows are then inserted into the main adapter in one
 * call. Selecting a row near the last loaded one starts the next batch, and clicking an item opens
 * a detail activity chosen by content type. The fields counter, checkCounter, rowCounter,
 * insertPosn and isLoadCompleted carry this paging state between the tasks and the listeners.
 */
package com.home.tvod.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.home.tvod.activity.CategoryListingNewUx;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.adaptor.CustomArrayObjectAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.GridItem;
import com.home.tvod.model.SingleItemModel;
import com.home.tvod.model.SubCategoryModel;
import com.home.tvod.ui.CategoryPresenter;
import com.home.tvod.ui.EmptyRowPresenter;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryBrowserFragment extends BrowseSupportFragment
{
	AsyncLoadSubcategoryListing asyncLoadSubcategoryListing;
	AsyncLoadContentListing asyncLoadContentListing;
	
	public static final String TAG					= "SubCategoryBrowserFragment";
	private Drawable mDefaultBackground;
	private DisplayMetrics mMetrics;
	private static final int BACKGROUND_UPDATE_DELAY = 500;
	private static final int NUM_ROWS = 6;
	
	ArrayList<SubCategoryModel> 	subCategoryModels;
	ArrayList<SingleItemModel>		singleItem;
	ArrayList<GridItem> 			itemData;
	private CustomArrayObjectAdapter 	mCategoryRowAdapter;
	
	/*
	 - Fetch Subcategory List, then load the content of each subcategory one by one as a row.
	 */

	String						parent_category_permalink;
	String						parent_category_id;
	boolean						parent_has_child;
	ArrayList<Row> rows;
	private BackgroundManager mBackgroundManager;
	private Uri mBackgroundURI;
	private Runnable mBackgroundTask;
	/**
	 * Row adapters cached by the hash code of the item list each was built from.
	 */
	private Map<Integer, CustomArrayObjectAdapter> mVideoCursorAdapters;
	PreferenceManager preferenceManager;
	
	/**
	 * Pool sizes for the content tasks; onCreate sets allowCoreThreadTimeOut, so idle threads,
	 * core ones included, end after keepAliveTime seconds. Content loads are chained one after
	 * another, so one task runs at a time.
	 */
	int corePoolSize                = 60;
    int maximumPoolSize             = 80;
    int keepAliveTime               = 10;
    
    private final Handler mHandler = new Handler();
    /**
     * counter is the index in subCategoryModels of the subcategory most recently requested;
     * checkCounter counts the loads chained in the current batch.
     */
    int counter = 0;
    int checkCounter = 0;
    /**
     * Position in mCategoryRowAdapter where the next batch's rows are inserted.
     */
    int insertPosn = 0;
    /**
     * Header id for the next row built; it only moves past subcategories whose item_count is
     * non-zero, so row ids stay consecutive.
     */
    int rowCounter = 0;
    /**
     * The next batch starts once the selected row id is at least rowCounter minus this value.
     */
    static final int reloadCounter = 3;
    /**
     * Batch limit for checkCounter. The first batch starts at 0 and ends after loading counter 5,
     * which is six subcategories; later batches start at 1 from the selection listener and load
     * five.
     */
    static final int initialNumOfItems = 5;
    /**
     * True only between batches; it blocks the selection listener from starting a second batch
     * while one is running.
     */
    private boolean isLoadCompleted = false;
    
    /**
     * Queue capacity is maximumPoolSize, 80.
     */
    BlockingQueue<Runnable> workQueue      	    = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor 				threadPoolExecutor  = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 
            								  			keepAliveTime, TimeUnit.SECONDS, workQueue);
    
    /**
     * Replaced by insertRowIntoAdapter with the adapter of each new row.
     */
    CustomArrayObjectAdapter listRowAdapter;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeadersState(HEADERS_DISABLED);
		((ThreadPoolExecutor) threadPoolExecutor).allowCoreThreadTimeOut(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		//Construct row adapter
		preferenceManager	= PreferenceManager.getPreferenceManager(requireContext());
		listRowAdapter 		= new CustomArrayObjectAdapter(new CategoryPresenter(requireContext()));
		ListRowPresenter lrp = new ListRowPresenter();
		// One line of items per ListRow.
		lrp.setNumRows(1);
		mCategoryRowAdapter = new CustomArrayObjectAdapter(lrp);
		setAdapter(mCategoryRowAdapter);
		
		mVideoCursorAdapters	= new HashMap<>();
		rows					= new ArrayList<>();
		setupEventListeners();
		prepareEntranceTransition();
		preferenceManager	= PreferenceManager.getPreferenceManager(requireContext());
		
		// Reads the parent category and filter options from the arguments; filters and sort_by are
		// trimmed and sent with every content request.
		Bundle bundle				= getArguments();
		parent_has_child			= bundle.getBoolean("parent_has_child", false);
		parent_category_permalink	= bundle.getString("parent_category_permalink");
		parent_category_id			= bundle.getString("parent_category_id");
		filters						= bundle.getString("filters");
		sort_by						= bundle.getString("sort_by");

		Util.logD(TAG, "parent_has_child => " + parent_has_child);
		Util.logD(TAG, "parent_category => "+parent_category_id);
		Util.logD(TAG, "filters => "+filters);
		Util.logD(TAG, "sort_by => "+sort_by);

		//Fetch Subcategories
		if (parent_has_child)
		{
			// When parent_has_child is false nothing loads; otherwise the request gets
			// parent_category_id as params[0].
			asyncLoadSubcategoryListing = new AsyncLoadSubcategoryListing();
			asyncLoadSubcategoryListing.execute(parent_category_id);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Fetches the subcategory list for the category id in params[0] and, on success, starts the
	 * content load for the first subcategory. responseStr also acts as the result flag: when it is
	 * null, onPostExecute shows an error toast.
	 */
	private class AsyncLoadSubcategoryListing extends AsyncTask<String, Void, Void>
	{
		int status;
		String responseStr;
		JSONArray subImageSize;
		String subCatID = "", subCatPermalink = "", subCatName = "", subCatImageUrl = "";

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// Replaced on every run, so a reload starts from an empty list.
			subCategoryModels		= new ArrayList<SubCategoryModel>();

			String rootUrl 			= Util.rootUrl().trim();
			HttpUrl.Builder urlBuilder 	= HttpUrl.parse(rootUrl+"getSubCategoryList").newBuilder();
			urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
			urlBuilder.addQueryParameter("category_id", params[0]);
			urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
			String urlBuild 		= urlBuilder.build().toString();
			Request request 	= new Request.Builder()
									.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
									.url(urlBuild)
									.build();
			try
			{
				Response response = client.newCall(request).execute();
				if(response.body() != null)
					responseStr = response.body().string();
			}
			catch (IOException e)
			{
				Util.logD(TAG, getClass().getSimpleName() +" IOException :\n"+e.toString());
			}
			Util.logD(TAG, getClass().getSimpleName()+" Response :\n"+responseStr);

			try
			{
				JSONObject jdata = new JSONObject(responseStr);
				Util.logD(TAG, "AsyncLoadSubcategoryListing: => "+responseStr);

				// A code other than 200, or any exception while parsing (including a missing or
				// non-numeric code), sets responseStr to null, which leads to the error toast.
				status			= Integer.parseInt(jdata.optString("code"));
				if (status == 200)
				{
					JSONArray     	sub_category_list 	= jdata.optJSONArray("sub_category_list");
					int     	sub_category_length 	= sub_category_list.length();
					// Each entry needs a sub_img_size array whose first two values parse as
					// integers, width then height; an entry that throws is logged and skipped, and
					// the rest still load.
					for (int    sub_categoryCounterInt = 0 ; sub_categoryCounterInt < sub_category_length ; sub_categoryCounterInt++)
					{
						try
						{
							JSONObject sub_category_item   		= sub_category_list.optJSONObject (sub_categoryCounterInt);
							subCatID			= sub_category_item.optString ("subcategory_id", "");
							subCatName 			= sub_category_item.optString ("subcat_name", "");
							subCatImageUrl 		= sub_category_item.optString ("subcategory_img_url", "");
							subCatPermalink  	= sub_category_item.optString ("permalink", "");
							subImageSize		= sub_category_item.optJSONArray("sub_img_size");
							String     	subImageWidthStr		= subImageSize.getString(0);
							String     	subImageHeightStr   	= subImageSize.getString(1);
							int         subImageWidthInt 		= Integer.parseInt(subImageWidthStr);
							int         subImageHeightInt   	= Integer.parseInt(subImageHeightStr);

							SubCategoryModel	subCategoryModel	= new SubCategoryModel(subCatID, subCatName, subCatPermalink, subCatImageUrl, subImageWidthInt, subImageHeightInt);
							subCategoryModels.add(subCategoryModel);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					responseStr = null;
				}
			}
			catch (Exception e)
			{
				responseStr = null;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(SubCategoryBrowserFragment.this.isAdded())
			{
				if(responseStr != null)
				{
					// With an empty list, nothing loads and no toast is shown.
					if(subCategoryModels.size() > 0)
					{
						// For example, parent "movies" and subcategory "drama" give the permalink
						// "movies_subcategory_drama".
						String contentPermalink		= parent_category_permalink + "_subcategory_" + subCategoryModels.get(0).getPermalink();
						asyncLoadContentListing = new AsyncLoadContentListing();
						// Runs on the fragment's own pool rather than AsyncTask's default
						// executor.
						asyncLoadContentListing.executeOnExecutor (threadPoolExecutor, contentPermalink);
					}
				}
				else
				{
					Toast.makeText(requireContext(), "Error in fetching data", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

    OkHttpClient 	client 			= DefaultOkHttpClient.getOkHttpClient();
	String filters = "", sort_by = "";
	/**
	 * Fetches up to 200 items for the content permalink in params[0] and keeps the supported ones
	 * as GridItems in itemData. onPostExecute then adds them as a row and either chains the next
	 * subcategory or closes the batch.
	 */
	private class AsyncLoadContentListing extends AsyncTask<String, Void, Void>
	{
		int status;
		String responseStr;
		String tvimage = "", name = "", moviePermalinkStr = "", contentTypeIdStr = "";
		int item_count = 0;
		
		@Override
		protected void onPreExecute()
		{
			// AsyncTask runs onPreExecute on the calling thread before the task is queued, so the
			// flag drops as soon as any load starts.
			isLoadCompleted = false;
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// A fragment field, replaced per task and read back in this task's onPostExecute; only
			// one content task runs at a time.
			itemData		= new ArrayList<GridItem>();
			
			String rootUrl 			= Util.rootUrl().trim();
			HttpUrl.Builder urlBuilder 	= HttpUrl.parse(rootUrl+"getContentList").newBuilder();
			urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
			urlBuilder.addQueryParameter("permalink", params[0]);
			urlBuilder.addQueryParameter("limit", "200");
			// genre is sent only for non-empty filters; orderby is always sent, possibly empty.
			if(filters.trim().length() != 0)
			{
				urlBuilder.addQueryParameter("genre", filters.trim());
			}
			urlBuilder.addQueryParameter("orderby", sort_by.trim());
			urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
			urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
			urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
			urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
			String urlBuild 		= urlBuilder.build().toString();
			Request request 	= new Request.Builder()
									.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
									.url(urlBuild)
									.build();
			try
			{
				Response response = client.newCall(request).execute();
				if(response.body() != null)
					responseStr = response.body().string();
			}
			catch (IOException e)
			{
				Util.logD(TAG, getClass().getSimpleName() +" IOException :\n"+e.toString());
			}
			Util.logD(TAG, getClass().getSimpleName()+" Response :\n"+responseStr);
			
			try
			{
				// When the call fails, jdata stays null and status keeps its initial 0, so the
				// list parsing below is skipped and item_count stays 0.
				JSONObject jdata = null;
				if(responseStr != null)
				{
					Util.logD(TAG,"responseStr: =>"+responseStr);
					jdata = new JSONObject(responseStr);
					status = Integer.parseInt(jdata.optString("status"));
					// The server's item_count, not the size of itemData, decides whether a row is
					// added.
					item_count	= Integer.parseInt(jdata.optString ("item_count", "0"));
				}
				if(status == 200)
				{
					JSONArray jArray = jdata.getJSONArray("movieList");
					int jArrayLen = jArray.length();
					for(int p = 0; p < jArrayLen; p++)
					{
						try
						{
							JSONObject jobj = jArray.getJSONObject(p);
							//Check for supported content types
							contentTypeIdStr		= jobj.optString("content_types_id").trim();
							// Content types 1 to 4 are kept and the rest dropped, so a non-zero
							// item_count can still give an empty list, which shows as the
							// placeholder row.
							if(contentTypeIdStr.equals("1") || contentTypeIdStr.equals("2") || contentTypeIdStr.equals("3") || contentTypeIdStr.equals("4"))
							{
								tvimage			= jobj.optString("posterForTv");
								name 			= jobj.optString("name");
								moviePermalinkStr 	= jobj.optString("permalink");
								contentTypeIdStr		= jobj.optString("content_types_id");
								
								GridItem gridItem = new GridItem(tvimage, moviePermalinkStr, name, contentTypeIdStr);
								itemData.add(gridItem);
							}
						}
						catch (Exception ein)
						{
							ein.printStackTrace();
						}
					}
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(SubCategoryBrowserFragment.this.isAdded())
			{
				// Subcategories that report zero items get no row.
				if(item_count != 0)
				{
					insertRowIntoAdapter (rowCounter, itemData);
				}

				// Keeps chaining while the batch limit is not reached and subcategories remain.
				// For example, with 3 subcategories the loads run 0, 1, 2, and the batch ends
				// after index 2 because counter is no longer below size minus 1, which is 2.
				if (counter >= 0 && checkCounter < initialNumOfItems && counter < subCategoryModels.size() - 1)
				{
					counter++;
					checkCounter++;
					if (item_count != 0)
					{
						// Advances only after a row was actually added, so the next header id
						// follows on.
						rowCounter++;
					}

					showHideProgressBar (true);

					// counter already points at the new subcategory here, and insertRowIntoAdapter
					// takes the header title from this index when the result arrives.
					String contentPermalink	= parent_category_permalink + "_subcategory_" + subCategoryModels.get(counter).getPermalink();
					asyncLoadContentListing = new AsyncLoadContentListing();
					asyncLoadContentListing.executeOnExecutor (threadPoolExecutor, contentPermalink);
				}
				else
				{
					// Batch end: all rows gathered in rows are added at insertPosn in one call,
					// and the next batch goes in after the rows added so far. rows is cleared only after
					// being handed to the adapter.
					showHideProgressBar (false);
					checkCounter = 0;
					isLoadCompleted = true;
					addItems (insertPosn, rows);
					insertPosn	+= rows.size ();
					rows.clear ();
				}
			}
		}
	}
	
	/**
	 * Adapter for this row will have: CategoryPresenter, or EmptyRowPresenter for an empty list
	 */
	private void insertRowIntoAdapter(int position, ArrayList<GridItem> movieList)
	{
		// The cache key is the list's content-based hash; an empty ArrayList always hashes to 1,
		// so every empty row reuses the same placeholder adapter.
		int itemHashCode = movieList.hashCode();
		// The header id is rowCounter, which the selection listener reads back as row.getId(); the
		// title comes from the subcategory at counter, the one just loaded.
		HeaderItem header = new HeaderItem (position, subCategoryModels.get (counter).getSubcategoryName ());
		
		CustomArrayObjectAdapter itemRowAdapter = mVideoCursorAdapters.get(itemHashCode);
		
		if(itemRowAdapter == null)
		{
			if(movieList.size() == 0)
			{
				listRowAdapter 	 		= new CustomArrayObjectAdapter(new EmptyRowPresenter(requireContext()));
				GridItem gridItem 		= new GridItem("", "", "", "");
				// ID 0 makes selecting the placeholder count as selecting the first item of a row.
				gridItem.setID(0);
				listRowAdapter.add(gridItem);
				mVideoCursorAdapters.put(itemHashCode, listRowAdapter);
			}
			else
			{
				listRowAdapter 	 		= new CustomArrayObjectAdapter(new CategoryPresenter(requireContext()));
				for(int i = 0; i < movieList.size (); i++)
				{
					GridItem gridItem = movieList.get(i);
					// The column index is stored in the item; the selection listener treats ID 0
					// as the first item.
					gridItem.setID(i);
					listRowAdapter.add(gridItem);
				}
				mVideoCursorAdapters.put(itemHashCode, listRowAdapter);
			}
			ListRow listRow = new ListRow(header, listRowAdapter);
			// The row is only collected here; it reaches the screen at batch end through addItems.
			rows.add (listRow);
		}
		else
		{
			ListRow listRow = new ListRow(header, itemRowAdapter);
			rows.add (listRow);
		}
	}
	
	private void addItems(int position, ArrayList<Row> movieList)
	{
		// Inserts all the collected rows at position in one adapter change.
		mCategoryRowAdapter.addAll(position, movieList);
	}

	/**
	 * Types 1, 2 and 4 open SinglepartActivity and type 3 opens MultipartActivity, each with the
	 * permalink and "flow_from_category". Anything else, such as the placeholder item whose type
	 * is empty, shows "Content not Supported".
	 */
	private final class ItemViewClickedListener implements OnItemViewClickedListener
	{
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
		{
			if(item instanceof GridItem)
			{
				// The name toast shows on every click, the placeholder's empty name included.
				Toast.makeText(requireContext(), ((GridItem) item).getName(), Toast.LENGTH_SHORT).show();
				
				//Get contentType
				GridItem gridItem	= (GridItem) item;
				String permalink 		= gridItem.getPermalink();
				String movieTypeId		= gridItem.getContentTypeIdStr();
				
				Util.logD(TAG, "onItemClick: Permalink =>" + permalink);
				Util.logD(TAG, "onItemClick: movieTypeId =>" + movieTypeId);
				if (movieTypeId.trim().equalsIgnoreCase("1") || movieTypeId.trim().equalsIgnoreCase("2") || movieTypeId.trim().equalsIgnoreCase("4"))
				{
					//Launch Activity
					Intent gotoSinglePart = new Intent(requireContext(), SinglepartActivity.class);
					gotoSinglePart.putExtra("permalink", permalink);
					gotoSinglePart.putExtra("flow_from", "flow_from_category");
					gotoSinglePart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity (gotoSinglePart);
				}
				else if (movieTypeId.trim().equalsIgnoreCase("3"))
				{
					//Launch Activity
					Intent gotoSinglePart = new Intent(requireContext(), MultipartActivity.class);
					gotoSinglePart.putExtra("permalink", permalink);
					gotoSinglePart.putExtra("flow_from", "flow_from_category");
					gotoSinglePart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity (gotoSinglePart);
				}
				else
				{
					//Content type is not supported
					Util.showToastMessage(requireContext(), "Content not Supported");
				}
			}
		}
	}
	
	/**
	 * Tells the host activity where the cursor is and pages in more rows as the user moves down.
	 */
	private final class ItemViewSelectedListener implements OnItemViewSelectedListener
	{
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
		{
			if(item instanceof GridItem)
			{
				mBackgroundURI	= Uri.parse(((GridItem) item).getTvImage());
				Util.logD(TAG, "Selected Row posn => " + row.getId ());
				GridItem itemData = (GridItem) item;
				Util.logD(TAG, "Selected Col posn => " + itemData.getID ());
				// The host is told whether the cursor is on the first item of a row (ID 0) and
				// whether it is on the first row (row id 0).
				if (itemData.getID() == 0)
				{
					setOverrideDpad (true);
				}
				else
				{
					setOverrideDpad (false);
				}
				if (row.getId() == 0)
				{
					setOverrideDpadUp (true);
				}
				else
				{
					setOverrideDpadUp (false);
				}
			}
			// Load the next subcategory when the selection gets close to the last loaded row
			if (isLoadCompleted && row.getId() >= (rowCounter - reloadCounter) && counter != subCategoryModels.size() - 1)
			{
				counter++;
				checkCounter++;
				rowCounter++;

				String contentPermalink	= parent_category_permalink + "_subcategory_" + subCategoryModels.get(counter).getPermalink();
				asyncLoadContentListing = new AsyncLoadContentListing();
				asyncLoadContentListing.executeOnExecutor (threadPoolExecutor, contentPermalink);
			}
		}
	}
	
	private void setupEventListeners()
	{
		setOnItemViewClickedListener(new ItemViewClickedListener());
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}
	
	/**
	 * Reads mBackgroundURI when it runs, so only the last selection made within the delay is used.
	 */
	private class UpdateBackgroundTask implements Runnable
	{
		@Override
		public void run()
		{
			if(mBackgroundURI != null)
				updateBackground(mBackgroundURI.toString());
		}
	}
	
	/**
	 * Removing the pending post before reposting it 500 ms later means quick cursor moves cause
	 * one background load. mBackgroundTask must already exist from prepareBackgroundManager.
	 */
	private void startBackgroundTimer()
	{
		mHandler.removeCallbacks(mBackgroundTask);
		mHandler.postDelayed(mBackgroundTask, BACKGROUND_UPDATE_DELAY);
	}
	
	private void prepareBackgroundManager()
	{
		// Must run before updateBackground, which uses mBackgroundManager and mMetrics set here.
		mBackgroundManager = BackgroundManager.getInstance(requireActivity());
		//Attach BG manager to window
		mBackgroundManager.attach(getActivity().getWindow());
		mDefaultBackground = this.getResources().getDrawable(com.home.tvod.R.drawable.languageimage, null);
		mBackgroundTask = new UpdateBackgroundTask();
		mMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}
	
	private void updateBackground(String uri)
	{
		Util.logD(TAG,uri);
		// The bitmap is requested at the screen's pixel size and center-cropped; only a successful
		// load reaches onResourceReady and changes the window background.
		final int width = mMetrics.widthPixels;
		final int height = mMetrics.heightPixels;

		RequestOptions options = new RequestOptions().centerCrop().error(mDefaultBackground);
		Glide.with(requireContext())
				.asBitmap()
				.load(uri)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.apply(options)
				.into(new CustomTarget<Bitmap>(width, height)
				{
					@Override
					public void onLoadCleared (@Nullable Drawable placeholder) {

					}

					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
					{
						mBackgroundManager.setBitmap(resource);
						Util.logD(TAG,""+resource.getByteCount());
					}
				});
	}

	private void setOverrideDpad(boolean isOverrideDpad)
	{
		// The isAdded check skips calls that arrive after the fragment is detached; the cast
		// assumes the host is CategoryListingNewUx.
		if (isAdded ())
		{
			((CategoryListingNewUx) requireActivity()).setOverrideDpad (isOverrideDpad);
		}
	}

	private void setOverrideDpadUp(boolean isOverrideDpadUp)
	{
		if (isAdded ())
		{
			((CategoryListingNewUx) requireActivity())
					.setOverrideDpadUp(isOverrideDpadUp);
		}
	}

	private void showHideProgressBar(boolean shouldShow)
	{
		// Unlike the D-pad setters, this checks the host type before casting, so other hosts
		// simply show no progress bar.
		if (isAdded () && requireActivity() instanceof CategoryListingNewUx)
		{
			((CategoryListingNewUx) requireActivity())
					.showHideProgressBar(shouldShow);
		}
	}
}
