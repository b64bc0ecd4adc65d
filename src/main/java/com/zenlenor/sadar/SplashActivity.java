/*
 * Fills a local database with catalog data from a web service when the app starts, then opens
 * MainActivity. onCreate chooses the path: on a first launch, or when no products are stored, it
 * empties the database and downloads everything; otherwise it asks the server for its last update
 * time and downloads again only if that time is newer. The download is a chain in which getAppData
 * requests the data for mCurrentStep, and hrGetInfo stores the reply, advances mCurrentStep or
 * mProductsPage and calls getAppData again. Brands, models, lines and then product pages therefore
 * load strictly one after another. Failures open dialogs that retry the current step, close the
 * screen, or go on with the stored data.
 */
package com.zenlenor.sadar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenor.lip.entities.Brand;
import com.zenlenor.lip.entities.Line;
import com.zenlenor.lip.entities.Model;
import com.zenlenor.lip.entities.Product;
import com.zenlenor.lip.managers.ConnectionClient;
import com.zenlenor.lip.managers.ConnectionsDBCorven;
import com.zenlenor.lip.managers.ConnectionsWSCorven;
import com.zenlenor.lip.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity
{
	/**
	 * Steps of the download chain in order; the chain moves on with mCurrentStep++, so the values
	 * must stay consecutive from 0.
	 */
	private final int BRANDS = 0, MODELS = 1, LINES = 2, PRODUCTS = 3;
	private Context mContext;
	/**
	 * Both start at 0, so a new activity begins with brands, and the first product page requested
	 * is page 0.
	 */
	private int mCurrentStep, mProductsPage;
	/**
	 * Holds -1 until the first product response sets it from recordsTotal.
	 */
	private int mTotalPages = -1;
	private ProgressBar loadingBar;
	private SharedPreferences mSharedPreferences;
	/**
	 * Set only in startAnalytics, which runs only on a first launch.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		mSharedPreferences = getSharedPreferences("shared_preferences_corven", Context.MODE_PRIVATE);
		mContext = this;
		
        // The flag defaults to true and is cleared only in startMainActivity, so a first download
        // that never completes counts as a first launch again next time.
        if (mSharedPreferences.getBoolean("app_first_time", true)) {
        	startAnalytics();
        	ConnectionsDBCorven.getInstace(mContext).removeAll();
			getAppData();
        } else if (checkIfDatabaseExists()) {
			checkForUpdates();
		} else {
			// No stored products, so this takes the first-launch path without analytics.
			ConnectionsDBCorven.getInstace(mContext).removeAll();
			getAppData();
		}
	}
	
	private void startAnalytics() {
		analytics = GoogleAnalytics.getInstance(SplashActivity.this);
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-00000000-0"); // Replace with actual tracker id
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.setScreenName("STOREFRONT");
		tracker.send(new HitBuilders.EventBuilder().setCategory("NORTHWIND").setAction("install").setLabel("install").build());

	}

	private boolean checkIfDatabaseExists()
	{
		// If the check throws, this returns true, which leads to the update check rather than a
		// full download.
		try {
			 return ConnectionsDBCorven.getInstace(mContext).checkIfHaveProducts();
		} catch (Exception e) {
			return true;
		}
    }
	
	private void checkForUpdates()
	{
		// Without a connection the user is offered the stored data instead.
		if (Utils.checkInternetConnection(this)) {
			ConnectionsWSCorven.checkForUpdates(hrCheckForUpdates);
		} else {
			showOldDataAlert();
		}
	}
	
	ConnectionClient.ConnectionHandlerResponse hrCheckForUpdates = new ConnectionClient.ConnectionHandlerResponse()
	{
		@Override public void onSuccess(ConnectionClient.ConnectionResponse connectionResponse)
		{
			try {
				if (connectionResponse.statusCode == 200) {
					// The server sends the update time as epoch milliseconds; unparseable content
					// is caught below and offers the old data.
					Date updateDate = new Date(Long.parseLong(connectionResponse.content));
					Long savedDate = mSharedPreferences.getLong("last_update_date", 0);
					// With no saved date (0) the current time is compared instead; for example, a
					// server time one hour in the past is then not newer and MainActivity opens.
					Date oldDate = savedDate != 0 ? new Date(savedDate) : new Date();
					if (updateDate.after(oldDate)) {
						((TextView) findViewById(R.id.tvInitializing)).setText("Actualizando...");
						// The database is emptied before the chain restarts, so every step inserts
						// into empty tables.
						ConnectionsDBCorven.getInstace(mContext).removeAll();
						getAppData();
					} else {
						startMainActivity();
					}
				} else {
					showOldDataAlert();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showOldDataAlert();
			}
		}
		
			@Override
		public void onError(String messageError)
		{
			showOldDataAlert();
		}
	};
	
	/**
	 * Sends only the request for mCurrentStep; the next step is requested from hrGetInfo once this
	 * reply is stored.
	 */
	private void getAppData()
	{
		findViewById(R.id.tvInitializing).setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		if (Utils.checkInternetConnection(this)) {
			switch (mCurrentStep)
			{
				case BRANDS:
					ConnectionsWSCorven.getBrands(hrGetInfo);
					break;
				case MODELS:
					ConnectionsWSCorven.getModels(hrGetInfo);
					break;
				case LINES:
					ConnectionsWSCorven.getLines(hrGetInfo);
					break;
				case PRODUCTS:
					ConnectionsWSCorven.getProducts(mProductsPage, hrGetInfo);
					break;
			}
		} else {
			// Passing false selects the no-connection message in the retry dialog.
			showErrorAlert(false);
		}
	}
	
	ConnectionClient.ConnectionHandlerResponse hrGetInfo = new ConnectionClient.ConnectionHandlerResponse()
	{
		@SuppressLint("SimpleDateFormat")
		@Override public void onSuccess(ConnectionClient.ConnectionResponse connectionResponse)
		{
			if (connectionResponse.statusCode == 200) {
				List rows;
				Type typeToken;
				switch (mCurrentStep)
				{
					case BRANDS:
						// Progress runs 1 to 3 for brands, models and lines, then page + 4 for
						// each product page.
						loadingBar.setProgress(1);
						typeToken = new TypeToken<ArrayList<Brand>>(){}.getType();
						rows = new Gson().fromJson(connectionResponse.content, typeToken);
						ConnectionsDBCorven.getInstace(mContext).insertBrandsInDB(rows);
						// Only the brands reply is also kept as raw JSON in preferences.
						mSharedPreferences.edit().putString("saved_brands", connectionResponse.content).commit();
						mCurrentStep++;
						getAppData();
						break;
					case MODELS:
						loadingBar.setProgress(2);
						typeToken = new TypeToken<ArrayList<Model>>(){}.getType();
						rows = new Gson().fromJson(connectionResponse.content, typeToken);
						ConnectionsDBCorven.getInstace(mContext).insertModelsInDB(rows);
						mCurrentStep++;
						getAppData();
						break;
					case LINES:
						loadingBar.setProgress(3);
						typeToken = new TypeToken<ArrayList<Line>>(){}.getType();
						rows = new Gson().fromJson(connectionResponse.content, typeToken);
						ConnectionsDBCorven.getInstace(mContext).insertLinesInDB(rows);
						mCurrentStep++;
						getAppData();
						break;
					case PRODUCTS:
						try {
							JSONObject jsonMessage = new JSONObject(connectionResponse.content);
							int numTotal = jsonMessage.optInt("recordsTotal");
							// Rounds up so a partial last page counts; with recordsTotal 250 and a
							// page size of 100 this gives ceil(2.5) = 3.
							mTotalPages = (int) Math.ceil(numTotal / (double) ConnectionsWSCorven.PRODUCTS_PAGE_SIZE);
							loadingBar.setProgress(mProductsPage + 4);
							typeToken = new TypeToken<ArrayList<Product>>(){}.getType();
							rows = new Gson().fromJson(jsonMessage.optString("results"), typeToken);
							ConnectionsDBCorven.getInstace(mContext).insertProductsInDB(rows);
							// Tracing mTotalPages 3: after page 0 the test 0 < 3 requests page 1,
							// then pages 2 and 3 follow, and after page 3 the test fails and the
							// chain ends.
							if (mProductsPage < mTotalPages) {
								mProductsPage++;
								getAppData();
							} else {
								// The update time is saved only after the last page, so an
								// interrupted download leaves the earlier date in place.
								mSharedPreferences.edit().putLong("last_update_date", new Date().getTime()).commit();
								startMainActivity();
							}
						} catch (JSONException e) {
							// A product reply that is not valid JSON ends the handler here,
							// without a dialog or a further request.
							e.printStackTrace();
						}
						break;
				}
			} else {
				// Every download starts by emptying the database, so there is no old data to go
				// on with: the retry dialog is shown, on the first launch and on an update alike.
				showErrorAlert(true);
			}
		}
		
		@Override public void onError(String messageError)
		{
			showErrorAlert(true);
		}
	};
	
	private void startMainActivity()
	{
		// The copy runs before app_first_time is cleared, and the flag is written before
		// MainActivity starts.
		ConnectionsDBCorven.getInstace(mContext).copydatabase(mContext);
		mSharedPreferences.edit().putBoolean("app_first_time", false).commit();
		startActivity(new Intent(this, MainActivity.class));
		// Closing the splash keeps it out of the back stack.
		finish();
	}
	
	private void showErrorAlert(boolean isServerError)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.dialog);
		// Not cancelable, so the user must choose retry or close.
		builder.setCancelable(false);
		if (isServerError) {
			builder.setMessage(R.string.server_error);
		} else {
			builder.setMessage(R.string.no_internet_connection);
		}
		// Retry calls the service directly rather than through getAppData, so connectivity is not
		// checked again, and mCurrentStep and mProductsPage resume at the step that failed.
		builder.setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				switch (mCurrentStep)
				{
					case BRANDS:
						ConnectionsWSCorven.getBrands(hrGetInfo);
						break;
					case MODELS:
						ConnectionsWSCorven.getModels(hrGetInfo);
						break;
					case LINES:
						ConnectionsWSCorven.getLines(hrGetInfo);
						break;
					case PRODUCTS:
						ConnectionsWSCorven.getProducts(mProductsPage, hrGetInfo);
						break;
				}
			}
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				// Closing leaves app_first_time as it was, so an unfinished first download starts
				// over on the next launch.
				finish();
			}
		});
		builder.show();
	}
	
	private void showOldDataAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.dialog);
		builder.setCancelable(false);
		// Reached from the update check only, when the server cannot be asked or its reply cannot
		// be used; the stored database is left untouched.
		builder.setMessage(R.string.continue_with_old_data);
		builder.setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				// MainActivity is opened 60 ms after the click, through a Handler bound to the
				// main thread's looper.
				new Handler().postDelayed(new Runnable()
				{
					@Override public void run()
					{
						startMainActivity();
					}
				}, 60);
			}
		});
		builder.show();
	}
}
