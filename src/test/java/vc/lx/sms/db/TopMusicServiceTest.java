/*
 * Exercises the song store the application hands out, against its SQLite tables. The tests insert
 * single songs and lists, then count and query them and update read and favourite status. They
 * also use a board view that folds one plug's several types into a single row, and two kinds of
 * deletion. One test writes the music_local table directly through SmsSqliteHelper so that a
 * re-insert can be seen to change a row's date.
 */
package vc.lx.sms.db;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;
import vc.lx.sms.cmcc.http.data.SongItem;

@RunWith(RobolectricTestRunner.class)
public class TopMusicServiceTest {

    private SmsApplication app;
    private TopMusicService store;
    /**
     * This is the localized system-introduction string. Songs of this type stay unread on insert
     * and are left out of the combined board type.
     */
    private String intro;

    @Before
    public void setUp() {
        app = SmsApplication.getInstance();
        store = app.getTopMusicService();
        intro = app.getString(R.string.system_introduce);
    }

    private static SongItem song(String plug, String type, String name) {
        SongItem s = new SongItem();
        s.plug = plug;
        s.type = type;
        s.song = name;
        s.singer = "Singer " + name;
        s.contentid = "c-" + plug;
        s.durl = "http://127.0.0.1/" + plug + ".mp3";
        return s;
    }

    @Test
    public void storesListsAndQueriesSongs() {
        store.insert(song("p1", "Hot", "One"));
        store.insert(Arrays.asList(song("p2", "New", "Two"), song(null, "New", "No plug"), song("p3", intro, "Intro")));

        // Four songs are offered but only three are counted, so the list insert stores one fewer
        // than it is given here.
        assertEquals(3, store.getTotalCount());
        assertEquals(3, store.queryAll().size());
        // The argument is a row limit: asking for 2 of the 3 stored rows returns 2.
        assertEquals(2, store.querySongs(2).size());
        SongItem one = store.getSongItemsByPlug("p1").get(0);
        assertEquals("One", one.song);
        assertEquals("http://127.0.0.1/p1.mp3", one.durl);
        // a song of the system introduction stays unread, every other type is read at once
        List<SongItem> unread = store.getSongItemsByReadStatus("no");
        assertEquals(1, unread.size());
        assertEquals("p3", unread.get(0).plug);
        // Which row comes back is not fixed, so only that a plug is set is checked.
        assertNotNull(store.qureySingleRowRandom().plug);
    }

    @Test
    public void repeatedPlugAndTypeOnlyGetsANewDate() {
        store.insert(song("p1", "Hot", "One"));
        // Ages the stored date directly in the table so that the refresh by the second insert is
        // visible.
        new SmsSqliteHelper(app).getWritableDatabase().execSQL("update music_local set date = '2001-01-01'");
        store.insert(Arrays.asList(song("p1", "Hot", "One again")));

        // The same plug and type still give one row, with the first song name kept and only the
        // date reset to today in yyyy-MM-dd form.
        assertEquals(1, store.getTotalCount());
        SongItem stored = store.getSongItemsByPlug("p1").get(0);
        assertEquals("One", stored.song);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), stored.date);
    }

    @Test
    public void boardRowsCombineTypesAndFollowStatus() {
        // p1 is stored under three types, one of them the introduction, and p2 under one, giving
        // four rows.
        store.insert(Arrays.asList(song("p1", intro, "One"), song("p1", "Hot", "One"), song("p1", "New", "One"),
                song("p2", "Hot", "Two")));

        List<SongItem> board = store.queryAllNew();
        // The board has one row per plug, so p1 and p2 give 2.
        assertEquals(2, board.size());
        SongItem combined = store.getSongItemNewByPlugCombinedType("p1");
        // p1's non-introduction types are joined, each followed by a space, giving Hot New with a
        // trailing space. The combined row reports yes as its read status.
        assertEquals("Hot New ", combined.type);
        assertEquals("yes", combined.readstatus);

        store.updateFavorateStatusByPlug("p2", "yes");
        assertEquals("p2", store.queryFavorateAllNew("yes").get(0).plug);
        assertEquals(1, store.getSongItemsByFavorateStatus().size());

        // All three p1 rows become unread, including the introduction row that already was, so the
        // count is 3.
        store.updateReadStatusByPlug("p1", "no");
        assertEquals(3, store.getSongItemsByReadStatus("no").size());

        // p2 leaves the board, yet the total stays at 4, so deleteSongItem does not remove the row
        // that getTotalCount counts.
        store.deleteSongItem("p2");
        assertEquals(1, store.queryAllNew().size());
        assertEquals(4, store.getTotalCount());

        // deleteAll takes a raw SQL where clause. Removing p1's three rows leaves p2's one.
        store.deleteAll("plug = 'p1'");
        assertEquals(1, store.getTotalCount());
    }

    @Test
    public void getSongItemsFiltersOrdersAndLimits() {
        store.insert(Arrays.asList(song("p1", "Hot", "One"), song("p2", "Hot", "Two"), song("p3", "New", "Three")));
        store.updateFavorateStatusByPlug("p2", "yes");

        // A null filter, order and limit return every row.
        assertEquals(3, store.getSongItems(null, null, null).size());
        // Every entry must hold at once. The Hot rows are p1 and p2, and p2 was just made a
        // favourite, so only p1 matches.
        HashMap<String, String> filter = new HashMap<String, String>();
        filter.put("type", "Hot");
        filter.put("favoratestatus", "no");
        List<SongItem> found = store.getSongItems(filter, null, null);
        assertEquals(1, found.size());
        assertEquals("p1", found.get(0).plug);

        // Order is an SQL order-by and the limit is a count given as a string, so plug desc with 2
        // yields p3 then p2.
        List<SongItem> ordered = store.getSongItems(null, "plug desc", "2");
        assertEquals(2, ordered.size());
        assertEquals("p3", ordered.get(0).plug);
        assertEquals("p2", ordered.get(1).plug);
    }
}
