package com.galrifen.player.video;

import static com.galrifen.player.music.MusicScreens.rows;
import static com.galrifen.player.music.MusicScreens.tapRow;
import static com.galrifen.player.video.VideoFoldersTest.videos;
import static com.galrifen.player.video.VideoJobs.await;
import static org.junit.Assert.assertEquals;

import com.galrifen.player.bean.ui.VideoListItem;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.AddPlayListFolderFragment;
import com.galrifen.player.ui.fragment.AddPlaylistVideoFragment;
import com.galrifen.player.ui.fragment.CommonVideoListFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoListFragment;
import com.galrifen.player.ui.fragment.VideoPlaylistFragment;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J02: the Playlist tab shows the favourites list by name; its "Add videos" picks a folder and a video, and the list then holds that video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class VideoPlaylistTest {

  @Test
  public void addsAVideoToFavourites() throws Exception {
    File beach = VideoFoldersTest.trip();
    MainActivity main = AppStart.home();
    Taps.text(main.getWindow().getDecorView(), "Playlist");
    VideoPlaylistFragment playlists = VideoJobs.find(main, VideoPlaylistFragment.class);
    await("playlists listed", () -> !rows(playlists).isEmpty());
    tapRow(playlists.fragmentRecyclerView(), "Favourites", 0);
    AppStart.idle();

    VideoListFragment list = VideoJobs.find(main, CommonVideoListFragment.class).getVideoListFragment();
    Taps.text(list.getView(), "Add videos");
    VideoFoldersTest.openTrip(((AddPlayListFolderFragment) AppStart.current(main)).getChildFragmentManager().getFragments().get(0));

    AddPlaylistVideoFragment pick = (AddPlaylistVideoFragment) AppStart.current(main);
    await("the folder's videos", () -> rows(pick).size() == 2);
    VideoListItem item = rows(pick).stream().map(VideoListItem.class::cast)
        .filter(v -> beach.getPath().equals(v.getVideo().getPath())).findFirst().get();
    tapRow(pick.getView().findViewById(R.id.zu), item.getVideo().getTitle(), 0);
    Taps.text(pick.getView(), "Done");

    await("the playlist holds the video", () -> videos(list).size() == 1);
    assertEquals(beach.getPath(), videos(list).get(0).getVideo().getPath());
  }
}
