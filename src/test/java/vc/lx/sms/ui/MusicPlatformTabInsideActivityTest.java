/*
 * Robolectric tests of the music board activity. Each test first stores SongItems through add into
 * the application's TopMusicService. It then launches the board with string extras through build
 * or start and reads the laid-out rows of its android.R.id.list. settle advances the main looper
 * after every action so that posted reloads show up in the rows. nextStarted pulls recorded
 * service starts, which is how the tests see the requests for the player and for the network task
 * service. The assertions cover what the rows show, their expand and read state, playback, delete
 * confirmation, favourite sync, and forwarding.
 */
package vc.lx.sms.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;
import vc.lx.sms.cmcc.http.data.SongItem;
import vc.lx.sms.db.TopMusicService;
import vc.lx.sms.service.MiguPlayerService;
import vc.lx.sms.service.MiguPlayerServiceInterface;
import vc.lx.sms.service.NetworkTaskIntentService;

@RunWith(RobolectricTestRunner.class)
public class MusicPlatformTabInsideActivityTest {
	/**
	 * JUnit builds a new test instance for each test method, so these fields are read again for
	 * every test.
	 */
	private final SmsApplication app = SmsApplication.getInstance();
	private final TopMusicService store = app.getTopMusicService();

	private void add(String plug, String type) {
		SongItem item = new SongItem();
		item.plug = plug;
		item.type = type;
		item.singer = "Singer " + plug;
		item.song = "Song " + plug;
		item.durl = "http://127.0.0.1/" + plug + ".mp3";
		store.insert(item);
	}

	/**
	 * idleFor moves the paused main looper's clock forward by 100 ms. Work posted with a short
	 * delay also runs, not only the work that is due now.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The extras are read as key, value pairs in order, so build("board_plug", "b") puts
	 * board_plug=b. An odd count makes extras[i + 1] throw. setup() takes the activity through
	 * create, start, resume and visible.
	 */
	private ActivityController<MusicPlatformTabInsideActivity> build(String... extras) {
		Intent intent = new Intent(app, MusicPlatformTabInsideActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		ActivityController<MusicPlatformTabInsideActivity> controller = Robolectric.buildActivity(
				MusicPlatformTabInsideActivity.class, intent).setup();
		settle();
		return controller;
	}

	/**
	 * Use start when the test needs only the activity. Use build when it must drive the lifecycle
	 * later, as with pause and stop.
	 */
	private MusicPlatformTabInsideActivity start(String... extras) {
		return build(extras).get();
	}

	private static ListView list(MusicPlatformTabInsideActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * getChildAt indexes the views that are laid out, counted from the first visible row. It
	 * matches the adapter position here because the lists are short and never scrolled.
	 */
	private static View row(MusicPlatformTabInsideActivity activity, int position) {
		return list(activity).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/**
	 * Returns the drawable resource that the shadow recorded for the ImageView's current drawable.
	 * Tests use it to tell the status images apart.
	 */
	private static int resId(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each call takes intents off the application's started-service queue and drops any that were
	 * for other classes. An intent skipped here cannot be found by a later call. The method
	 * returns null once the queue is empty.
	 */
	private Intent nextStarted(Class<?> service) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void listsAllSongsOrTheFavourites() {
		String intro = app.getString(R.string.system_introduce);
		// Plug "b" has an introduction entry and a Hot entry. The board should show one row for
		// each plug, so two rows, and b's row should name only Hot.
		add("a", "Top");
		add("b", intro);
		add("b", "Hot");
		// Marking b as a favourite gives its row a different status image than a's row. It also
		// makes b the only row on the favourites board opened below.
		store.updateFavorateStatusByPlug("b", "yes");

		MusicPlatformTabInsideActivity board = start();
		assertEquals(2, list(board).getChildCount());
		assertEquals("Singer a - Song a", text(row(board, 0), R.id.song));
		assertEquals("Top ", text(row(board, 0), R.id.music_from));
		assertEquals(R.drawable.bg_music_status_left_1, resId(row(board, 0), R.id.music_favorate_status));
		// both types of b in one row, without the introduction
		assertEquals("Hot ", text(row(board, 1), R.id.music_from));
		assertEquals(R.drawable.bg_music_status_left_2, resId(row(board, 1), R.id.music_favorate_status));
		assertEquals(View.GONE, shown(row(board, 0), R.id.slide_layout));

		// The favourites board is chosen by passing the music_favorate string as board_name.
		MusicPlatformTabInsideActivity favourites = start("board_name", app.getString(R.string.music_favorate));
		assertEquals(1, list(favourites).getChildCount());
		assertEquals("Singer b - Song b", text(row(favourites, 0), R.id.song));
	}

	@Test
	public void opensTheBoardPlugAndShowsItsPlayToggle() {
		String intro = app.getString(R.string.system_introduce);
		add("a", intro);
		add("b", intro);
		// board_plug picks the row to open and play_status "yes" checks its play toggle. Opening
		// the row also stores readstatus "yes" for b and leaves a at "no".
		MusicPlatformTabInsideActivity board = start("board_plug", "b", "play_status", "yes");

		assertEquals(View.GONE, shown(row(board, 0), R.id.slide_layout));
		assertEquals(View.VISIBLE, shown(row(board, 1), R.id.slide_layout));
		assertTrue(((ToggleButton) row(board, 1).findViewById(R.id.play_btn)).isChecked());
		assertEquals(View.GONE, shown(row(board, 1), R.id.bg_music_readstatus));
		assertEquals("yes", store.getSongItemsByPlug("b").get(0).readstatus);
		assertEquals("no", store.getSongItemsByPlug("a").get(0).readstatus);
	}

	@Test
	public void expandsCollapsesAndMarksRead() {
		String intro = app.getString(R.string.system_introduce);
		add("a", intro);
		add("b", "Top");
		MusicPlatformTabInsideActivity board = start();
		// A newly stored item starts unread, so its unread marker is visible.
		assertEquals(View.VISIBLE, shown(row(board, 0), R.id.bg_music_readstatus));
		// an introduction has no detail
		assertEquals(View.GONE, shown(row(board, 0), R.id.music_detail));

		// Clicking the song item expands the row, switches the info background to the second
		// variant and stores the item as read.
		row(board, 0).findViewById(R.id.song_item).performClick();
		settle();
		assertEquals(View.VISIBLE, shown(row(board, 0), R.id.slide_layout));
		assertEquals(R.drawable.bg_song_item_info_2,
				shadowOf(row(board, 0).findViewById(R.id.song_info).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, shown(row(board, 0), R.id.bg_music_readstatus));
		assertEquals("yes", store.getSongItemsByPlug("a").get(0).readstatus);

		// opening another row closes the first
		row(board, 1).findViewById(R.id.song_item).performClick();
		settle();
		assertEquals(View.GONE, shown(row(board, 0), R.id.slide_layout));
		assertEquals(View.VISIBLE, shown(row(board, 1), R.id.slide_layout));

		// Clicking a row that is already open closes it again.
		row(board, 1).findViewById(R.id.song_item).performClick();
		settle();
		assertEquals(View.GONE, shown(row(board, 1), R.id.slide_layout));

		// the introduction's row view, recycled for a song, shows the detail again
		View recycled = list(board).getAdapter().getView(1, row(board, 0), list(board));
		assertEquals(View.VISIBLE, shown(recycled, R.id.music_detail));
	}

	@Test
	public void playsAndPausesThroughThePlayerService() throws Exception {
		add("a", "Top");
		DataSource source = DataSource.toDataSource("http://127.0.0.1/a.mp3");
		// MediaInfo(60000, 500) gives the url a 60 s duration and a 500 ms preparation delay.
		// Playback therefore stays in the loading state until the clock passes 500 ms.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 500));
		// The service is created by hand and its binder is registered for its ComponentName. The
		// board's bindService then connects to this same instance, so the test can read its
		// playing state.
		ServiceController<MiguPlayerService> player = Robolectric.buildService(MiguPlayerService.class).create();
		IBinder binder = player.get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MiguPlayerService.class), binder);
		ActivityController<MusicPlatformTabInsideActivity> controller = build();
		MusicPlatformTabInsideActivity board = controller.get();

		ToggleButton play = (ToggleButton) row(board, 0).findViewById(R.id.play_btn);
		play.performClick();
		settle();
		Intent intent = nextStarted(MiguPlayerService.class);
		while (!"play".equals(intent.getAction())) { // the board's own starts come first
			intent = nextStarted(MiguPlayerService.class);
		}
		assertEquals("http://127.0.0.1/a.mp3", intent.getStringExtra("song_file_path"));
		// Robolectric only records startService, so the recorded play intent is handed to the
		// service by hand.
		player.get().onStartCommand(intent, 0, 1);
		settle();
		// loading: the spinner stands in for the toggle
		assertEquals(View.VISIBLE, shown(row(board, 0), R.id.play_progress));
		assertEquals(View.INVISIBLE, shown(row(board, 0), R.id.play_btn));

		// 600 ms passes the 500 ms preparation delay, so the player is prepared and the toggle
		// comes back checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The toggle is looked up again because the row's views may have been rebuilt since the
		// first lookup.
		play = (ToggleButton) row(board, 0).findViewById(R.id.play_btn);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertTrue(play.isChecked());
		assertTrue(board.mPlayerServiceInterface.isPlaying());

		// Pause and resume go through the bound interface synchronously, so isPlaying changes
		// without settling.
		play.performClick();
		assertFalse(board.mPlayerServiceInterface.isPlaying());
		play.performClick();
		assertTrue(board.mPlayerServiceInterface.isPlaying());

		// leaving the board stops the song
		controller.pause().stop();
		// The check goes through the binder directly because the board may have unbound from the
		// service by now.
		assertFalse(MiguPlayerServiceInterface.Stub.asInterface(binder).isPlaying());
	}

	@Test
	public void deletesOnlyAfterYes() {
		add("a", "Top");
		add("b", "Top");
		MusicPlatformTabInsideActivity board = start();

		row(board, 0).findViewById(R.id.music_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.delete_music_confirm), shadowOf(dialog).getMessage().toString());
		// The negative button leaves both rows in place.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(2, list(board).getChildCount());

		row(board, 0).findViewById(R.id.music_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, list(board).getChildCount());
		assertEquals("Singer b - Song b", text(row(board, 0), R.id.song));
		// A confirmed delete hides the item by storing hidestatus "yes". The record remains in the
		// store, so getSongItemsByPlug still returns it.
		assertEquals("yes", store.getSongItemsByPlug("a").get(0).hidestatus);
	}

	@Test
	public void togglesTheFavouriteAndTellsTheEngine() {
		add("a", "Top");
		MusicPlatformTabInsideActivity board = start();

		// The first click stores favoratestatus "yes", shows the third favourite image and starts
		// NetworkTaskIntentService with song_action 1 and the plug. The second click reverses this
		// with "no", the second image and action 2.
		row(board, 0).findViewById(R.id.music_favorate_button).performClick();
		settle();
		assertEquals("yes", store.getSongItemsByPlug("a").get(0).favoratestatus);
		assertEquals(R.drawable.bg_music_favorate_3, resId(row(board, 0), R.id.music_favorate_button));
		Intent sync = nextStarted(NetworkTaskIntentService.class);
		assertEquals(1, sync.getIntExtra("song_action", 0));
		assertEquals("a", sync.getStringExtra("songitem_plug"));

		row(board, 0).findViewById(R.id.music_favorate_button).performClick();
		settle();
		assertEquals("no", store.getSongItemsByPlug("a").get(0).favoratestatus);
		assertEquals(R.drawable.bg_music_favorate_2, resId(row(board, 0), R.id.music_favorate_button));
		assertEquals(2, nextStarted(NetworkTaskIntentService.class).getIntExtra("song_action", 0));

		// on the favourites board, unfavouriting the last row takes it off the list
		add("b", "Top");
		// Plug a was set back to "no" by the second click, so both plugs are marked as favourites
		// again here.
		store.updateFavorateStatusByPlug("a", "yes");
		store.updateFavorateStatusByPlug("b", "yes");
		MusicPlatformTabInsideActivity favourites = start("board_name", app.getString(R.string.music_favorate));
		row(favourites, 1).findViewById(R.id.music_favorate_button).performClick();
		// as on a phone, the list is laid out again before the posted reload runs
		ListView listView = list(favourites);
		// The measure specs reuse the list's current width and height exactly, so the size does
		// not change and only the children are laid out again.
		listView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.EXACTLY));
		listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
		settle();
		assertEquals(1, list(favourites).getChildCount());
		assertEquals("Singer a - Song a", text(row(favourites, 0), R.id.song));
	}

	@Test
	public void forwardsBySmsAndOpensTheDetail() {
		add("a", "Top");
		MusicPlatformTabInsideActivity board = start();

		// The detail button starts MusicDetailActivity with the row's plug as board_plug.
		row(board, 0).findViewById(R.id.music_detail).performClick();
		Intent detail = shadowOf(board).getNextStartedActivity();
		assertEquals(MusicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("a", detail.getStringExtra("board_plug"));

		// Send starts the messaging forward screen with the plug's short url as sms_body, in the
		// host + "/i/" + plug form that UtilTest checks for getFullShortenUrl. It also finishes
		// the board.
		row(board, 0).findViewById(R.id.music_send).performClick();
		Intent forward = shadowOf(board).getNextStartedActivity();
		assertEquals("com.android.mms.ui.ForwardMessageActivity", forward.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8090/i/a", forward.getStringExtra("sms_body"));
		assertTrue(board.isFinishing());
	}
}
