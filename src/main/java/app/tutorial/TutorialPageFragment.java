package app.tutorial;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hp.wearable.tommy.R;

/**
 * The tutorial page screen display fragment.
 */
public class TutorialPageFragment extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {

    /**
     * Player for this page's video. It is null when no playback is set up, and both onStart() and
     * onSurfaceTextureAvailable check that before starting a new one.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * A reference to the surface on which to draw the animation files.
     */
    public Surface surface;
    /**
     * Raw resource id of the looping video shown on this page.
     */
    public int frameFileId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        TextView titleView = (TextView) rootView.findViewById(R.id.textview_title);
        TextView descriptionView = (TextView) rootView.findViewById(R.id.textview_description);
        TextureView surfaceView = (TextureView) rootView.findViewById(R.id.surface_view);

        // The listener is set before the view is returned, so the surface becoming available
        // reaches onSurfaceTextureAvailable, which starts playback.
        surfaceView.setSurfaceTextureListener(this);
        titleView.setText(getArguments().getString("ARG_TITLE"));
        descriptionView.setText(getArguments().getString("ARG_DESCRIPTION"));
        frameFileId = getArguments().getInt("ARG_FRAME_FILE_ID");

        return rootView;
    }

    /**
     * Starts playback again if the surface is already available.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Both checks are needed. Without a surface the player has nothing to draw on, and a
        // non-null player is already playing or preparing.
        if (null != surface && null == mMediaPlayer) {
            startPlayback();
        }
    }

    /**
     * Stops and drops the current player.
     */
    @Override
    public void onStop() {
        if (null != mMediaPlayer) {
            // The prepared listener is cleared first, so a preparation that finishes late cannot
            // reach onPrepared after the field is set to null.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onStop();
    }

    public final void startPlayback() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + frameFileId));
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // This uses the field rather than the argument, which is why onStop() detaches the listener
        // before dropping the player.
        mMediaPlayer.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);

        if (null == mMediaPlayer) {
            startPlayback();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (null != mMediaPlayer) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (null != surface) {
            surface.release();
        }
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture. The player is released here
        // and started again when a new surface becomes available.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
