/*
 * Shows one image full screen, growing it out of the thumbnail rectangle given in the launching
 * intent and shrinking it back there before finishing. onCreate reads the thumbnail's screen
 * position and size, loads the file with Glide and wires the back, delete, share and repost
 * buttons. A one-shot pre-draw listener then works out the start scale and translation, which
 * animateOpen and animateClose both use. The buttons appear after a delay posted in onPostCreate
 * and are hidden again before the close animation. A successful delete returns RESULT_OK with the
 * item position in the result data.
 */
package net.selbezo.android;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageDetail extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so its delayed tasks run there
     * and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Makes the back button and bottom bar visible.
     */
    private final Runnable showButtonsTask = new Runnable() {
        @Override
        public void run() {
            setButtonsVisible(true);
        }
    };
    /**
     * Thumbnail rectangle from the intent extras, in screen coordinates. It is used only to derive
     * the start scale and translation fields.
     */
    private int topEdge;
    private int leftEdge;
    private int imageWidth;
    private int imageHeight;
    private ImageView image;
    /**
     * Scale and offset that make the full-size view cover the thumbnail. The pre-draw listener
     * sets them once, and both animations read them.
     */
    private float startScaleX;
    private float startScaleY;
    private int startTranslationX;
    private int startTranslationY;
    /**
     * Absolute path of the shown file. The delete dialog splits it around the Selbezo folder name.
     */
    private String imagePath;
    /**
     * Position received from the intent and handed back unchanged in the delete result.
     */
    private int position;
    private View bottomButtonBar;
    private Button backButton;
    private Button deleteButton;
    private Button shareButton;
    private ShareActionProvider shareProvider;

    private FrameLayout background;
    /**
     * Black drawable whose alpha is animated, fading the backdrop in on open and out on close.
     */
    private ColorDrawable backgroundColor;

    /**
     * Uses INVISIBLE, not GONE, so the buttons keep their layout space while hidden.
     */
    private void setButtonsVisible(boolean shouldShow) {
        int newVisibility = shouldShow ? View.VISIBLE : View.INVISIBLE;
        backButton.setVisibility(newVisibility);
        bottomButtonBar.setVisibility(newVisibility);
    }

    /**
     * Forwards the intent only when a ShareActionProvider is set; otherwise it does nothing.
     */
    private void notifyShare(Intent shareIntent) {
        if (shareProvider != null) {
            shareProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Any pending run is removed first, so repeated calls leave a single show, timed from the
     * latest call.
     */
    private void scheduleShowButtons(int millis) {
        handler.removeCallbacks(showButtonsTask);
        handler.postDelayed(showButtonsTask, millis);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.image_delete_warning));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String dir = String.valueOf(getFilesDir());
                // split cuts at the first "Selbezo" only, so a file name holding it stays whole.
                String[] ex = splitPath(imagePath);
                // Rebuild the file location from the parts around the app folder name
                dir = ex[0] + "/Selbezo/";
                // Example: "/storage/emulated/0/Selbezo/pic.jpg" splits into
                // "/storage/emulated/0/" and "/pic.jpg", and dropping the leading slash leaves
                // file "pic.jpg". A path without "Selbezo" yields a single part, and ex[1] then
                // throws.
                String file = ex[1].substring(1);
                File f = new File(dir, file);
                // On failure nothing is reported and the screen stays open. On success the caller
                // gets RESULT_OK with the position, and the screen finishes without the close
                // animation.
                boolean deleted = f.delete();
                if (deleted) {
                    Intent data = new Intent();
                    data.putExtra("position", position);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Cancel only dismisses the dialog.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Plays the open animation backwards over 300 ms, with an accelerating curve. The view scales
     * and moves back onto the thumbnail rectangle, and runnable runs when that ends. Meanwhile the
     * backdrop fades from its current alpha to 0.
     */
    public void animateClose(Runnable runnable) {
        AccelerateInterpolator accelerator = new AccelerateInterpolator();
        image.animate()
                .setDuration(300)
                .scaleX(startScaleX)
                .scaleY(startScaleY)
                .translationX(startTranslationX)
                .translationY(startTranslationY)
                .setInterpolator(accelerator)
                .withEndAction(runnable);

        ObjectAnimator anim = ObjectAnimator.ofInt(backgroundColor, "alpha", 0);
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Returns one part when the name is absent and two otherwise. The name itself appears in
     * neither part.
     */
    public String[] splitPath(String pathString) {
        String[] parts = pathString.split("Selbezo", 2);
        return parts;
    }

    /**
     * The activity finishes only after the close animation ends. No result is set, so the caller
     * sees RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setButtonsVisible(false);
        animateClose(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_detail);
        getSupportActionBar().hide();

        // getExtras returns null when no extras were sent, and any missing int reads as 0.
        Bundle extras = getIntent().getExtras();
        topEdge = extras.getInt("top");
        leftEdge = extras.getInt("left");
        imageWidth = extras.getInt("width");
        imageHeight = extras.getInt("height");
        imagePath = extras.getString("image");
        position = extras.getInt("position");

        image = (ImageView) findViewById(R.id.grid_item_image);
        // Glide loads asynchronously, so the pixels may arrive after the open animation has begun.
        Glide.with(this)
                .load("file://" + imagePath)
                .into(image);

        bottomButtonBar = findViewById(R.id.bottomButton);
        backButton = (Button) findViewById(R.id.backButton);
        deleteButton = (Button) findViewById(R.id.delete);
        shareButton = (Button) findViewById(R.id.share);
        Button repost = findViewById(R.id.repost);

        background = (FrameLayout) findViewById(R.id.main_background);
        // Starts opaque, but animateOpen restarts its alpha at 0 and fades it in.
        backgroundColor = new ColorDrawable(Color.BLACK);
        background.setBackground(backgroundColor);

        // Same close path as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonsVisible(false);
                animateClose(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Uri uriToImage = Uri.parse("file://" + imagePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareImageTitle)));
                notifyShare(shareIntent);
            }
        });

        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Uri uriToImage = Uri.parse("file://" + imagePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                // Limits the intent to the Instagram app package, so only that app's share targets
                // can match.
                shareIntent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.respot_instagram)));
            }
        });

        // The entry animation runs only on a fresh start. After recreation the image just appears
        // at its laid-out size.
        if (savedInstanceState == null) {
            final ViewTreeObserver observer = image.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed at once, so the setup runs a single time, just before the first
                    // draw, when layout has set getWidth and getHeight.
                    image.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] screenLocation = new int[2];
                    image.getLocationOnScreen(screenLocation);
                    // Example: a thumbnail at left 40, top 300, sized 200×150, and a view laid out
                    // at (0, 100) sized 1080×1440. This gives translation (40, 200) and scale
                    // about (0.185, 0.104).
                    startTranslationX = leftEdge - screenLocation[0];
                    startTranslationY = topEdge - screenLocation[1];

                    startScaleX = (float) imageWidth / image.getWidth();
                    startScaleY = (float) imageHeight / image.getHeight();

                    animateOpen();
                    // Returning true lets this first frame draw, already in the thumbnail pose
                    // that animateOpen set.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The 800 ms delay is longer than the 300 ms open animation, so the buttons show after it
        // ends.
        scheduleShowButtons(800);
    }

    /**
     * First places the view on the thumbnail, then animates it over 300 ms with a decelerating
     * curve to its laid-out size and place. The backdrop fades in from alpha 0 to 255 at the same
     * time. The pivot at (0,0) makes scaling grow from the top-left corner, which is the point the
     * start translation was measured from.
     */
    public void animateOpen() {
        image.setPivotX(0);
        image.setPivotY(0);
        image.setScaleX(startScaleX);
        image.setScaleY(startScaleY);
        image.setTranslationX(startTranslationX);
        image.setTranslationY(startTranslationY);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        image.animate()
                .setDuration(300)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(interpolator);

        ObjectAnimator anim = ObjectAnimator.ofInt(backgroundColor, "alpha", 0, 255);
        anim.setDuration(300);
        anim.start();
    }
}
