/*
 * Runs the upload screen: a bar of gallery, camera, pending and locked tabs, where the gallery,
 * pending and locked tabs each swap a fragment into one container and the pending and locked tabs
 * carry count badges refreshed on every resume. Startup goes onCreate, then Check_Permission, then
 * proceedAfterPermission, which binds the views and click handlers only once write access to
 * external storage is granted and storage is mounted. That last step can come straight from
 * onCreate, or later from onRequestPermissionsResult, onActivityResult or onPostResume. A camera
 * capture writes to the file held in _Camera_Path and is then handed to EditImageActivity. An OK
 * result from that screen carrying the flag switches to the pending tab. _Current_Position records
 * the fragment tab in use, so onResume and a cancelled capture can reopen it.
 */
package com.meltadex.pixabayapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.fragments.LockedImagesFragment;
import com.meltadex.pixabayapp.fragments.PendingImagesFragment;
import com.meltadex.pixabayapp.fragments.StorageImagesFragment;
import com.meltadex.pixabayapp.util.ErrorToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImagesActivity extends AppCompatActivity{


    //Camera
    private void Open_Camera() {

        //Set views
        Set_Gallery_View(false);
        // _Current_Position is not changed here, so once the camera returns, onResume and a
        // cancelled capture reopen the tab that was showing before.
        Set_Camera_View(true);
        Set_Pending_View(false);
        Set_Locked_View(false);

        //Start camera intent
        _Camera_Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/IMG_" + System.currentTimeMillis() + ".jpg";
        // The path is kept in a field, and in the saved state, because the camera result does not
        // carry it when EXTRA_OUTPUT is set. onActivityResult reads it back, for example
        // .../DCIM/Camera/IMG_<millis>.jpg.
        File _Camera_File = new File(_Camera_Path);

        Uri _Camera_Uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            _Camera_Uri = FileProvider.getUriForFile(UploadImagesActivity.this, "com.meltadex.pixabayapp.provider", _Camera_File);
        } else {
            _Camera_Uri = Uri.fromFile(_Camera_File);
        }

        Intent _Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full image to this URI rather than
        // returning it in the result Intent.
        _Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, _Camera_Uri);
        // The result comes back to onActivityResult under CAMERA_INTENT.
        startActivityForResult(_Camera_Intent, CAMERA_INTENT);
    }

    //Onresume
    @Override
    protected void onResume() {
        super.onResume();

        // Any exception thrown inside this block is swallowed, which also skips both count
        // requests that follow. One example is a view not yet bound because permission is still
        // pending.
        try {
            // 0, 1 and 2 are the only values the Open_* methods assign. Each resume replaces the
            // container with a new fragment for that tab.
            switch (_Current_Position) {
                case 0:
                    Open_Gallery();
                    break;
                case 1:
                    Open_Pending();
                    break;
                case 2:
                    Open_Locked();
                    break;
            }

            // The two count requests are independent, so either badge can update while the other
            // fails. Errors only show a toast and leave that badge as it was.
            new AuthedRequest().performGetPendingCountCall(new PixabayCompletionListener() {
                @Override
                public void onComplete(final JSONObject response, PixabayError error) {
                    if (error != null) {
                        new ErrorToast(error, UploadImagesActivity.this).show();
                        return;
                    }

                    // The badge is a view, so its update is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // If "total" is missing, JSONException is thrown and ignored, so
                                // the stored counter and the badge stay unchanged.
                                _Pending_Counter = response.getInt("total");

                                // Zero hides the badge. A count below 10, such as 7, is padded to
                                // "  7  ", while 12 is shown as "12".
                                if (_Pending_Counter == 0) {
                                    _Badge_Pending.setVisibility(View.GONE);
                                } else {
                                    _Badge_Pending.setVisibility(View.VISIBLE);
                                    if (_Pending_Counter < 10)
                                        _Badge_Pending.setText("  " + _Pending_Counter + "  ");
                                    else
                                        _Badge_Pending.setText("" + _Pending_Counter);
                                }

                            } catch (JSONException ignored) {
                            }

                        }
                    });


                }
            });

            // Same flow as the pending count, applied to the locked badge and _Locked_Counter.
            new AuthedRequest().performGetLockedCountCall(new PixabayCompletionListener() {
                @Override
                public void onComplete(final JSONObject response, PixabayError error) {
                    if (error != null) {
                        new ErrorToast(error, UploadImagesActivity.this).show();
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                _Locked_Counter = response.getInt("total");

                                if (_Locked_Counter == 0) {
                                    _Badge_Locked.setVisibility(View.GONE);
                                } else {
                                    _Badge_Locked.setVisibility(View.VISIBLE);
                                    if (_Locked_Counter < 10)
                                        _Badge_Locked.setText("  " + _Locked_Counter + "  ");
                                    else
                                        _Badge_Locked.setText("" + _Locked_Counter);
                                }

                            } catch (JSONException ignored) {
                            }

                        }
                    });


                }
            });

        } catch (Exception ignored) {
        }
    }


    //Views
    private ImageView _Image_Gallery, _Image_Camera, _Image_Pending, _Image_Locked;
    private RelativeLayout _Layout_Gallery, _Layout_Camera, _Layout_Pending, _Layout_Locked;
    private TextView _Text_Gallery, _Text_Camera, _Text_Pending, _Text_Locked;
    private TextView _Badge_Pending, _Badge_Locked;

    //Variables
    private boolean _Is_Camera_Available;
    /**
     * Set by Open_Camera and restored from the saved state. It is null until a capture has been
     * started.
     */
    private String _Camera_Path;
    /**
     * Last totals received from the count requests. They start at 0 before any response arrives.
     */
    private int _Pending_Counter = 0, _Locked_Counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets AppCompat inflate vector drawables from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //Use landscape
        if (getResources().getBoolean(R.bool.use_landscape))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        //Hide action bar
        ActionBar _Actionbar = getSupportActionBar();
        if (_Actionbar != null) _Actionbar.hide();

        //Set view
        setContentView(R.layout.activity_upload_images);

        // A camera picture may come back to a screen made anew, after the process was ended while
        // the camera app was in front.
        if (savedInstanceState != null)
            _Camera_Path = savedInstanceState.getString("CAMERA_PATH");

        //Check camera
        PackageManager _Package_Manager = getPackageManager();
        // FEATURE_CAMERA reports a camera facing away from the screen. addFunctions reads this
        // flag to hide the camera tab.
        if (_Package_Manager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            _Is_Camera_Available = true;
        else
            _Is_Camera_Available = false;


        //Runtime storage permission
        Check_Permission();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. Null is stored when no capture has been started.
        outState.putString("CAMERA_PATH", _Camera_Path);
    }

    /**
     * The stored flag tells a first request apart from a permanent denial, since both return false
     * from shouldShowRequestPermissionRationale. On a first launch the flag is false, so the
     * permission is simply requested. After a denial with don't-ask-again, the flag is true, so
     * the dialog offering app settings is shown instead.
     */
    private void Check_Permission() {

        //Preferences
        pref = getSharedPreferences("Permissions_Status", MODE_PRIVATE);

        //Runtime storage permission
        if (ActivityCompat.checkSelfPermission(UploadImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The system returns true here only after an earlier plain denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(UploadImagesActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Deny
                AlertDialog.Builder _Builder = new AlertDialog.Builder(UploadImagesActivity.this);
                _Builder.setTitle(getString(R.string.permission_header));
                _Builder.setMessage(getString(R.string.permission_body_1_upload));
                _Builder.setPositiveButton(getString(R.string.permission_button_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The user's answer arrives in onRequestPermissionsResult under
                        // EXTERNAL_STORAGE_PERMISSION_CONSTANT.
                        ActivityCompat.requestPermissions(UploadImagesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                _Builder.setNegativeButton(getString(R.string.permission_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1_upload), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        // Without storage access the screen is closed instead of being left with
                        // no views bound.
                        finish();
                    }
                });
                _Builder.show();
            } else if (pref.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                //Never Ask Again
                AlertDialog.Builder _Builder = new AlertDialog.Builder(UploadImagesActivity.this);
                _Builder.setTitle(getString(R.string.permission_header));
                _Builder.setMessage(getString(R.string.permission_body_2_upload));
                _Builder.setPositiveButton(getString(R.string.permission_button_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // This flag lets onPostResume recheck the permission on return.
                        // onActivityResult also rechecks it under REQUEST_PERMISSION_SETTING, so
                        // both callbacks act on the same return.
                        sentToSettings = true;
                        Intent _Intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri _Uri = Uri.fromParts("package", getPackageName(), null);
                        _Intent.setData(_Uri);
                        startActivityForResult(_Intent, REQUEST_PERMISSION_SETTING);
                    }
                });
                _Builder.setNegativeButton(getString(R.string.permission_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1_upload), Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        finish();
                    }
                });
                _Builder.show();
            } else {
                //Just Request
                ActivityCompat.requestPermissions(UploadImagesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }
            // The flag is set after any of the three branches, marking that the permission has now
            // been asked. commit writes it synchronously before the method returns.
            SharedPreferences.Editor _Editor = pref.edit();
            _Editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            _Editor.commit();
        } else {
            // Already granted, which is always the case below API 23, where permissions are
            // granted at install.
            proceedAfterPermission();
        }
    }


    /**
     * This is the only caller of initViews and addFunctions. Every permission path ends here,
     * either directly or through the result callbacks.
     */
    private void proceedAfterPermission() {
        //Check external storage
        if (isExternalStorageWritable()) {
            //Init and add
            initViews();
            // This must follow initViews, because addFunctions dereferences the layout and image
            // fields it assigns.
            addFunctions();
        } else {
            AlertDialog.Builder _Builder = new AlertDialog.Builder(this);
            _Builder.setTitle(getString(R.string.storage_header));
            _Builder.setMessage(getString(R.string.storage_body));
            _Builder.setNeutralButton(getString(R.string.storage_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Without mounted external storage the screen closes.
                    finish();
                }
            });
            _Builder.show();
        }
    }


    /**
     * Set only when the settings screen is opened from Check_Permission. onPostResume reads it and
     * clears it.
     */
    private boolean sentToSettings = false;
    /**
     * Assigned in Check_Permission, so it is null before that runs.
     */
    private SharedPreferences pref;

    /*
        Init
    */
    private void initViews() {

        // Every Set_*_View and Open_* method uses these fields, so they are null until this method
        // has run.
        _Layout_Gallery = findViewById(R.id.gallery_layout);
        _Layout_Camera = findViewById(R.id.camera_layout);
        _Layout_Pending = findViewById(R.id.pending_layout);
        _Layout_Locked = findViewById(R.id.locked_layout);

        _Image_Gallery = findViewById(R.id.gallery_image);
        _Image_Camera = findViewById(R.id.camera_image);
        _Image_Pending = findViewById(R.id.pending_image);
        _Image_Locked = findViewById(R.id.locked_image);

        _Text_Gallery = findViewById(R.id.gallery_text);
        _Text_Camera = findViewById(R.id.camera_text);
        _Text_Pending = findViewById(R.id.pending_text);
        _Text_Locked = findViewById(R.id.locked_text);

        _Badge_Pending = findViewById(R.id.pending_badge);
        _Badge_Locked = findViewById(R.id.locked_badge);
    }

    /**
     * Only the highlight is set here. The gallery fragment itself is placed by onResume, since
     * _Current_Position starts at 0.
     */
    private void addFunctions() {

        //Highlight gallery tab
        Set_Gallery_View(true);

        //Layout
        _Layout_Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_Gallery();
            }
        });
        _Layout_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_Camera();
            }
        });
        _Layout_Pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_Pending();
            }
        });
        _Layout_Locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_Locked();
            }
        });

        //Hide camera when unavailable
        if (!_Is_Camera_Available)
            _Layout_Camera.setVisibility(View.GONE);
    }

    /*
        Views Managers
    */
    private void Set_Gallery_View(boolean highlighted) {
        // The icon and text color are swapped for one tab. Each Open_* method calls all four of
        // these setters, so exactly one tab ends up highlighted.
        if (highlighted) {
            _Image_Gallery.setImageResource(R.drawable.ic_gallery_2);
            _Text_Gallery.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            _Image_Gallery.setImageResource(R.drawable.ic_gallery);
            _Text_Gallery.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void Set_Camera_View(boolean highlighted) {
        if (highlighted) {
            _Image_Camera.setImageResource(R.drawable.ic_camera_blue);
            _Text_Camera.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            _Image_Camera.setImageResource(R.drawable.ic_camera_white);
            _Text_Camera.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void Set_Pending_View(boolean highlighted) {
        if (highlighted) {
            _Image_Pending.setImageResource(R.drawable.ic_pending_2);
            _Text_Pending.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            _Image_Pending.setImageResource(R.drawable.ic_pending);
            _Text_Pending.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void Set_Locked_View(boolean highlighted) {
        if (highlighted) {
            _Image_Locked.setImageResource(R.drawable.ic_rejected_2);
            _Text_Locked.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            _Image_Locked.setImageResource(R.drawable.ic_rejected);
            _Text_Locked.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /*
        Fragments Manager
    */
    int _Current_Position = 0;


    /*
      Gallery
    */
    private void Open_Gallery() {

        //Set position
        _Current_Position = 0;

        //Views
        Set_Gallery_View(true);
        Set_Camera_View(false);
        Set_Pending_View(false);
        Set_Locked_View(false);

        //Start new task
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Fragment transactions must run on the main thread, so the background step only
                // posts the replace back to it. The pre and post steps do nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // commit throws IllegalStateException after the state has been saved.
                            // Here it is ignored silently, while the pending and locked tabs show
                            // a toast instead.
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_uploadimages_fl, StorageImagesFragment.newInstance()).commit();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                });

                return true;
            }

            @Override
            protected void onPostExecute(Boolean done) {

            }
        }.execute();

    }

    /*
        Pending
    */
    private void Open_Pending() {

        //Set position
        _Current_Position = 1;

        //Views
        Set_Gallery_View(false);
        Set_Camera_View(false);
        Set_Pending_View(true);
        Set_Locked_View(false);

        //Start
        FragmentManager _Fragment_Manager = getSupportFragmentManager();
        try {
            // A new fragment instance replaces whatever the container holds. The catch covers a
            // commit made after the state was saved.
            _Fragment_Manager.beginTransaction().replace(R.id.content_uploadimages_fl, PendingImagesFragment.newInstance()).commit();
        } catch (IllegalStateException ignored) {
            Toast.makeText(this, R.string.t_favorites_fragment_catch_toast_message, Toast.LENGTH_LONG).show();
        }
    }

    /*
        Locked
    */
    private void Open_Locked() {

        //Set position
        _Current_Position = 2;

        //Views
        Set_Gallery_View(false);
        Set_Camera_View(false);
        Set_Pending_View(false);
        Set_Locked_View(true);

        //Start
        FragmentManager _Fragment_Manager = getSupportFragmentManager();
        try {
            _Fragment_Manager.beginTransaction().replace(R.id.content_uploadimages_fl, LockedImagesFragment.newInstance()).commit();
        } catch (IllegalStateException ignored) {
            Toast.makeText(this, R.string.t_favorites_fragment_catch_toast_message, Toast.LENGTH_LONG).show();
        }
    }

    /*
        Back Button
    */
    public void backPressed(View v) {
        // Its public signature, taking a View, is the form that android:onClick handlers require.
        finish();
    }

    //Scanner notification so photos show immediately in the Gallery
    public final void Notify_Media_Store_Scanner(String path) {
        try {
            // The broadcast asks the media scanner to index the file so it appears in gallery
            // apps. Failures are printed, not rethrown.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Glide's memory cache is released whenever the screen closes, including closes caused by
        // a permission denial.
        Glide.get(this).clearMemory();
    }

    /**
     * activity Codes
     */
    private static final int GALERY_INTENT = 202;
    /**
     * These codes route results in onActivityResult and onRequestPermissionsResult, so each must
     * be unique. EDIT_INTENT is public.
     */
    private static final int CAMERA_INTENT = 201;
    public static final int EDIT_INTENT = 301;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    /**
     * Back from Galery/Camera Interaction
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_PERMISSION_SETTING:
                // This is the return from the app settings screen. The screen continues only if
                // the permission is now granted.
                if (ActivityCompat.checkSelfPermission(UploadImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();
                } else {
                    finish();
                }
                break;
            case GALERY_INTENT:
                if (resultCode == RESULT_OK) {
                    // The returned content URI is turned into a file path before being passed to
                    // the editor.
                    Start_Edit_Activity(getRealPathFromURI(data.getData()));
                }
                break;
            case CAMERA_INTENT:
                if (resultCode == RESULT_OK) {
                    // The captured file is scanned first, then edited. The path comes from the
                    // field because the result Intent does not carry it.
                    Notify_Media_Store_Scanner(_Camera_Path);
                    Start_Edit_Activity(_Camera_Path);
                } else {
                    // Open_Camera highlighted the camera tab, so a cancelled capture reopens the
                    // previous tab to restore both its highlight and its fragment.
                    switch (_Current_Position) {
                        case 0:
                            Open_Gallery();
                            break;
                        case 1:
                            Open_Pending();
                            break;
                        case 2:
                            Open_Locked();
                            break;
                    }


                }
                break;
            case EDIT_INTENT:
                if (resultCode == RESULT_OK) {
                    // Only an OK result carrying this extra switches to the pending tab. That sets
                    // _Current_Position to 1, so the following onResume also reopens pending.
                    if (data.getBooleanExtra("FROM_EDIT_WITH_LOVE", false)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Open_Pending();
                            }
                        });
                    }
                }

                break;
        }
    }

    /**
     * Start Edit Menu
     */
    private void Start_Edit_Activity(String path) {
        // The result returns under EDIT_INTENT. The image is passed as a file path in "IMAGE", not
        // as a URI.
        Intent _Edit_Intent = new Intent(UploadImagesActivity.this, EditImageActivity.class);
        _Edit_Intent.putExtra("FROM_UPLOAD", true);
        _Edit_Intent.putExtra("IMAGE", path);
        startActivityForResult(_Edit_Intent, EDIT_INTENT);
    }

    /**
     * Bitmap to Uri converter
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream _Bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, _Bytes);
        // insertImage stores the bitmap in MediaStore under the title "Title" and returns its URI
        // string. On failure it returns null, and Uri.parse(null) throws.
        return Uri.parse(MediaStore.Images.Media.insertImage(UploadImagesActivity.this.getContentResolver(), inImage, "Title", null));
    }

    /**
     * Uri to file path converter
     */
    public String getRealPathFromURI(Uri uri) {
        // The whole row is queried and the DATA column is read. If the cursor is null, the row is
        // missing or the column is absent (index -1), this throws instead of returning a path.
        Cursor cursor = UploadImagesActivity.this.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // True only for MEDIA_MOUNTED. A read-only mount counts as not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_CONSTANT:
                // An empty grantResults array, returned when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();
                } else {
                    // True here means a plain denial. False means don't-ask-again was chosen, so a
                    // different warning is shown before the screen closes.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(UploadImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_1_upload), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getBaseContext(), getString(R.string.permission_button_toast_warning_2), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // This runs on the first resume after settings were opened, continuing or closing according
        // to the current permission.
        if (sentToSettings) {
            // The flag is cleared first, so later resumes do not recheck.
            sentToSettings = false;
            if (ActivityCompat.checkSelfPermission(UploadImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                finish();
            }
        }
    }
}
