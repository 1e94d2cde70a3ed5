/*
 * Shows the user's profile and lets them change the avatar through a pick-or-capture, crop and
 * upload flow. pickImage or captureImage starts an external activity. onActivityResult sends each
 * result to the crop step, and the crop result leads to the upload. tempImageUri, the crop output
 * and upload file, and sourceUri, the crop input, carry the flow between these steps. Both are
 * saved in the instance state, so the flow can continue if the activity is recreated while another
 * app is in front. A successful upload updates the avatar URL on the current user and refreshes
 * the avatar view.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.main.view.ProfileLayout;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ProfileActivity extends Activity {
    private Tracker tracker;
    private AppState session = AppState.getInstance();
    private RelativeLayout mainLayout = null;

    private ProfileLayout profileView = null;

    /**
     * These codes tell the three external results apart in onActivityResult.
     */
    private final int REQUEST_PICK_IMAGE = 1000;
    private final int REQUEST_CAPTURE_IMAGE = 1001;
    private final int REQUEST_CROP_IMAGE = 1002;

    /**
     * File the crop writes and the upload reads; it is cleared after the upload response is
     * handled.
     */
    private Uri tempImageUri;
    /**
     * Image the crop starts from: the gallery's content Uri, or the camera's output file.
     */
    private Uri sourceUri;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Restores both Uris when the activity is recreated partway through the flow.
        if( savedInstanceState != null ) {
            tempImageUri = savedInstanceState.getParcelable( "tempImageUri" );
            sourceUri = savedInstanceState.getParcelable( "sourceUri" );
        }
        setContentView(R.layout.activity_default_relative);
        tracker = ((CashEnglishApplication)getApplication()).getTracker();
        tracker.setScreenName("Profile");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setupViews();
        // Immersive mode is applied after the views have been added.
        AppUtils.applyImmersiveMode(this);
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        outState.putParcelable( "tempImageUri", tempImageUri );
        outState.putParcelable( "sourceUri", sourceUri );
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.playBgm(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        session.pauseBgm();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition( R.anim.end_enter, R.anim.end_exit );
    }

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        profileView = new ProfileLayout( this );
        mainLayout.addView(profileView.buildView());
        mainLayout.addView(profileView.createPickerOverlay());

    }

    public void pickImage() {
        try {
            // The temp file is created first so the crop has an output target; if that throws, the
            // picker never opens and a toast shows the error.
            createTempImageFile();
            Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult( intent, REQUEST_PICK_IMAGE );
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast( this, e.getMessage());
        }
    }

    private File createTempImageFile() throws IOException {
        // File.createTempFile inserts a unique string between the prefix and ".jpg", so each call
        // makes a new file in the public Pictures directory.
        File image = File.createTempFile(
                "cash_english_profile",  /* prefix */
                ".jpg",                  /* suffix */
                Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES) /* directory */
        );

        tempImageUri = Uri.fromFile( image );

        return image;
    }

    public void captureImage() {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        // If no camera app handles the intent, nothing happens and no message is shown.
        if( takePictureIntent.resolveActivity( getPackageManager() ) != null ) {
            File photoFile = null;
            try {
                photoFile = createTempImageFile();
            } catch( IOException e ) { e.printStackTrace(); }

            if( photoFile != null ) {
                // One file serves as both the camera output and the crop target, because
                // createTempImageFile also set tempImageUri to it.
                sourceUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult( takePictureIntent, REQUEST_CAPTURE_IMAGE );
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Cancelled or failed results are ignored.
        if( resultCode == RESULT_OK ) {
            switch( requestCode ) {
                case REQUEST_PICK_IMAGE :
                    // Only the gallery path sets sourceUri here; the capture path set it before
                    // the camera started.
                    sourceUri = data.getData();
                    cropImage();
                    break;
                case REQUEST_CAPTURE_IMAGE :
                    cropImage();
                    break;
                case REQUEST_CROP_IMAGE :
                    // Uploads the file behind tempImageUri; if that Uri is missing, a failure
                    // toast is shown.
                    if( tempImageUri != null && tempImageUri.getPath() != null ) {
                        File imageFile = new File( tempImageUri.getPath() );

                        uploadProfileImage( imageFile );
                    } else {
                        AppUtils.showToast( this, getString( R.string.failed_upload_profile ));
                    }
                    break;
            }
        }
    }

    private void cropImage() {
        try {
            // Asks for a square crop scaled to 200×200 pixels. If no activity handles this action,
            // the exception is printed and the flow stops.
            Intent cropIntent = new Intent( "com.android.camera.action.CROP" );
            cropIntent.putExtra( MediaStore.EXTRA_OUTPUT, tempImageUri );
            cropIntent.setDataAndType( sourceUri, "image/*" );
            cropIntent.putExtra( "crop", "true" );
            cropIntent.putExtra( "aspectX", 1 );
            cropIntent.putExtra( "aspectY", 1 );
            cropIntent.putExtra( "outputX", 200 );
            cropIntent.putExtra( "outputY", 200 );

            startActivityForResult( cropIntent, REQUEST_CROP_IMAGE );
        } catch ( Exception e ) { e.printStackTrace(); }
    }

    private void uploadProfileImage( File image ) {
        session.showLoadingDialog(this);
        // Posts the file as a picture update; the handler receives the server's JSON under
        // "jsonString".
        ApiClient.uploadImageAsync(ApiEndpoints.userUpdatePicture, "", image, new Handler() {
            @Override
            public void handleMessage( Message msg ) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject response = new JSONObject( jsonString );
                    int result = response.getInt("result");

                    if (result == 0) {
                        String url = response.getString("img-url");

                        session.currentUser.setProfileImageUrl(url);
                        profileView.refreshAvatar();

                        AppUtils.showToast( ProfileActivity.this, getString(R.string.changed_profile));
                    } else if( result == -110 ) {
                        AppUtils.logout();
                        AppUtils.showToast(ProfileActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp( ProfileActivity.this );
                    } else {
                        AppUtils.showToast( ProfileActivity.this, getString(R.string.failed_upload_profile));
                    }

                    // After any parsed response the temp file is deleted and the Uri cleared; a
                    // parse exception skips this step.
                    if( tempImageUri != null ) {
                        File uploadfile = new File( tempImageUri.getPath() );
                        if( uploadfile.exists()) uploadfile.delete();
                        tempImageUri = null;
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                    AppUtils.showToast(ProfileActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }
                session.hideLoadingDialog();
            }
        });
    }

    public void openSettings() {
        Intent i = new Intent(this, SettingsActivity.class );
        startActivity(i);
    }
}
