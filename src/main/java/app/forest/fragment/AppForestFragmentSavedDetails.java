/*
 * Shows one saved image or video full screen for a host activity of type AppForestSavedDetails.
 * The model comes from the arguments bundle. Images load at once with Glide. A video only gets its
 * URI when the host reports the page visible, and it starts once prepared. Becoming visible also
 * loads an interstitial ad, after preparation for videos. Pause and resume track whether a video
 * was playing so it restarts only then, and the left and right tap zones ask the host to change
 * tab.
 */
package app.forest.fragment;

import android.drm.DrmErrorEvent;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import app.forest.model.AppForestModelSaved;
import app.forest.storysaver.AppForestSavedDetails;
import app.forest.storysaver.R;
import app.forest.utility.AppForestFragmentInterfaceDetails;
import app.forest.utility.AppForestUtility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class AppForestFragmentSavedDetails extends AppForestBaseFragment implements AppForestFragmentInterfaceDetails {
    /**
     * Bundle key for the Serializable model written by newInstance and read in onCreateView.
     */
    public static String EXTRA_MODEL_STATUS = "model";
    private View clickLeft, clickRight;
    private ImageView imgStatus;
    private VideoView video_view;

    private AppForestModelSaved modelStatus;
    /**
     * Set only when onPause stopped a playing video, so onResume restarts just that case; a video
     * paused by fragmentBecameHide stays paused.
     */
    private boolean pauseWhilePlaying = false;

    public static AppForestFragmentSavedDetails newInstance(AppForestModelSaved status) {
        Bundle bundle = new Bundle();

        bundle.putSerializable(EXTRA_MODEL_STATUS, status);
        AppForestFragmentSavedDetails fragmentStatus = new AppForestFragmentSavedDetails();
        fragmentStatus.setArguments(bundle);
        return fragmentStatus;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_forest_status_fragment_status_details, container, false);

        // The cast relies on the arguments coming from newInstance.
        modelStatus = (AppForestModelSaved) getArguments().getSerializable(EXTRA_MODEL_STATUS);

        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);
        // Both views start hidden and exactly one is shown; its visibility later tells the
        // lifecycle methods whether this page is a video.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);

        if (modelStatus.fileType == AppForestUtility.FILE_TYPE_IMAGE) {
            imgStatus.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE keeps Glide from writing this file to its disk cache.
            Glide.with(getActivity()).load(Uri.fromFile(new File(modelStatus.filePath))).diskCacheStrategy(DiskCacheStrategy.NONE).into(imgStatus);

        } else {
            // Any non-image type is treated as video; its URI is set only in
            // fragmentBecameVisible.
            video_view.setVisibility(View.VISIBLE);
        }

        clickRight.setOnClickListener(new onNext());
        clickLeft.setOnClickListener(new onPrev());
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    video_view.start();
                    // The ad load waits for preparation here, while an image page loads it at once
                    // below.
                    AppForestUtility.loadInterstialAds(getActivity());
                }
            });
        } else {
            AppForestUtility.loadInterstialAds(getActivity());
        }

    }

    @Override
    public void fragmentBecameHide() {
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    public void onPause() {
        if (video_view.getVisibility() == View.VISIBLE && video_view.isPlaying()) {
            video_view.pause();
            pauseWhilePlaying = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (video_view.getVisibility() == View.VISIBLE && pauseWhilePlaying) {
            video_view.start();
            pauseWhilePlaying = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class onError implements DrmManagerClient.OnErrorListener {
        @Override
        public void onError(DrmManagerClient drmManagerClient, DrmErrorEvent drmErrorEvent) {

        }
    }

    class onComplete implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {


        }
    }

    /**
     * The cast requires the host activity to be AppForestSavedDetails; otherwise the click throws
     * ClassCastException.
     */
    class onNext implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((AppForestSavedDetails) getActivity()).changeNextTabIfAvailable();
        }
    }

    class onPrev implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((AppForestSavedDetails) getActivity()).changePreviousTabIfAvailable();
        }
    }
}
