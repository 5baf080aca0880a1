package app.activity.callbacks;

import android.media.MediaPlayer;

import androidx.viewpager.widget.ViewPager;

import com.hp.wearable_template_app.activity.TutorialActivity;
import app.tutorial.TutorialPageFragment;

public class TutorialPageListener implements ViewPager.h_2 {

    public final TutorialActivity activity;
    public final TutorialActivity.TutorialPagerAdapter adapter;

    public TutorialPageListener(TutorialActivity activity, TutorialActivity.TutorialPagerAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void a(int playOffset, float positionOffset, int playPosOffsetPixels) {}

    @Override
    public void b(int state) {}

    @Override
    public void c(int position)
    {
        // A null entry skips the media handling. The indicators are updated for every position.
        TutorialPageFragment fragment = this.adapter.fragments.get(position);
        if (fragment != null)
        {
            MediaPlayer player = fragment.mediaPlayer;
            boolean wasPlaying = (player != null) && (fragment.mediaPlayer.isPlaying());
            // Only a player that is currently playing is torn down. Its prepared listener is
            // cleared first so no callback fires during the reset. The player is stopped, reset
            // and dropped, so startPlayback runs with a null player.
            if (wasPlaying)
            {
                if (fragment.mediaPlayer != null)
                {
                    fragment.mediaPlayer.setOnPreparedListener(null);
                    fragment.mediaPlayer.stop();
                    fragment.mediaPlayer.reset();
                    fragment.mediaPlayer = null;
                }
                fragment.startPlayback();
            }
        }
        this.activity.updateIndicators(position);
    }
}
