/*
 * Checks that the song detail screen, started with a board_plug extra, shows that plug's singer
 * and song once and lists one row for each stored type of the plug, each row dated today.
 */
package vc.lx.sms.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;
import vc.lx.sms.cmcc.http.data.SongItem;

@RunWith(RobolectricTestRunner.class)
public class MusicDetailActivityTest {

	@Test
	public void showsTheSongAndEachTypeItCameFrom() {
		SmsApplication app = SmsApplication.getInstance();
		// The same plug is stored twice with different types, so the screen should list two rows
		// for one song.
		for (String type : new String[] { "Top", "Hot" }) {
			SongItem item = new SongItem();
			item.plug = "p1";
			item.type = type;
			item.singer = "Singer";
			item.song = "Song";
			app.getTopMusicService().insert(item);
		}
		Intent intent = new Intent(app, MusicDetailActivity.class).putExtra("board_plug", "p1");
		MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
		// Running the main looper lets any loading work that was posted during setup finish before
		// the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Singer - Song", ((TextView) detail.findViewById(R.id.singer_song)).getText().toString());
		ListView list = (ListView) detail.findViewById(android.R.id.list);
		assertEquals(2, list.getChildCount());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String types = "";
		// Rows can come in any order, so each type is appended with a ";" separator and both types
		// are then checked with contains.
		for (int i = 0; i < 2; i++) {
			types += ((TextView) list.getChildAt(i).findViewById(R.id.music_detail_from)).getText() + ";";
			assertEquals(today, ((TextView) list.getChildAt(i).findViewById(R.id.music_detail_date)).getText()
					.toString());
		}
		assertTrue(types.contains("Top;") && types.contains("Hot;"));
	}
}
