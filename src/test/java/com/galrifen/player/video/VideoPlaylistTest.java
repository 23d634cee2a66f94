package com.galrifen.player.video;

import static com.galrifen.player.music.MusicScreens.rows;
import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;
import static com.galrifen.player.video.VideoFoldersTest.videos;
import static com.galrifen.player.video.VideoJobs.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.player.bean.ui.VideoListItem;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.dialog.CreateVideoPlaylistDialog;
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
import org.robolectric.shadows.ShadowToast;

/** The Playlist tab shows the favourites list by name and makes one playlist per name; its "Add videos" picks a folder and a video, and the list then holds that video. */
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

    // the add-playlist icon takes "Road " and then "Road": the second is refused as the same name, and one Road is listed
    RecyclerView names = playlists.fragmentRecyclerView();
    CreateVideoPlaylistDialog first = newPlaylist(main, "Road ");
    await("Road listed", () -> !first.isAdded() && shown(names).stream().anyMatch(t -> t.trim().equals("Road")));
    CreateVideoPlaylistDialog second = newPlaylist(main, "Road");
    String refused = "A playlist with this name already exists";
    await("the second name answered", () -> !second.isAdded() || refused.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(refused, ShadowToast.getTextOfLatestToast());
    assertEquals(1, shown(names).stream().filter(t -> t.trim().equals("Road")).count());
    second.dismiss();
    AppStart.idle();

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

  private static CreateVideoPlaylistDialog newPlaylist(MainActivity main, String name) {
    main.findViewById(R.id.oh).performClick();
    AppStart.idle();
    CreateVideoPlaylistDialog dialog = VideoJobs.find(main, CreateVideoPlaylistDialog.class);
    ((EditText) dialog.getDialog().findViewById(R.id.j1)).setText(name);
    dialog.getDialog().findViewById(R.id.a_z).performClick();
    return dialog;
  }
}
