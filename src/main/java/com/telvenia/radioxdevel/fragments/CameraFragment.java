/*
 * Takes a camera preview through the TakePicturePreview contract, draws it under a frame bitmap
 * fetched off the main thread, and saves or shares the result through MediaStore. Two bitmap
 * fields outlive the view: frameBitmap, filled by loadFrame, and framedPhoto, filled by
 * onPhotoTaken. onCreateView reads both to rebuild the screen after the view is recreated.
 * onDestroyView nulls the view fields, and every callback that can arrive late checks them before
 * touching the UI.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.models.FirebaseEvent;

import net.fluidstream.radiokisskiss.R;

/**
 * Selfie screen of the media tab: a photo taken with the camera app is drawn under the MediaTab
 * view's frame image, and the framed photo can be saved to the gallery or shared.
 */
public class CameraFragment extends Fragment {
    public static final String TAG = "CameraFragment";

    View rootView;
    AppCompatImageView photoImageView;
    AppCompatImageView frameImageView;
    AppCompatButton saveButton;
    AppCompatButton shareButton;

    /**
     * The MediaTab view's frame; null until downloaded, or when the view has no image.
     */
    Bitmap frameBitmap;
    /**
     * The last photo with the frame drawn over it.
     */
    Bitmap framedPhoto;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The contract launches with no input and returns a small preview
     * Bitmap.
     */
    private final ActivityResultLauncher<Void> takePhotoLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::onPhotoTaken);

    public CameraFragment() {
    }

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    /**
     * The frame is downloaded on a worker thread, since getBitmapMediaSelfieFromUrl blocks.
     */
    private void loadFrame() {
        // The result is posted to the main looper, so frameBitmap and the view are only written on
        // the main thread. frameBitmap is stored even when the view is gone, so the next
        // onCreateView reuses it. A null download is stored too, and the next view creation tries
        // again.
        new Thread(() -> {
            Bitmap bitmap = RadioTelveniaApplication.getRadioResult().getBitmapMediaSelfieFromUrl();
            new Handler(Looper.getMainLooper()).post(() -> {
                frameBitmap = bitmap;
                if (frameImageView != null) {
                    frameImageView.setImageBitmap(bitmap);
                }
            });
        }).start();
    }

    private void takePhoto() {
        RadioTelveniaApplication.logEvent(FirebaseEvent.Media.SELFIE_TAKE);
        try {
            // Without an app that handles the capture intent, launch throws
            // ActivityNotFoundException, which is only logged; the user sees nothing.
            takePhotoLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Draws the photo stretched to the frame's size, then the frame over it. Without a frame the
     * photo is kept as it is. A cancelled capture gives null and changes nothing.
     */
    private void onPhotoTaken(Bitmap photo) {
        if (photo == null) {
            return;
        }
        if (frameBitmap != null) {
            // The output takes the frame's size. With a 1080 x 1080 frame and a 240 x 320 preview,
            // the photo is stretched to 1080 x 1080, so its aspect is not kept.
            framedPhoto = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(framedPhoto);
            canvas.drawBitmap(photo, null, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), null);
            // Drawn second, so the frame covers the photo and only the frame's transparent parts
            // let the photo through.
            canvas.drawBitmap(frameBitmap, 0, 0, null);
        } else {
            framedPhoto = photo;
        }
        // With the view destroyed only framedPhoto is kept, and onCreateView shows it later. The
        // frame view is hidden because the composite already contains the frame.
        if (photoImageView != null) {
            photoImageView.setImageBitmap(framedPhoto);
            frameImageView.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            shareButton.setEnabled(true);
        }
    }

    /**
     * Stores the framed photo in the gallery and returns its content URI, or null on failure.
     */
    private Uri savePhoto() {
        // insertImage writes a new gallery entry titled with the app name and returns its content
        // URL as a string, or null when it fails. It runs on the calling thread.
        String url = MediaStore.Images.Media.insertImage(requireContext().getContentResolver(), framedPhoto,
                getString(R.string.app_name), null);
        return url != null ? Uri.parse(url) : null;
    }

    private void onSaveClicked(View v) {
        RadioTelveniaApplication.logEvent(FirebaseEvent.Media.SELFIE_SAVE);
        // Every click inserts another gallery copy of the same photo.
        Toast.makeText(getContext(), savePhoto() != null ? R.string.camera_saved_msg : R.string.camera_not_saved_msg,
                Toast.LENGTH_SHORT).show();
    }

    private void onShareClicked(View v) {
        RadioTelveniaApplication.logEvent(FirebaseEvent.Media.SELFIE_SHARE);
        // Sharing goes through the gallery too, so each share also leaves a saved copy. The read
        // grant lets the receiving app open the content URI.
        Uri uri = savePhoto();
        if (uri == null) {
            Toast.makeText(getContext(), R.string.camera_not_saved_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.camera_share)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        photoImageView = rootView.findViewById(R.id.camera_photo_imageview);
        frameImageView = rootView.findViewById(R.id.camera_frame_imageview);
        AppCompatButton takeButton = rootView.findViewById(R.id.camera_take_button);
        saveButton = rootView.findViewById(R.id.camera_save_button);
        shareButton = rootView.findViewById(R.id.camera_share_button);

        takeButton.setBackgroundColor(MainActivity.segmentedControlColor);
        takeButton.setTextColor(MainActivity.segmentedControlTextColor);
        takeButton.setOnClickListener(v -> takePhoto());
        saveButton.setOnClickListener(this::onSaveClicked);
        shareButton.setOnClickListener(this::onShareClicked);

        // A photo taken before the view was recreated is shown again; otherwise the empty frame.
        if (framedPhoto != null) {
            photoImageView.setImageBitmap(framedPhoto);
            frameImageView.setVisibility(View.GONE);
        } else {
            saveButton.setEnabled(false);
            shareButton.setEnabled(false);
            if (frameBitmap != null) {
                frameImageView.setImageBitmap(frameBitmap);
            } else {
                loadFrame();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The bitmaps stay in fields across view recreation, but they are not written to the saved
        // state, so a recreated fragment starts without them.
        super.onDestroyView();
        photoImageView = null;
        frameImageView = null;
        saveButton = null;
        shareButton = null;
    }
}
