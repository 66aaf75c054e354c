/*
 * Lists images found in one folder under the public downloads directory, with a banner ad on top
 * and ads mixed into the list. onCreate sets the layout, builds the ad wrapper and loads the
 * banner once. Each onResume runs bindView, which reads the storage permission, refills the shared
 * Glob.IMAGEALLARY, sorts it newest-first and sets a fresh CreationAdapter, wrapped by the ad
 * wrapper, on the RecyclerView. A permission answer comes back through onRequestPermissionsResult,
 * which either fetches, asks again, or sets storageRefused so later resumes stop asking.
 */
package io.syteno.storysaverforinsta.ui.history;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.syteno.storysaverforinsta.R;

import java.io.File;
import java.util.Collections;

public class MyCreationActivity extends Activity {


    ImageView backButton;

    RecyclerView recyclerView;

    AdView adView;

    TextView noImageText;
    private int touchCount = 1;
    // Set once the user refused storage for good, so resuming asks no more.
    private boolean storageRefused;
    CreationAdapter creationAdapter;

    InterstitialAd interstitialAd;

    /**
     * Built once in initView and reused, with a new CreationAdapter set into it on every bindView.
     */
    AdmobExpressRecyclerAdapterWrapper adapterWrapper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    /**
     * Runs from onCreate, before the first onResume, so adapterWrapper already exists when
     * bindView uses it.
     */
    private void initView() {
        setContentView(R.layout.activity_my_creation);
        adView = findViewById(R.id.adView);
        String[] myTestDevices = new String[]{
                getString(R.string.testDeviceID),
                "B3EEABB8EE11C2BE770B684D95219ECB"};
        // Ads in the list are full width and 150 dp high.
        adapterWrapper = new AdmobExpressRecyclerAdapterWrapper(this, myTestDevices, new AdSize(AdSize.FULL_WIDTH, 150));
        showBannerAd();
    }

    /**
     * Connectivity is checked only at creation; if offline, the banner stays hidden until the
     * activity is created again.
     */
    private void showBannerAd() {
        if (isOnline()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * A missing active network gives null and counts as offline; a connection still being set up
     * counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindView();
    }

    /**
     * Runs on every resume, so images saved since the last visit show up; views, listener and both
     * adapters are set up again each time.
     */
    private void bindView() {
        noImageText = findViewById(R.id.txtNoImageFound);
        recyclerView = findViewById(R.id.gridview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        getImages();

        // The empty check runs before sorting; when permission is still pending, the list was not
        // refilled, so this reflects whatever the shared list already held.
        if (Glob.IMAGEALLARY.size() <= 0) {
            noImageText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noImageText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Ascending natural order then reversed gives descending order, e.g. [b, c, a] becomes [c,
        // b, a].
        Collections.sort(Glob.IMAGEALLARY);
        Collections.reverse(Glob.IMAGEALLARY);
        creationAdapter = new CreationAdapter(this, Glob.IMAGEALLARY);
        recyclerView.setAdapter(creationAdapter);
        adapterWrapper.setAdapter(creationAdapter);
        // At most 150 ads, the first at position 6, then one after every 6 data items.
        adapterWrapper.setLimitOfAds(150);
        adapterWrapper.setNoOfDataBetweenAds(6);
        adapterWrapper.setFirstAdIndex(6);
        // The plain adapter set just above is replaced here by the wrapper, which shows the same
        // items plus ads.
        recyclerView.setAdapter(adapterWrapper);
    }

    /**
     * Below API 23 storage is granted at install, so images are fetched directly. On 23 and later,
     * a missing grant starts a request unless the user has refused for good; in that case nothing
     * is fetched.
     */
    private void getImages() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fetchImage();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            fetchImage();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && !storageRefused) {
            String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
            // Request code 5 must match the case handled in onRequestPermissionsResult.
            int REQUEST_EXTERNAL_STORAGE = 5;
            requestPermissions(
                    PERMISSIONS,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Clearing first keeps repeated resumes from adding the same files twice to the shared list.
     */
    private void fetchImage() {
        Glob.IMAGEALLARY.clear();
        // Glob.Edit_Folder_name is joined straight onto the downloads folder name with no
        // separator between them.
        Glob.listAllImages(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + Glob.Edit_Folder_name + "/"));
    }

    @Override
    public void onBackPressed() {
        finish();

    }

    /**
     * Only requests made on API 23 and later reach here, so the M-only permission calls are
     * reachable only there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Index 0 is the only permission requested; a cancelled request has no results and
                // asks nothing. On denial it asks again until the user refuses for good.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchImage();
                } else if (grantResults.length > 0) {
                    // The rationale check is true after a plain denial, so the request is repeated
                    // at once; it is false after a denial with "don't ask again", which falls
                    // through to storageRefused.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        int REQUEST_EXTERNAL_STORAGE = 5;

                        requestPermissions(
                                PERMISSIONS,
                                REQUEST_EXTERNAL_STORAGE
                        );
                        return;
                    }
                    storageRefused = true;
                }
        }
    }

    /**
     * Each call creates a new interstitial and loads it; the listener shows it as soon as it
     * reports loaded.
     */
    private void showFullAdGoogle() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }
}
