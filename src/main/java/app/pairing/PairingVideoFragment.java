/*
 * Plays a looping pairing video on a TextureView, with the prompt text and video picked from the
 * paired watch model reported by the service. The texture listener supplies a Surface, and
 * playback starts whenever a surface exists and no player is held. onPause releases the player,
 * and onStart or onResume build a new one while the surface is still alive. When the texture is
 * destroyed, both the player and the surface are released.
 */
package app.pairing;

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

import app.location.ResourceResolver;
import app.settings.AppUtils;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

public class PairingVideoFragment extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {

    public MediaPlayer mediaPlayer;
    /**
     * Must be set before onCreateView; when it is null the texture listener is never registered,
     * so no surface arrives and no video plays.
     */
    public MainService watchService;
    public Surface surface;
    /**
     * Raw resource id resolved from the model; it stays 0 when watchService was null.
     */
    public int videoResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textViewPairingPrompt;
        TextureView surfaceView;
        View view = inflater.inflate(R.layout.fragment_pairing_your_watch, container, false);
        if (this.watchService != null) {
            textViewPairingPrompt = view.findViewById(R.id.text_view_pairing_prompt);
            surfaceView = view.findViewById(R.id.surface_view);
            surfaceView.setSurfaceTextureListener(this);
            boolean isLimerick = AppUtils.isLimerickOneOrTwo(this.watchService.getPairedWatchModelId());
            if (isLimerick) {
                textViewPairingPrompt.setText(R.string.connect_watch_limerick);
                videoResId = ResourceResolver.getInstance().getRawId("limerick_pairing", this.watchService.getPairedWatchModelId(), this.getActivity().getPackageName());
            } else {
                textViewPairingPrompt.setText(R.string.connect_watch_tralee);
                videoResId = ResourceResolver.getInstance().getRawId("tralee_pairing", this.watchService.getPairedWatchModelId(), this.getActivity().getPackageName());
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The prepared listener is cleared first so a pending prepareAsync can't start a player
        // that was already dropped. onResume builds a new one.
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback restarts only when a surface already exists and the previous player has been
        // released.
        if (surface != null && mediaPlayer == null) {
            startVideoPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (surface != null && mediaPlayer == null) {
            startVideoPlayback();
        }
    }

    public final void startVideoPlayback() {
        try {
            mediaPlayer = new MediaPlayer();
            // The URI is the package name followed by the numeric raw id; prepareAsync then calls
            // onPrepared once the player is ready.
            mediaPlayer.setDataSource(this.getActivity(), Uri.parse("android.resource://" + this.getActivity().getPackageName() + "/" + this.videoResId));
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Setup failures are only printed; nothing is rethrown and no video plays.
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the field rather than mp; they are the same instance while the prepared listener
        // is still set.
        mediaPlayer.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept so that later onStart or onResume calls can restart playback on the same surface.
        this.surface = new Surface(surface);
        if (mediaPlayer == null) {
            startVideoPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
