/*
 * Builds a one-screen poster editor: a frame artwork, a user picture shown in a draggable view,
 * and two editable text lines for a name and a number. onCreate sizes the poster from the screen
 * height left after the action bar, the banner and the status bar, then applies the first frame
 * layout. Picking a theme sets currentTheme and calls the matching frame method, which
 * loadChosenImage calls again after a new picture arrives. Pictures come from the image chooser
 * library: chooseImage or takePicture starts it, onActivityResult shrinks camera shots and submits
 * the result, and onImageChosen decodes the file on the UI thread and adds it to bg_image. Save
 * and share render the poster's drawing cache to a bitmap once storage permission is granted,
 * write it with SaveToStorageUtil, keep the path in savedImagePath and hand that file to other
 * apps. A launch counter in shared preferences drives a rating prompt, and banner and interstitial
 * ads load at start.
 */
package com.tallazo.wantedposterforonepiece;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ImageChooserListener given to every ImageChooserManager it creates, so picked or
 * captured images come back through onImageChosen and onImagesChosen.
 */
public class MainActivity extends AppCompatActivity implements ImageChooserListener {

    /**
     * Every storage permission request made here is added to this list. It is static, so all
     * instances of the activity share it; onRequestPermissionsResult hands each answer to them and
     * lets go of those that wait no more.
     */
    public static List<PermissionHelper> mPermissionHelpers = new ArrayList<>();

    /**
     * The layout that is captured as the saved image; setDesign sizes it and save reads its
     * drawing cache.
     */
    RelativeLayout poster;
    /**
     * Shows the frame artwork; each theme choice swaps its drawable.
     */
    ImageView bg_poster;
    TextView txtPrice;
    TextView txtName;
    CircleImageView chooseImg;
    CircleImageView chooseTheme;
    /**
     * Shown after a theme pick and after the save dialog's buttons, and only when isLoaded() is
     * true; loadAds creates it.
     */
    InterstitialAd mInterstitialAd;

    private DatabaseReference mDatabase;

    /**
     * Poster height in pixels, set in setDesign; every frame method derives sizes and margins from
     * it and from width.
     */
    int height;
    /**
     * Poster width in pixels, two thirds of height.
     */
    int width;

    /**
     * height / width from setDesign, used as a factor for text sizes. Both operands are ints, so
     * the division is integer: height 1530 and width 1020 give 1.
     */
    double hper;

    private ImageChooserManager imageChooserManager;
    /**
     * Path returned by choose(); for a camera shot onActivityResult decodes and overwrites the
     * photo there, and reinitializeImageChooser passes it back to the library.
     */
    private String filePath;
    /**
     * Path of the last saved poster; it stays empty until the first save in this instance and
     * decides whether Share must save first.
     */
    private String savedImagePath = "";
    private String chosenImagePath = "";
    /**
     * Holds the chosen picture as an overlay; loadChosenImage clears and repaints it for each new
     * pick.
     */
    DraggableImageView bg_image;
    /**
     * onActivityResult sets it before submit, and addBitmap reads it and clears it after adding
     * the picture.
     */
    boolean takenByCamera;
    /**
     * Request code of the last chooser started, 291 or 294; reinitializeImageChooser needs it to
     * rebuild the manager.
     */
    private int chooserType;
    /**
     * Index of the active frame, 0 to 2 for frame1 to frame3; it starts at 0 because setDesign
     * applies frame1.
     */
    int currentTheme = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // --- Firebase
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Stores this device's ANDROID_ID as a key under DEVICE_ID with the constant value "id";
        // writing the same key again overwrites it, so each device appears once however often the
        // app starts.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mDatabase.child("DEVICE_ID").child(android_id).setValue("id");

        // --- View +=
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Counts launches; commit writes synchronously, so rateApp below already reads the new
        // value.
        int count = prefs.getInt("viewCount", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("viewCount", count + 1);
        editor.commit();

        //Load ads
        AdView mAdView = findViewById(R.id.adView);
        // This banner height is only logged; setDesign asks for it again to size the poster.
        int h = AdSize.SMART_BANNER.getHeightInPixels(this);
        Log.e("EEE", h + "");
        // Any exception while building or loading the banner request is swallowed, so startup
        // carries on without a banner.
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }
        // loadAds has to run before any click can happen, because the handlers call
        // mInterstitialAd.isLoaded() without a null check.
        loadAds();
        rateApp();
        // These lookups must come before setDesign, which reads poster, bg_image and both text
        // views.
        poster = findViewById(R.id.poster);
        bg_poster = findViewById(R.id.bg_poster);
        bg_image = findViewById(R.id.bg_image);
        txtPrice = findViewById(R.id.txtPrice);
        txtName = findViewById(R.id.txtName);

        chooseImg = findViewById(R.id.chooseImg);
        chooseTheme = findViewById(R.id.chooseFrame);
        // Each thumbnail sets currentTheme to 0, 1 or 2 before calling frame1, frame2 or frame3.
        // loadChosenImage uses the same index to reapply the layout, so index and frame method
        // must stay paired.
        chooseTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                View v = View.inflate(MainActivity.this, R.layout.activity_theme, null);
                builder.setTitle("Choose Theme").setView(v);
                final AlertDialog d = builder.create();
                ImageView poster1 = v.findViewById(R.id.poster);
                Glide.with(MainActivity.this).load(R.drawable.poster).asBitmap().fitCenter().into(poster1);
                ImageView poster2 = v.findViewById(R.id.poster1);
                Glide.with(MainActivity.this).load(R.drawable.poster2).asBitmap().fitCenter().into(poster2);
                ImageView poster3 = v.findViewById(R.id.poster2);
                Glide.with(MainActivity.this).load(R.drawable.poster3).asBitmap().fitCenter().into(poster3);
                poster1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        currentTheme = 0;
                        bg_poster.setImageResource(R.drawable.poster);
                        frame1();
                        d.dismiss();
                    }
                });
                poster2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        currentTheme = 1;
                        bg_poster.setImageResource(R.drawable.poster2);
                        frame2();
                        d.dismiss();
                    }
                });
                poster3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        currentTheme = 2;
                        bg_poster.setImageResource(R.drawable.poster3);
                        frame3();
                        d.dismiss();
                    }
                });
                d.show();
            }
        });

        chooseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback runs once the helper confirms storage access; adding the helper to
                // mPermissionHelpers lets onRequestPermissionsResult route the answer to it.
                PermissionHelper permissionHelper = PermissionHelper
                        .permissionHelper(PermissionType.STORAGE, MainActivity.this,
                                new PermissionHelper.PermissionAffirmativeCallback() {

                                    @Override
                                    public void onPermissionConfirmed() {


                                        // The gallery and camera buttons each start the chooser
                                        // and close this dialog; the picture arrives later through
                                        // onActivityResult.
                                        View textEntryView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_pick_picture, null);

                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        final Dialog dialog = builder.setView(textEntryView).create();
                                        // A ColorDrawable made with no color is transparent, so
                                        // only the inflated layout is visible, not the default
                                        // dialog frame.
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                                        dialog.show();
                                        Button goGallery = textEntryView.findViewById(R.id.goGallery);
                                        goGallery.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                chooseImage();
                                                dialog.dismiss();
                                            }
                                        });
                                        Button goCamera = textEntryView.findViewById(R.id.goCamera);
                                        goCamera.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                takePicture();
                                                dialog.dismiss();
                                            }
                                        });

                                    }
                                });
                mPermissionHelpers.add(permissionHelper);
            }
        });

        // Runs last, after all views are found and listeners set; it sizes the poster and applies
        // frame1, which also sets up the text edit dialogs.
        setDesign();
    }

    /**
     * Creates the single interstitial; the onAdClosed listener requests the next ad, so one can be
     * shown again after each display.
     */
    private void loadAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Loading is asynchronous; show() calls elsewhere are guarded by isLoaded(), so nothing
     * appears until an ad has arrived.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the rating prompt on each launch whose count is a multiple of 3, such as launches 3, 6
     * and 9, until rate_status is true. Later or cancelling leaves rate_status false, so the
     * prompt returns three launches on.
     */
    public void rateApp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean rate_status = prefs.getBoolean("rate_status", false);
        int count = prefs.getInt("viewCount", 0);
        if ((count % 3 == 0) && !rate_status) {
            new AlertDialog.Builder(this)
                    .setTitle("Thank you !!")
                    .setMessage("Could you please give a review to encourage us making more cool apps?")
                    .setCancelable(true)
                    .setNegativeButton("Review", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Tries the store app's market: link first; when no activity
                                // handles it, the web page for the same package opens instead.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }

                            // rate_status is set only after Review is tapped, which stops the
                            // prompt for good.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("rate_status", true);
                            editor.commit();
                        }
                    })
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Fits a 2:3 poster into the height left after the action bar, the smart banner and the status
     * bar. Example: a 1920 px screen with a 168 px action bar, a 150 px banner and a 72 px status
     * bar gives height 1530 and width 1020.
     */
    private void setDesign() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.e("EEE", displayMetrics.heightPixels + "");

        // The action bar size comes from the current theme, with 0 if unset; recycle frees the
        // TypedArray once the value is read.
        final TypedArray styledAttributes = MainActivity.this.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        int h = AdSize.SMART_BANNER.getHeightInPixels(MainActivity.this);
        height = displayMetrics.heightPixels - (mActionBarSize + h + getStatusBarHeight());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poster.getLayoutParams();

        // poster
        params.height = height;
        width = 2 * height / 3;
        params.width = width;
        poster.setLayoutParams(params);
        hper = height / width;
        // frame1 is the starting layout, matching currentTheme's initial value of 0.
        frame1();
    }

    /**
     * First frame: the picture box, price and name are placed as fractions of the poster. With
     * width 1020 and height 1530 the box is 867 by 655 with a 340 px top margin, the price sits
     * 125 px from the bottom and 204 px from the left, and the name sits 275 px up, 102 px in and
     * 816 px wide.
     */
    void frame1() {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bg_image.getLayoutParams();
        params1.width = 17 * width / 20;
        params1.height = 3 * height / 7;
        params1.topMargin = 2 * height / 9;
        bg_image.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) txtPrice.getLayoutParams();
        params2.bottomMargin = (int) (height / 12.2);
        params2.leftMargin = 2 * width / 10;

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) txtName.getLayoutParams();
        params3.bottomMargin = (int) (1.8 * height / 10);
        params3.leftMargin = 1 * width / 10;
        params3.width = 8 * width / 10;
        txtName.setLayoutParams(params3);

        // R.bool.tablet comes from resources; on tablets the price moves to height / 11.5, 133 px
        // in the example, and its size is hper times 32 instead of hper times 20.
        if (!getResources().getBoolean(R.bool.tablet)) {
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 20));
        } else {
            params2.bottomMargin = (int) (height / 11.5);
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 16 * 2));
        }
        txtPrice.setLayoutParams(params2);
        // setScaleY stretches the lines vertically, by 1.9 for the name and 1.7 for the price,
        // without changing their layout size.
        txtName.setScaleY(1.9f);
        // The font is loaded from assets again on each frame call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Vani.ttf");
        txtName.setTypeface(tf);
        txtPrice.setTypeface(tf);
        txtPrice.setScaleY(1.7f);
        // setSomeText builds a new edit dialog and replaces each view's click listener, so every
        // frame call prefills the dialogs with the current text.
        setSomeText(txtName);
        setSomeText(txtPrice);
    }

    /**
     * Second frame: a narrower picture box set lower, with both lines black. With width 1020 and
     * height 1530 the box is 612 by 655 with a 459 px top margin, and the price sits 122 px from
     * the bottom and 306 px from the left.
     */
    void frame2() {

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bg_image.getLayoutParams();
        params1.width = 12 * width / 20;
        params1.height = 3 * height / 7;
        params1.topMargin = 3 * height / 10;
        bg_image.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) txtPrice.getLayoutParams();
        params2.bottomMargin = (int) (height / 12.5);
        params2.leftMargin = 3 * width / 10;

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) txtName.getLayoutParams();
        params3.bottomMargin = (int) (1.8 * height / 10);
        params3.leftMargin = 1 * width / 10;
        params3.width = 8 * width / 10;
        txtName.setLayoutParams(params3);

        // Phones use hper times 16 for the price and 19 for the name; tablets double both.
        if (!getResources().getBoolean(R.bool.tablet)) {
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 16));
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 19));
        } else {
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 19 * 2));
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 16 * 2));
        }
        txtPrice.setLayoutParams(params2);
        txtName.setScaleY(1.9f);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Vani.ttf");
        txtName.setTypeface(tf);
        txtPrice.setTypeface(tf);
        txtPrice.setScaleY(1.7f);
        txtPrice.setTextColor(Color.BLACK);
        txtName.setTextColor(Color.BLACK);
        setSomeText(txtName);
        setSomeText(txtPrice);
    }

    /**
     * Third frame, with double arithmetic so factors like 9.7 / 20 keep their fraction until the
     * cast. With width 1020 and height 1530 the box is 494 by 612 with a 367 px top margin, the
     * price sits 413 px from the bottom and the name 535 px.
     */
    void frame3() {

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bg_image.getLayoutParams();
        params1.width = (int) (9.7 * width / 20d);
        params1.height = (int) (2.8 * height / 7d);
        params1.topMargin = (int) (2.4 * height / 10d);
        bg_image.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) txtPrice.getLayoutParams();
        params2.bottomMargin = (int) (2.7 * height / 10d);
        params2.leftMargin = 3 * width / 10;

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) txtName.getLayoutParams();
        params3.bottomMargin = (int) (3.5 * height / 10d);
        params3.leftMargin = 1 * width / 10;
        params3.width = 8 * width / 10;
        txtName.setLayoutParams(params3);

        if (!getResources().getBoolean(R.bool.tablet)) {
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 16));
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 19));
        } else {
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 19 * 2));
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 16 * 2));
        }
        txtPrice.setLayoutParams(params2);
        txtName.setScaleY(1.9f);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Vani.ttf");
        txtName.setTypeface(tf);
        txtPrice.setTypeface(tf);
        txtPrice.setScaleY(1.7f);
        txtPrice.setTextColor(Color.BLACK);
        txtName.setTextColor(Color.BLACK);
        setSomeText(txtName);
        setSomeText(txtPrice);
    }

    /**
     * Looks up the system dimension status_bar_height by name; getIdentifier returns 0 when it is
     * absent, and then 0 is returned.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Ties a TextView to an edit dialog: tapping the view opens it, and the button labelled OK
     * copies the field into the view. One dialog is built per call and reused for every tap, and
     * its field is prefilled only here.
     */
    public void setSomeText(final TextView thisTextView) {
        View textEntryView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_some_text, null);
        final EditText input = textEntryView.findViewById(R.id.edtSomeText);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (textEntryView.getParent() != null) {
            ((ViewGroup) textEntryView.getParent()).removeView(textEntryView);
        }
        // OK is registered as the negative button and Cancel as the positive one; only OK changes
        // the view.
        final Dialog dialog = builder.setView(textEntryView).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                thisTextView.setText(input.getText().toString());
            }
        }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();

        thisTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // Settings depend on the view's id; any id other than txtName or txtPrice gets a dialog
        // with no title and no prefill.
        switch (thisTextView.getId()) {
            case R.id.txtName:
                input.setText(thisTextView.getText());
                dialog.setTitle("Input name !");
                // Field text size scales with hper, for example 18 dp when hper is 1.
                input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 18));
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                break;

            case R.id.txtPrice:
                input.setText(thisTextView.getText());
                dialog.setTitle("Input number of bounties!");
                input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (hper * 15));
                // The number field takes at most 14 characters; the name field has no length
                // filter.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                break;
        }
    }

    //Khi bam nut back?
    @Override
    public void onBackPressed() {
        // Back never closes the activity directly, since super.onBackPressed() is not called; only
        // QUIT NOW finishes it, and dismissing the dialog keeps the user here.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Could you please give a review ? Thanks you !!!");
        builder.setPositiveButton("QUIT NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                MainActivity.this.finish();
            }
        }).setNeutralButton("MORE APP", new DialogInterface.OnClickListener() {

            //Bat dau nut more app
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Opens a store search by publisher, falling back to the web search page when
                    // no app handles market: links.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=pub:Example Studio")));
                }
            }
        }).setNegativeButton("REVIEW", new DialogInterface.OnClickListener() {

            //Bat dau nut review
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Same market-then-web fallback as the rating prompt, for this app's own page.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        }).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu's save and share items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean success = true;
        // Only save and share are handled here and always report true; other items go to the
        // superclass, whose result is returned.
        switch (item.getItemId()) {
            case R.id.save:
                save(R.id.save);
                break;
            case R.id.share:
                // A save happens first only when nothing has been saved in this activity instance.
                // Otherwise the last saved file is shared, even if the poster has changed since.
                // When a save is needed, share() runs once it is done, which may be after the
                // storage permission is granted.
                if (savedImagePath.equals("")) {
                    save(R.id.share);
                } else {
                    share();
                }
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * Views set to GONE are not drawn by their parent, so the two round buttons stay out of the
     * poster bitmap taken in save.
     */
    private void hideControl() {
        chooseImg.setVisibility(View.GONE);
        chooseTheme.setVisibility(View.GONE);
    }

    private void showControl() {

        chooseImg.setVisibility(View.VISIBLE);
        chooseTheme.setVisibility(View.VISIBLE);
    }

    /**
     * The id selects the flow. R.id.save asks for a file name and then shows a result dialog. Any
     * other id saves straight away under the default name, sets savedImagePath and calls share().
     */
    public void save(final int id) { //Luu = storage = menu luu

        // All work happens in the permission callback, so nothing is captured until storage access
        // is granted; the helper waits in mPermissionHelpers until then.
        PermissionHelper permissionHelper = PermissionHelper
                .permissionHelper(PermissionType.STORAGE, MainActivity.this,
                        new PermissionHelper.PermissionAffirmativeCallback() {

                            @Override
                            public void onPermissionConfirmed() {
                                hideControl();
                                MainActivity.this.poster.buildDrawingCache();
                                // The bitmap is taken before the file-name dialog opens, so
                                // nothing changed while that dialog is open is saved.
                                final Bitmap bmp = Bitmap.createBitmap(poster.getDrawingCache());
                                if (id == R.id.save) {
                                    View textEntryView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_save_text, null);
                                    final EditText input = textEntryView.findViewById(R.id.edtSomeText);
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    if (textEntryView.getParent() != null) {
                                        ((ViewGroup) textEntryView.getParent()).removeView(textEntryView);
                                    }
                                    Dialog dialog = builder.setView(textEntryView).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                            saveSuccess(input, builder, bmp);
                                            builder.show();
                                        }
                                    }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).setTitle("File name").create();
                                    dialog.show();
                                } else {
                                    // Share flow: saved under the default name, passed to the
                                    // scanner adapter, then shared straight away without a result
                                    // dialog.
                                    savedImagePath = SaveToStorageUtil.save(bmp, MainActivity.this);
                                    ImageScannerAdapter imageScannerAdapter = new ImageScannerAdapter(getBaseContext());
                                    imageScannerAdapter.scanImage(savedImagePath);
                                    share();
                                }
                                // Runs as soon as the name dialog is shown, not when it closes;
                                // the bitmap is already captured by then.
                                showControl();
                            }
                        });
        mPermissionHelpers.add(permissionHelper);

    }

    /**
     * Saves under the typed name, or the default name when the field is blank or only spaces; the
     * untrimmed text is what is passed on. It then fills the builder with a result dialog whose
     * OK, OPEN and SHARE buttons each show the interstitial first when one is loaded.
     */
    private void saveSuccess(EditText input, AlertDialog.Builder builder, Bitmap bmp) {
        if (!(input.getText().toString().trim().equals(""))) {
            savedImagePath = SaveToStorageUtil.save(bmp, input.getText().toString(), MainActivity.this);
        } else {
            savedImagePath = SaveToStorageUtil.save(bmp, MainActivity.this);
        }

        // Final because the OPEN listener uses it later to get the Uri for gotoImage.
        final ImageScannerAdapter imageScannerAdapter = new ImageScannerAdapter(getBaseContext());
        imageScannerAdapter.scanImage(savedImagePath);

        builder.setTitle("Save successful!").setMessage("Your image has been saved at " + savedImagePath).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("OPEN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                gotoImage(imageScannerAdapter);
                dialog.dismiss();
            }
        }).setNeutralButton("SHARE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                share();
            }
        });
    }

    /**
     * Shares the file at savedImagePath as a file Uri. It runs only after a save, and the path is
     * empty when that save failed.
     */
    public void share() {
        // Builds ACTION_SEND with a file: Uri for savedImagePath and wraps it in a chooser titled
        // Share Poster.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));
        startActivity(Intent.createChooser(share, "Share Poster"));
    }

    public void gotoImage(ImageScannerAdapter imageScannerAdapter) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(imageScannerAdapter.getUri(), "image/*");
        startActivity(intent);
    }

    /**
     * Starts a gallery pick with request code 291; EXTRA_ALLOW_MULTIPLE lets the picker return
     * several images, but onImagesChosen uses only the first.
     */
    private void chooseImage() {
        // pick picture request
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this,
                chooserType, false);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            // choose() returns a path kept in filePath; any exception from starting the chooser is
            // printed and nothing else happens.
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a camera capture with request code 294; filePath holds the path that onActivityResult
     * later decodes and overwrites with a smaller copy.
     */
    private void takePicture() {
        // capture picture request
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(MainActivity.this,
                chooserType, false);
        imageChooserManager.setImageChooserListener(this);

        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets bg_image to a blank white picture sized from its own drawing cache, adds the new
     * bitmap as an overlay, then reapplies the frame for currentTheme. The frame call is needed
     * because loadBitmapFromView lays bg_image out square at the top-left corner, and
     * setLayoutParams in the frame method restores its place and size. An OutOfMemoryError is
     * printed and leaves whatever steps already ran.
     */
    private void loadChosenImage(ImageView iv, Bitmap bitmap) {
        try {
            bg_image.deleteAllBitmap();
            Bitmap mergedImage = loadBitmapFromView(bg_image);
            mergedImage.eraseColor(Color.WHITE);
            bg_image.setImageBitmap(mergedImage);
            addBitmap(bitmap);

            switch (currentTheme) {
                case 0:
                    frame1();
                    break;
                case 1:
                    frame2();
                    break;
                case 2:
                    frame3();
                    break;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales the picture to bg_image's current height, keeping its aspect ratio: a 4000 by 3000
     * picture in a 655 px high view becomes 873 by 655. A copy rotated by 90 degrees is always
     * made, and takenByCamera picks which one is added.
     */
    private void addBitmap(Bitmap sticker) {
        // An OutOfMemoryError or NullPointerException, such as from a null bitmap after failed
        // decoding, is dropped silently, and takenByCamera is then left as it was.
        try {
            int iw = sticker.getWidth();
            int ih = sticker.getHeight();
            double r = (double) iw / ih;
            int h = bg_image.getHeight();
            int w = (int) (h * r);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            sticker = Bitmap.createScaledBitmap(sticker, w, h, true);
            Bitmap rotatedBitmap = Bitmap.createBitmap(sticker, 0, 0, sticker.getWidth(), sticker.getHeight(), matrix, true);

            //Draggable bitmap
            DraggableBitmap stamp;
            // Only camera shots, where takenByCamera is true, use the copy rotated by 90 degrees.
            // Gallery images go in unrotated.
            if (takenByCamera) {
                stamp = new DraggableBitmap(rotatedBitmap);
            } else {
                stamp = new DraggableBitmap(sticker);
            }

            bg_image.addOverlayBitmap(stamp, 1.0f);
            bg_image.invalidate();
            // takenByCamera is reset after each add, so a later gallery pick is not rotated.
            takenByCamera = false;
        } catch (OutOfMemoryError | NullPointerException ex) {
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap whose two sides both equal the drawing cache's
     * width, for example 867 by 867 for an 867 px wide view. As a side effect the view is laid out
     * at (0, 0) with that square size.
     */
    public static Bitmap loadBitmapFromView(DraggableImageView v) {
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, bitmap.getWidth(), bitmap.getWidth());
        v.draw(c);
        return b;
    }

    /**
     * Decodes the file at full resolution with default options; BitmapFactory returns null when
     * the file cannot be decoded.
     */
    public Bitmap loadBitmap(String url) {
        File image = new File(url);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
        return bitmap;
    }


    @Override
    public void onImageChosen(final ChosenImage image) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {

                    chosenImagePath = image.getFilePathOriginal();
                    loadChosenImage(bg_image, loadBitmap(image.getFilePathOriginal()));
                }
            }
        });
    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onImagesChosen(final ChosenImages chosenImages) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onImageChosen(chosenImages.getImage(0));
                } catch (NullPointerException ignored) {
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionHelper helper : new ArrayList<>(mPermissionHelpers)) {
            if (helper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                mPermissionHelpers.remove(helper);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 291: pick picture, 294: capture picture
        if (resultCode == Activity.RESULT_OK && (requestCode == 291
                || requestCode == 294)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            if (requestCode == 291) {
                takenByCamera = false;
                imageChooserManager.submit(requestCode, data);
            } else if (requestCode == 294) {
                // takenByCamera is set before submit, so addBitmap already knows the image came from
                // the camera when the callback adds it.
                takenByCamera = true;
                // The camera has written the photo by now, so it is shrunk here before submit.
                try {
                    //Lấy đường dẫn của ảnh chụp lưu bitmap thu nhỏ rồi lưu về thư mục.
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Shrinks each side to 75 percent, so 4000 by 3000 becomes 3000 by 2250, and
                    // writes it back to the same path as JPEG at quality 100. If this fails, the
                    // exception is printed and submit still passes on the unchanged file.
                    Bitmap bmCamera = BitmapFactory.decodeFile(filePath, options);
                    Bitmap bmResult = Bitmap.createScaledBitmap(bmCamera, (int) (bmCamera.getWidth() * 0.75), (int) (bmCamera.getHeight() * 0.75), true);
                    OutputStream stream = new FileOutputStream(filePath);
                    bmResult.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    /**
     * Rebuilds the manager from chooserType and filePath and attaches this listener again, so
     * submit can finish a request whose first manager instance no longer exists.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

}
