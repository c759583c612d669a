package net.selbezo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of .jpg files from Download/Selbezo, the folder OpenStory saves into. The grid is shown
 * only once the storage permission is held.
 */
public class PhotosFragment extends Fragment {
    private Activity activity;
    private Context context;
    private ImageAdapter imageAdapter;
    private GridView photoGrid;
    private NativeBannerAd nativeBannerAd;
    private View noPermissionView,noContentView;
    private LinearLayout adContainer;
    private Button notNowButton,givePermissionButton;

    public PhotosFragment() {
    }

    /**
     * photoPaths is the adapter's data and grid positions index into it. photoFiles holds only the
     * raw listing.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    File[] photoFiles;

    private Boolean permissionGranted = false;

    class ViewHolder {
        ImageView thumbnail;
    }

    /**
     * Makes a listed photo known to the media store, so that other apps see it too.
     */
    class MediaScanner {
        void scanFile(String path) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * Not cancelable, so the user must pick OK or retry. Retry asks again with code 786, which
     * lands back in onRequestPermissionsResult.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage((CharSequence) message);
        builder.setPositiveButton(getResources().getString(R.string.ok), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.retry), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
            }
        });
        builder.create().show();
    }

    /**
     * listFiles returns null when the folder cannot be read, and that is shown as the
     * no-permission view. A missing folder or one with no matches shows the no-content view
     * instead.
     */
    private void loadPhotos(){
        photoPaths.clear();
        File moviesFile = new File(Environment.getExternalStorageDirectory()+"/Download/Selbezo");
        if(moviesFile.isDirectory()){
            photoFiles = moviesFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    // Matches ".jpg" anywhere in the name, so "a.jpg.tmp" is listed while "a.jpeg"
                    // and "a.png" are not.
                    return name.contains(".jpg");
                }
            });
            if(photoFiles == null){
                noPermissionView.setVisibility(View.VISIBLE);
                noContentView.setVisibility(View.GONE);
                return;
            }

            if(photoFiles.length != 0){
                Arrays.sort(photoFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for(File photoFile : photoFiles) {
                    new MediaScanner().scanFile(photoFile.getAbsolutePath());
                    photoPaths.add(photoFile.getAbsolutePath());
                }
            }else{
                noPermissionView.setVisibility(View.GONE);
                noContentView.setVisibility(View.VISIBLE);
                return;
            }
        }else{
            noPermissionView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    private void checkStoragePermission() {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Without permission, only the button is wired. The grid appears after a grant through
            // onRequestPermissionsResult.
            givePermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
                }
            });
        }else{
            showPhotoGrid();
        }
    }

    private void showPhotoGrid(){
        noPermissionView.setVisibility(View.GONE);
        loadPhotos();
        imageAdapter = new ImageAdapter();
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setVisibility(View.VISIBLE);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Sends the tapped thumbnail's screen position and size, its path and its grid
            // position. The position is expected back in the result.
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Intent intent = new Intent(activity, ImageDetail.class);
                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbImage);
                int[] location = new int[2];
                thumbnail.getLocationOnScreen(location);
                intent.putExtra("left", location[0]).putExtra("top", location[1]).putExtra("width", thumbnail.getWidth()).putExtra("height", thumbnail.getHeight()).putExtra("title", "unknown").putExtra("image", imageAdapter.getPhotoPath(i)).putExtra("position", i);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_photos, null);
        return inflate;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK. The returned position is removed from photoPaths, so it must
        // still be a valid index into that list, and a new adapter rebuilds the grid.
        if (i2 == -1) {
            if (i == 101 && intent.hasExtra("position")) {
                int i3 = intent.getExtras().getInt("position");
                photoPaths.remove(i3);
                imageAdapter.notifyDataSetChanged();
                imageAdapter = new ImageAdapter();
                photoGrid.setAdapter(imageAdapter);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {

        if(i == 786){
            // An empty result array counts as a denial and leads to the error dialog.
            if(iArr.length > 0 && iArr[0] == PackageManager.PERMISSION_GRANTED){
                permissionGranted = true;
                    showPhotoGrid();
            }else{
                permissionGranted = false;
                showErrorDialog(getResources().getString(R.string.error), getResources().getString(R.string.storagePermissionError));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        activity = getActivity();
        context = getContext();
        adContainer = (LinearLayout) view.findViewById(R.id.native_banner_ad_container);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        // Ads are skipped when the stored setting equals "remove_ads". The views below must be
        // found before checkStoragePermission, which uses them.
        if(appPreferences.getRemoveAdsSetting().equals("remove_ads")){
            adContainer.setVisibility(View.GONE);
        }else {
            nativeBannerAd = new NativeBannerAd(context, context.getResources().getString(R.string.downloadPhotosNativeBanner));
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    View adView = NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    adContainer.addView(adView);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            nativeBannerAd.setAdListener(nativeAdListener);
            nativeBannerAd.loadAd();
        }
        photoGrid = (GridView)view.findViewById(R.id.PhoneImageGrid);
        noPermissionView = view.findViewById(R.id.noPermission);
        noContentView = view.findViewById(R.id.noContent);
        notNowButton = (Button) view.findViewById(R.id.notNow);
        givePermissionButton = (Button) view.findViewById(R.id.givePermission);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        checkStoragePermission();
    }

    public class ImageAdapter extends BaseAdapter {
        /**
         * "layout_inflater" is the LAYOUT_INFLATER_SERVICE name. activity must already be set when
         * the adapter is built, which onViewCreated ensures.
         */
        private LayoutInflater inflater = ((LayoutInflater) activity.getSystemService("layout_inflater"));

        ImageAdapter() {
        }

        String getPhotoPath(int i) {
            return (String) photoPaths.get(i);
        }

        public int getCount() {
            return photoPaths.size();
        }

        /**
         * Returns the position itself. The path for a position comes from getPhotoPath.
         */
        public Object getItem(int i) {
            return Integer.valueOf(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View view2;
            // A new row stores its ImageView in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (view == null) {

                viewHolder = new ViewHolder();
                view2 = this.inflater.inflate(R.layout.gallery_item, null);
                viewHolder.thumbnail = (ImageView) view2.findViewById(R.id.thumbImage);
                view2.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                view2 = view;
            }
            // Glide loads the file path into the thumbnail and, for a recycled view, replaces any
            // pending load on the same ImageView.
            Glide.with((Activity) activity).load(getPhotoPath(i)).into(viewHolder.thumbnail);
            return view2;
        }
    }
}
