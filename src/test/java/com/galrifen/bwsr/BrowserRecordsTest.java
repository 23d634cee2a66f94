package com.galrifen.bwsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galrifen.bs.AppGlobals;
import com.galrifen.bwsr.db.HistoryDaoImpl;
import com.galrifen.bwsr.db.entity.DBHistory;
import com.galrifen.bwsr.helper.BrowserDataHelper;
import com.galrifen.bwsr.helper.BrowserTabManager;
import com.galrifen.bwsr.page.BrowserSearchVM;
import com.galrifen.bwsr.pojo.Bookmark;
import com.galrifen.bwsr.pojo.BrowserTab;
import com.galrifen.bwsr.pojo.History;
import com.galrifen.bwsr.pojo.SearchHistory;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Records: bookmarks, history and tabs are added, listed and deleted through the browser's own helpers and DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserRecordsTest {
  private final ExecutorService io = Executors.newSingleThreadExecutor();

  private <T> T onIo(Callable<T> work) throws Exception {
    return io.submit(work).get();
  }

  @Before
  public void setUp() {
    AppGlobals.context = RuntimeEnvironment.getApplication();
  }

  @Test
  public void bookmarksAddListUpdateDelete() throws Exception {
    BrowserDataHelper h = BrowserDataHelper.INSTANCE;
    assertTrue(onIo(() -> h.insertBookmark(new Bookmark(0, "http://127.0.0.1/a", "A", null, 1f))));
    assertTrue(onIo(() -> h.insertBookmark(new Bookmark(0, "http://127.0.0.1/b", "B", null, 2f))));
    List<Bookmark> all = onIo(h::getAllBookmarks);
    assertEquals(2, all.size());
    Bookmark b = onIo(() -> h.getBookmarkByUrl("http://127.0.0.1/b"));
    assertEquals("B", b.getTitle());
    assertEquals(b.getId(), (long) onIo(h::getLatestBookmarkId));

    b.setTitle("B2");
    assertTrue(onIo(() -> h.updateBookmark(b)));
    assertEquals("B2", onIo(() -> h.getBookmarkByUrl("http://127.0.0.1/b")).getTitle());

    assertTrue(onIo(() -> h.deleteBookmark(b)));
    all = onIo(h::getAllBookmarks);
    assertEquals(1, all.size());
    assertEquals("http://127.0.0.1/a", all.get(0).getUrl());
  }

  @Test
  public void historyAddLatestDelete() throws Exception {
    HistoryDaoImpl dao = (HistoryDaoImpl) BrowserDataHelper.INSTANCE.getDatabase().historyDao();
    onIo(() -> dao.insertionAdapter.insertAndReturnId(new DBHistory(0, 1000, "http://127.0.0.1/old", "Old", null)));
    onIo(() -> dao.insertionAdapter.insertAndReturnId(new DBHistory(0, 2000, "http://127.0.0.1/new", "New", null)));
    History latest = onIo(BrowserDataHelper.INSTANCE::getLatestHistory);
    assertEquals("http://127.0.0.1/new", latest.getUrl());

    // a single entry is deleted the way the history page deletes it
    onIo(() -> dao.deletionAdapter.handle(latest.toEntity()));
    assertEquals("http://127.0.0.1/old", onIo(BrowserDataHelper.INSTANCE::getLatestHistory).getUrl());
    onIo(() -> dao.deleteAllStatement.acquire().executeUpdateDelete());
    assertNull(onIo(BrowserDataHelper.INSTANCE::getLatestHistory));
  }

  @Test
  public void tabsAddActivateDelete() throws Exception {
    BrowserTabManager tabs = BrowserTabManager.INSTANCE;
    tabs.getTabs().clear();
    tabs.addTabWithUrl("http://127.0.0.1/one", true, null);
    awaitTabs(1);
    tabs.addTabWithUrl("http://127.0.0.1/two", true, null);
    awaitTabs(2);
    BrowserTab second = tabs.getTabs().get(1);
    assertSame(second, tabs.getActiveTab());
    assertTrue(second.getId() > 0);
    assertEquals(2, onIo(() -> BrowserDataHelper.INSTANCE.getDatabase().browserTabDao().getAll().size()).intValue());

    tabs.deleteTab(second);
    assertEquals(1, tabs.getTabCount());
    assertEquals("http://127.0.0.1/one", tabs.getActiveTab().getUrl());
  }

  @Test
  public void searchHistoryListChangesOnTheMainThreadOnly() throws Exception {
    BrowserSearchVM vm = new BrowserSearchVM(RuntimeEnvironment.getApplication());
    vm.getSearchList().add(new SearchHistory(0, 1000, 0, "a"));
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    vm.deleteAll();
    // the database part runs in the background; the page's list is left alone until the main thread takes over
    for (int i = 0; i < 250 && vm.getSearchList().size() == 1 && Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
      Thread.sleep(20);
    }
    assertEquals(1, vm.getSearchList().size());
    for (int i = 0; i < 250 && !vm.getSearchList().isEmpty(); i++) {
      Thread.sleep(20);
      Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(vm.getSearchList().isEmpty());
  }

  private void awaitTabs(int count) throws Exception {
    for (int i = 0; i < 200 && BrowserTabManager.INSTANCE.getTabs().size() < count; i++) {
      Thread.sleep(20);
      Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(count, BrowserTabManager.INSTANCE.getTabs().size());
  }
}
