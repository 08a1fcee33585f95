/*
 * Shows one status item as a page of a pager: an image is loaded into the ImageView as soon as the
 * view is built, while a video only gets its source and starts playing once the host calls
 * fragmentBecameVisible. The item comes in as a serialized model in the fragment arguments, so
 * instances must be made through newInstance. Two tap areas ask the host activity, which must be
 * AppForestStatusDetails, to move one page either way. Playback is paused on fragmentBecameHide
 * and on onPause, and onPause and onResume share pauseWhilePlaying so that only a video that was
 * actually playing is restarted.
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

import app.forest.model.AppForestModelStatus;
import app.forest.storysaver.AppForestStatusDetails;
import app.forest.storysaver.R;
import app.forest.utility.AppForestFragmentInterfaceDetails;
import app.forest.utility.AppForestUtility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class AppForestFragmentStatusDetails extends AppForestBaseFragment implements AppForestFragmentInterfaceDetails {

    /**
     * Bundle key under which newInstance stores the model and onCreateView reads it back.
     */
    public static String EXTRA_MODEL_STATUS = "model";
    private View clickLeft, clickRight;
    private ImageView imgStatus;

    private VideoView video_view;
    /**
     * Set by onPause only when it stopped a playing video, and cleared by onResume after
     * restarting it; a pause from fragmentBecameHide leaves it false, so that video stays paused
     * on resume.
     */
    private boolean pauseWhilePlaying = false;


    public static AppForestFragmentStatusDetails newInstance(AppForestModelStatus modelStatus) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MODEL_STATUS, modelStatus);
        AppForestFragmentStatusDetails fragment = new AppForestFragmentStatusDetails();
        fragment.setArguments(args);
        return fragment;
    }

    private AppForestModelStatus modelStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_forest_status_fragment_status_details, container, false);
        // getArguments() holds the model only when the fragment was built by newInstance, and the
        // cast relies on the stored value being an AppForestModelStatus.
        modelStatus = (AppForestModelStatus) getArguments().getSerializable(EXTRA_MODEL_STATUS);

        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);

        // Both views start hidden and exactly one is shown below; the later methods use the video
        // view's visibility to tell whether this page holds a video.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);


        if (modelStatus.fileType == AppForestUtility.FILE_TYPE_IMAGE) {
            imgStatus.setVisibility(View.VISIBLE);
            // With DiskCacheStrategy.NONE Glide neither writes nor reads a disk cache copy, so the
            // image is decoded from the file at filePath each time.
            Glide.with(getActivity()).load(Uri.fromFile(new File(modelStatus.filePath)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgStatus);
        } else {
            // The video view is only made visible here; its URI is set in fragmentBecameVisible,
            // so a page built ahead of time by the pager does not open the file until it is shown.
            video_view.setVisibility(View.VISIBLE);
        }
        clickRight.setOnClickListener(new onNext());
        clickLeft.setOnClickListener(new onPrev());

        return view;
    }

    /**
     * Tapping the right area asks the host to go one page forward; the cast throws
     * ClassCastException under any other host activity.
     */
    class onNext implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((AppForestStatusDetails) getActivity()).changeNextTabIfAvailable();
        }
    }

    /**
     * Tapping the left area asks the host to go one page back, with the same cast rule as onNext.
     */
    class onPrev implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((AppForestStatusDetails) getActivity()).changePreviousTabIfAvailable();
        }
    }

    /*
            Called by the hosting activity when this page is shown in the pager
     */
    @Override
    public void fragmentBecameVisible() {
        // If this runs before onCreateView, video_view is still null and the ad branch is taken
        // instead of starting a video.
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            // The source is set again on every call, so the VideoView opens the file anew each
            // time the page is shown.
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new onplay());
        } else {
            // Image pages trigger the interstitial ad at once; video pages trigger it from
            // onPrepared instead.
            AppForestUtility.loadInterstialAds(getActivity());
        }
    }

    @Override
    public void fragmentBecameHide() {
        // Pauses without setting pauseWhilePlaying, so onResume will not restart this video.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }


    class onplay implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Playback starts only once the player has finished preparing, and the ad load follows
            // it.
            video_view.start();
            AppForestUtility.loadInterstialAds(getActivity());
        }
    }

    @Override
    public void onPause() {
        // Only a visible video that is playing right now is paused and flagged; an image page or a
        // stopped video leaves the flag false.
        if (video_view.getVisibility() == View.VISIBLE) {
            if (video_view.isPlaying()) {
                video_view.pause();
                pauseWhilePlaying = true;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (video_view.getVisibility() == View.VISIBLE) {
            // Restarts playback only if onPause stopped it, then clears the flag so a later resume
            // does not restart it again.
            if (pauseWhilePlaying) {
                video_view.start();
                pauseWhilePlaying = false;
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class oncomplete implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }
    }

    class onerror implements DrmManagerClient.OnErrorListener {
        @Override
        public void onError(DrmManagerClient drmManagerClient, DrmErrorEvent drmErrorEvent) {

        }
    }

}
