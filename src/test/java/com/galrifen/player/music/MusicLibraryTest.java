package com.galrifen.player.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrifen.au.player.ui.dialog.BottomListDialog;
import static com.galrifen.player.music.MusicScreens.await;
import static com.galrifen.player.music.MusicScreens.rows;
import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;

import com.galrifen.md.database.CollectionPlaylistCache;
import com.galrifen.md.database.entity.audio.AudioInfo;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.data.UIAudioRepository;
import com.galrifen.player.music.data.entity.UIAudioInfo;
import com.galrifen.player.music.data.entity.UIPlaylist;
import com.galrifen.player.music.ui.fragment.PlayListDetailFragment;
import com.galrifen.player.music.ui.fragment.AudioHomeFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * From the home screen's music tab, the songs, folders, albums and artists of the audio files the test writes are listed;
 * a song's menu works before the Playlists tab has been shown; the stored playlists are published, playlists are made from a
 * song's menu (holding the song; an empty or a taken name is refused) and from the Playlists tab, a song is added to a
 * playlist already there and removed from it on the playlist's page (its file stays).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class MusicLibraryTest {

  static void song(File dir, String name, String album, String artist) throws IOException {
    dir.mkdirs();
    File file = new File(dir, name);
    // above the library's small-file limit
    Files.write(file.toPath(), new byte[20_000]);
    DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath()));
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
  }



  static List<String> titles(Fragment page) {
    List<String> out = new ArrayList<>();
    for (Object row : rows(page)) {
      if (row instanceof UIAudioInfo && ((UIAudioInfo) row).getAudioInfo() != null) {
        out.add(((UIAudioInfo) row).getAudioInfo().getTitle());
      }
    }
    Collections.sort(out);
    return out;
  }




  /** How many songs the stored playlist a user named holds (-1 while there is none). */
  private static int songsIn(String name) {
    UIPlaylist playlist = UIAudioRepository.instance.getUiPlaylists().stream()
        .filter(p -> p.getPlaylist() != null && name.equals(p.getPlaylist().getName())).findFirst().orElse(null);
    if (playlist == null) {
      return -1;
    }
    // Room reads off the main thread
    int[] count = new int[1];
    Thread read = new Thread(() -> count[0] = CollectionPlaylistCache.INSTANCE.getCachedPlaylistDao()
        .getCrossRefsByPlaylistId(playlist.getPlaylist().getId()).size());
    read.start();
    try {
      read.join();
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    return count[0];
  }

  /** Opens the menu of the song shown as [song] and picks "Add to playlist", then [target] ("New playlist" or a playlist's name). */
  private static void addToPlaylist(RecyclerView songs, String song, String target) {
    tapRow(songs, song, R.id.pp);
    await("song menu", () -> ShadowDialog.getLatestDialog() instanceof BottomListDialog && ShadowDialog.getLatestDialog().isShowing());
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), "Add to playlist", 0);
    AppStart.idle();
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), target, 0);
    AppStart.idle();
  }

  /** Types a name into the new-playlist dialog and confirms. */
  private static void name(String name) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.j1)).setText(name);
    dialog.findViewById(R.id.a_z).performClick();
    AppStart.idle();
  }

  @Test
  public void listsTheLibraryAndMakesPlaylists() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // the user has given the app access to all files, so folders are read directly
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    song(new File(music, "Rock"), "a.mp3", "Blue", "Ann");
    song(new File(music, "Rock"), "b.mp3", "Blue", "Ann");
    song(new File(music, "Jazz"), "c.m4a", "Night", "Bob");

    MainActivity main = AppStart.home();
    main.findViewById(R.id.tk).performClick();
    AudioHomeFragment home = AppStart.mainFragment(main).getMAudioHomeFragment();
    ViewPager pager = home.getViewPager();
    await("songs listed", () -> titles(home.mAudioListFragment).equals(List.of("a.mp3", "b.mp3", "c.m4a")));
    // a song handed on in a parcel, as in a page's saved state, keeps its id, path, title and album
    AudioInfo song = rows(home.mAudioListFragment).stream().filter(r -> r instanceof UIAudioInfo && ((UIAudioInfo) r).getAudioInfo() != null)
        .map(r -> ((UIAudioInfo) r).getAudioInfo()).findFirst().get();
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(song, 0);
    parcel.setDataPosition(0);
    AudioInfo copy = parcel.readParcelable(AudioInfo.class.getClassLoader());
    assertEquals(List.of(song.getId(), song.getPath(), song.getTitle(), song.getAlbum()),
        List.of(copy.getId(), copy.getPath(), copy.getTitle(), copy.getAlbum()));

    // a song's menu on a fresh start, before the Playlists tab has been shown: a new playlist from it (an empty name is refused)
    RecyclerView songs = home.mAudioListFragment.requireView().findViewById(R.id.zu);
    addToPlaylist(songs, "a", "New playlist");
    name("");
    assertEquals(app.getString(R.string.a0e), ShadowToast.getTextOfLatestToast());
    name("Mix");

    pager.setCurrentItem(2);
    await("folders listed", () -> home.mFolderListFragment.getView() != null
        && shown(home.mFolderListFragment.requireView().findViewById(R.id.zu)).containsAll(List.of("Rock", "Jazz")));
    pager.setCurrentItem(3);
    await("albums listed", () -> home.mAlbumListFragment.getView() != null
        && shown(home.mAlbumListFragment.requireView().findViewById(R.id.recyclerView)).containsAll(List.of("Blue", "Night")));
    pager.setCurrentItem(4);
    await("artists listed", () -> home.mArtistListFragment.getView() != null
        && shown(home.mArtistListFragment.requireView().findViewById(R.id.recyclerView)).containsAll(List.of("Ann", "Bob")));

    // the Playlists tab shows the favourites and the new playlist with its song
    pager.setCurrentItem(1);
    await("playlists shown", () -> home.mPlayListFragment.getView() != null
        && shown(home.mPlayListFragment.requireView().findViewById(R.id.zu)).containsAll(List.of(app.getString(R.string.f6), "Mix"))
        && songsIn("Mix") == 1);
    // a song added to the playlist that is there now; a second playlist of its name is refused
    pager.setCurrentItem(0);
    addToPlaylist(songs, "b", "Mix");
    await("song added to the stored playlist", () -> songsIn("Mix") == 2);
    addToPlaylist(songs, "c", "New playlist");
    name("Mix");
    assertEquals(app.getString(R.string.a0f), ShadowToast.getTextOfLatestToast());
    ShadowDialog.getLatestDialog().findViewById(R.id.a8g).performClick();

    // the playlist's page: a song's menu removes it from the playlist, its file stays
    pager.setCurrentItem(1);
    tapRow(home.mPlayListFragment.requireView().findViewById(R.id.zu), "Mix", 0);
    AppStart.idle();
    Fragment detail = AppStart.current(main).getChildFragmentManager().findFragmentById(R.id.k7);
    await("playlist's songs listed", () -> titles(detail).equals(List.of("a.mp3", "b.mp3")));
    tapRow(detail.requireView().findViewById(R.id.zu), "a", R.id.pp);
    await("song menu", () -> ShadowDialog.getLatestDialog() instanceof BottomListDialog && ShadowDialog.getLatestDialog().isShowing());
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), "Remove from playlist", 0);
    AppStart.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.aad).performClick();
    await("song removed from the playlist", () -> songsIn("Mix") == 1 && titles(detail).equals(List.of("b.mp3")));
    assertTrue(new File(music, "Rock/a.mp3").exists());
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();

    // a playlist from the Playlists tab's create button, which opens it
    AudioHomeFragment back = AppStart.mainFragment(main).getMAudioHomeFragment();
    back.mPlayListFragment.requireView().findViewById(R.id.ph).performClick();
    AppStart.idle();
    name("Road");
    await("playlist stored and opened", () -> AppStart.current(main) instanceof PlayListDetailFragment && songsIn("Road") == 0);
  }
}
