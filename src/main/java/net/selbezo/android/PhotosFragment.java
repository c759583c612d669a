/*
 * Reads the saved pictures from disk, newest first, and shows them as Glide thumbnails through
 * ImageAdapter, which reads the shared photoPaths list. onViewCreated sets activity and context,
 * starts the banner ad unless ads are removed, then checks the storage permission. If the
 * permission is held, showPhotoGrid loads and binds at once. If not, the give-permission button
 * asks with code 786, and onRequestPermissionsResult shows either the grid or a dialog whose retry
 * asks again. Tapping a photo opens ImageDetail for result 101, and a returned position drops that
 * entry from the grid.
 */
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
     * Absolute paths of the listed photos, newest first. loadPhotos fills it, ImageAdapter reads
     * it on each call, and onActivityResult removes entries from it.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Raw listing from the last loadPhotos call, before its paths are copied into photoPaths.
     */
    File[] photoFiles;

    private Boolean permissionGranted = false;

    /**
     * Row holder stored as the row view's tag, so a recycled row reuses its thumbnail lookup
     * instead of finding the view again.
     */
    class ViewHolder {
        ImageView thumbnail;
    }

    /**
     * Makes a listed photo known to the media store, so that other apps see it too.
     */
    class MediaScanner {
        void scanFile(String path) {
            // With no MIME type and no callback, the scanner infers the type from the file name
            // and nothing is told when the scan ends.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * Modal dialog that cannot be dismissed by back or by an outside tap. OK just closes it, while
     * Retry asks for the permission again with code 786, which comes back to
     * onRequestPermissionsResult.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds photoPaths from the folder; clearing it first keeps repeated calls from adding
     * duplicates. A missing folder or an empty listing shows the no-content view, and a listing
     * that fails shows the no-permission view.
     */
    private void loadPhotos(){
        photoPaths.clear();
        File moviesFile = new File(Environment.getExternalStorageDirectory()+"/Download/Selbezo");
        if(moviesFile.isDirectory()){
            photoFiles = moviesFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    // Matches ".jpg" anywhere in the name, case-sensitively, so "selbezo_abc.jpg"
                    // is listed but "a.JPG" and video files are not.
                    return name.contains(".jpg");
                }
            });
            // listFiles returns null when the folder cannot be read, and that is taken as missing
            // storage access.
            if(photoFiles == null){
                noPermissionView.setVisibility(View.VISIBLE);
                noContentView.setVisibility(View.GONE);
                return;
            }

            if(photoFiles.length != 0){
                // Newest first: a file last modified at time 200 comes before one modified at 100.
                Arrays.sort(photoFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for(File photoFile : photoFiles) {
                    // Each file is handed to the media scanner on every load, not just when it is
                    // first seen.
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

    /**
     * When the permission is missing, it only arms the give-permission button and leaves the views
     * as the layout sets them. In that case the grid appears later, through
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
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

    /**
     * Hides the no-permission view, refills photoPaths and binds a fresh adapter, so calling it
     * again rebuilds the grid from disk.
     */
    private void showPhotoGrid(){
        noPermissionView.setVisibility(View.GONE);
        loadPhotos();
        imageAdapter = new ImageAdapter();
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setVisibility(View.VISIBLE);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ImageDetail gets the tapped thumbnail's screen position and size, its file path
                // and its grid position. The position comes back in the result so onActivityResult
                // can drop that entry, and the title is always "unknown".
                Intent intent = new Intent(activity, ImageDetail.class);
                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbImage);
                int[] location = new int[2];
                thumbnail.getLocationOnScreen(location);
                intent.putExtra("left", location[0]).putExtra("top", location[1]).putExtra("width", thumbnail.getWidth()).putExtra("height", thumbnail.getHeight()).putExtra("title", "unknown").putExtra("image", imageAdapter.getPhotoPath(position)).putExtra("position", position);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photos, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned position is removed from photoPaths, so it must still be a valid index into
        // that list, and a new adapter rebuilds the grid.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101 && data.hasExtra("position")) {
                int position = data.getExtras().getInt("position");
                photoPaths.remove(position);
                imageAdapter.notifyDataSetChanged();
                imageAdapter = new ImageAdapter();
                photoGrid.setAdapter(imageAdapter);
            }
        }
    }

    /**
     * Code 786 comes from the give-permission button and from the dialog's Retry. A grant shows
     * the grid, while a denial, or an empty result from an interrupted request, opens the error
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == 786){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                permissionGranted = true;
                    showPhotoGrid();
            }else{
                permissionGranted = false;
                showErrorDialog(getResources().getString(R.string.error), getResources().getString(R.string.storagePermissionError));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = getActivity();
        context = getContext();
        adContainer = (LinearLayout) view.findViewById(R.id.native_banner_ad_container);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        if(appPreferences.getRemoveAdsSetting().equals("remove_ads")){
            adContainer.setVisibility(View.GONE);
        }else {
            // Uses the downloadPhotosNativeBanner placement id and the HEIGHT_120 template; an ad
            // error leaves the container empty.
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
                // Not now closes the whole host activity, not only this fragment.
                activity.finish();
            }
        });

        checkStoragePermission();
    }

    /**
     * Adapter over photoPaths. The count and the paths are read from the list on each call, so
     * list changes show after a rebind or a notify. getItem and getItemId both return the position
     * itself, not the path.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * activity must already be set when the adapter is built, which onViewCreated ensures.
         */
        private LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageAdapter() {
        }

        String getPhotoPath(int position) {
            return photoPaths.get(position);
        }

        public int getCount() {
            return photoPaths.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder when one is given and inflates gallery_item
         * otherwise. Glide then loads the file at that position into the thumbnail, replacing any
         * earlier request on a recycled view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                view = this.inflater.inflate(R.layout.gallery_item, null);
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbImage);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            Glide.with(activity).load(getPhotoPath(position)).into(viewHolder.thumbnail);
            return view;
        }
    }
}
