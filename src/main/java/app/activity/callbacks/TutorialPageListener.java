/*
 * Page-change listener for the tutorial pager. On each selection, if the selected page's media
 * player is playing, it tears that player down and starts playback again; then it updates the page
 * indicators. Scroll callbacks are ignored.
 */
package app.activity.callbacks;

import android.media.MediaPlayer;

import androidx.viewpager.widget.ViewPager;

import com.hp.wearable_template_app.activity.TutorialActivity;
import app.tutorial.TutorialPageFragment;

public class TutorialPageListener implements ViewPager.OnPageChangeListener {

    public final TutorialActivity activity;
    public final TutorialActivity.TutorialPagerAdapter adapter;

    public TutorialPageListener(TutorialActivity activity, TutorialActivity.TutorialPagerAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int playOffset, float positionOffset, int playPosOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position)
    {
        // A null fragment skips all media handling, and only the indicators are updated.
        TutorialPageFragment fragment = this.adapter.fragments.get(position);
        if (fragment != null)
        {
            MediaPlayer player = fragment.mMediaPlayer;
            boolean wasPlaying = (player != null) && (fragment.mMediaPlayer.isPlaying());
            if (wasPlaying)
            {
                if (fragment.mMediaPlayer != null)
                {
                    // The prepared listener is cleared before stopping, so a late prepare callback
                    // cannot act on a player that is being torn down.
                    fragment.mMediaPlayer.setOnPreparedListener(null);
                    fragment.mMediaPlayer.stop();
                    fragment.mMediaPlayer.reset();
                    fragment.mMediaPlayer.release();
                    // Nulled after release so nothing touches the released player before
                    // startPlayback runs.
                    fragment.mMediaPlayer = null;
                }
                fragment.startPlayback();
            }
        }
        this.activity.updateIndicators(position);
    }
}
