package vc.lx.sms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;
import vc.lx.sms.cmcc.http.data.SongItem;

/**
 * The song of board_plug (singer - song) and each type it came from with its date.
 */
public class MusicDetailActivity extends AbstractFlurryActivity {

	private List<SongItem> mSongItems;

	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_detail_activity);
		mInflater = LayoutInflater.from(this);

		String plug = getIntent().getStringExtra("board_plug");
		mSongItems = SmsApplication.getInstance().getTopMusicService().getSongItemsByPlug(plug);
		if (mSongItems.size() > 0) {
			SongItem songItem = mSongItems.get(0);
			((TextView) findViewById(R.id.singer_song)).setText(songItem.singer + " - "
					+ songItem.song);
		}

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return mSongItems.size();
			}

			public Object getItem(int position) {
				return mSongItems.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = mInflater.inflate(R.layout.music_detail_item, parent, false);
				}
				SongItem songItem = mSongItems.get(position);
				((TextView) view.findViewById(R.id.music_detail_from)).setText(songItem.type);
				((TextView) view.findViewById(R.id.music_detail_date)).setText(songItem.date);
				return view;
			}
		});
	}
}
