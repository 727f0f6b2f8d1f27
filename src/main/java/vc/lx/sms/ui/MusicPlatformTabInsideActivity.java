/*
 * Shows a list of songs read through TopMusicService and lets the user expand a row, play or pause
 * a song, like, delete, share or open its details. The list is the favorites when the "board_name"
 * extra equals the music_favorate string, and all songs otherwise. The list is loaded on the main
 * thread by posted runnables in onCreate, onResume and after each like or delete; every load
 * replaces mSongItemList and installs a new SongItemAdapter. Playback runs through broadcasts: a
 * row's toggle sends PLAY_SONG, this activity's own receiver turns it into a "play" start command
 * for MiguPlayerService, and UPDATE_PLAYING_STATUS broadcasts set the playing row's play_state.
 * The player is started and bound in onStart, receivers are registered in onResume, and onStop
 * stops playback, unbinds and unregisters.
 */
package vc.lx.sms.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import vc.lx.sms.R;
import vc.lx.sms.SmsApplication;
import vc.lx.sms.cmcc.http.data.SongItem;
import vc.lx.sms.db.TopMusicService;
import vc.lx.sms.service.MiguPlayerService;
import vc.lx.sms.service.MiguPlayerServiceInterface;
import vc.lx.sms.util.LogTool;
import vc.lx.sms.util.Util;

/**
 * Row state is kept on the SongItem objects themselves (play_state, isSlideShow, isPlayStatus,
 * readstatus) plus the index and plug fields held here, and getView draws each row from those
 * values.
 */
public class MusicPlatformTabInsideActivity extends AbstractFlurryActivity {
    private static final String TAG = "MusicPlatformTabInsideActivity";

    protected static final int MENU_DOWNLOAD_SONG = Menu.FIRST + 1;

    protected static final int MENU_PLAY_SONG = Menu.FIRST;

    protected static final int MENU_RINGING_SONG = Menu.FIRST + 2;

    protected static final int MENU_RINGTONE_SONG = Menu.FIRST + 3;

    protected static final int MENU_PRESENT_RINGTONE = Menu.FIRST + 4;

    protected static final int MENU_WHOLE_SONG = Menu.FIRST + 5;

    /**
     * Null until onServiceConnected runs and again after a disconnect, so every call site checks
     * it for null before using it.
     */
    protected MiguPlayerServiceInterface mPlayerServiceInterface;
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogTool.i(TAG, "onPlayerServiceConnected");
            // Wraps the raw binder in the AIDL proxy; all player control in this class goes
            // through this reference.
            mPlayerServiceInterface = MiguPlayerServiceInterface.Stub.asInterface(service);
            try {
                if (mPlayerServiceInterface != null) {
                    mPlayerServiceInterface.isPlaying();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "onPlayerServiceDisconnected");
            mPlayerServiceInterface = null;
        }
    };

    protected LayoutInflater mInflater;

    private LinearLayout mLoadingProgress;

    private ListView mListView;

    private SongItemAdapter mAdapter;

    private ArrayList<SongItem> mSongItemList;

    /**
     * Tag sent with play requests and compared on incoming broadcasts, so this screen ignores
     * songs and statuses meant for other targets.
     */
    protected String mTarget;

    /**
     * Plug of the song last started from this list; the empty string means none. It decides
     * whether a toggle starts a new song or pauses and resumes the current one.
     */
    private String mCurrentPlaySongPlug = "";

    private Handler mHandler;

    private boolean needReload = false;

    private TopMusicService topMusicService;

    /**
     * Plug from the "board_plug" extra; the row with this plug is expanded, marked read and
     * scrolled to on first load.
     */
    String focusPlug;

    /**
     * Index into mSongItemList of the expanded row, or -1 when no row is expanded; getView shows
     * the slide panel only for the row at this index.
     */
    private int currentSlide = -1;

    /**
     * When this extra is "yes", the focused row's toggle is drawn checked on its first bind.
     */
    String focusPlayStatus;
    
    String mBoardName;
    
    /**
     * Set when the focused row is found and cleared by the first getView that scrolls to it, so
     * the list jumps there only once.
     */
    public boolean firstLocation = false;

    /**
     * Receives the PLAY_SONG broadcast that playSongAtPosition sends, then asks the service to
     * play the song's durl.
     */
    protected BroadcastReceiver mFetchSongUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongItem song = (SongItem) intent.getSerializableExtra("song_info");
            String target = intent.getStringExtra("song_target");
            // Drops broadcasts without a song or with another screen's target.
            if (song == null || !mTarget.equals(target)) {
                return;
            }
            playSong(song.durl);
        }
    };

    /**
     * Receives UPDATE_PLAYING_STATUS and updates the play_state of the row whose plug matches
     * mCurrentPlaySongPlug.
     */
    protected BroadcastReceiver mPlayingStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            int status = data.getInt("playing_status");
            String target = data.getString("song_target");

            if (!mTarget.equals(target)) {
                return;
            }

            SongItem songItem = null;
            // Finds the first row with the current plug; if none matches, nothing changes and the
            // adapter is not notified.
            for (int i = 0; i < mSongItemList.size(); i++) {
                if (mSongItemList.get(i).plug.equals(mCurrentPlaySongPlug)) {
                    songItem = mSongItemList.get(i);
                    break;
                }
            }

            if (songItem != null) {
                // PLAYING sets state 2 and LOADING sets state 1, which makes getView swap the
                // toggle for the progress bar; any other status leaves the state as it was but
                // still refreshes the list.
                switch (status) {
                    case MiguPlayerService.STATUS_PLAYING : {
                        songItem.play_state = 2;
                        break;
                    }
                    case MiguPlayerService.STATUS_LOADING : {
                        songItem.play_state = 1;
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_board);
        // Defaults to the empty string so the later equals checks against the favorites name never
        // see null.
        mBoardName = getIntent().getStringExtra("board_name");
        if (mBoardName == null) {
            mBoardName = "";
        }
        
        focusPlug = getIntent().getStringExtra("board_plug");
        focusPlayStatus = getIntent().getStringExtra("play_status");
        mInflater = LayoutInflater.from(this);
        mLoadingProgress = (LinearLayout) findViewById(R.id.progress_container);
        mSongItemList = new ArrayList<SongItem>();
        mHandler = new Handler();
        topMusicService = SmsApplication.getInstance().getTopMusicService();
        mListView = (ListView) findViewById(android.R.id.list);
        
        // Posted to the main-thread handler, so the query and adapter setup run after onCreate
        // returns rather than inside it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mBoardName.equals(getString(R.string.music_favorate))){
                    mSongItemList = (ArrayList<SongItem>) topMusicService.queryFavorateAllNew("yes");
                }else{
                    mSongItemList = (ArrayList<SongItem>) topMusicService.queryAllNew();
                }
                
                boolean found = false;
                
                if (focusPlug != null && !focusPlug.equals("")) {
                    // Stops at the first match; that row is marked read in the database and in
                    // memory, expanded, and its index is saved for scrolling and for onResume.
                    for (int i = 0; i < mSongItemList.size() && !found; i++) {
                        SongItem thisItem = mSongItemList.get(i);
                        if (thisItem != null && thisItem.plug.equals(focusPlug)) {
                            topMusicService.updateReadStatusByPlug(focusPlug, "yes");
                            thisItem.isSlideShow = true;
                            thisItem.readstatus = "yes";
                            currentSlide = i;
                            firstLocation = true;
                            if(focusPlayStatus!=null&&focusPlayStatus.equals("yes")){
                                thisItem.isPlayStatus = true;
                            }
                            found = true;
                        }
                    }
                }
                
                mAdapter = new SongItemAdapter();
                mListView.setAdapter(mAdapter);

            }

        });

        mListView.setVisibility(View.VISIBLE);
        mListView.setLongClickable(true);
        // Set here before onResume registers the receivers that compare against it.
        mTarget = "HottestBoard";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The search key is swallowed here
            case KeyEvent.KEYCODE_SEARCH : {
                return true;
            }
            default : {
                // Any other key gets the default handling, so Back still closes the screen.
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered here and unregistered in onStop.
        registerReceiver(mFetchSongUrlReceiver, new IntentFilter("vc.lx.migu.PLAY_SONG"));
        registerReceiver(mPlayingStatusReceiver, new IntentFilter(
                "vc.lx.migu.UPDATE_PLAYING_STATUS"));

        // Reloads the list each time the screen resumes. Because mSongItemList is replaced, the
        // expanded flag and the pending play flag are set again on the entry at currentSlide.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mBoardName.equals(getString(R.string.music_favorate))){
                    mSongItemList = (ArrayList<SongItem>) topMusicService.queryFavorateAllNew("yes");
                }else{
                    mSongItemList = (ArrayList<SongItem>) topMusicService.queryAllNew();
                }
                SongItem thisItem = null;
                // The bounds check covers a shorter list after a reload; if the saved index is out
                // of range, the expansion is dropped by resetting it to -1.
                if (currentSlide != -1 && currentSlide < mSongItemList.size()) {
                    thisItem = mSongItemList.get(currentSlide);
                    thisItem.isSlideShow = true;
                    // The play flag is reapplied only while firstLocation is still set, which
                    // means the focused row has not yet been drawn.
                    if (firstLocation && focusPlayStatus != null && focusPlayStatus.equals("yes")) {
                        thisItem.isPlayStatus = true;
                    }
                } else {
                    currentSlide = -1;
                }
                mAdapter = new SongItemAdapter();
                mListView.setAdapter(mAdapter);
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started before binding, so it stays started after onStop unbinds; the
        // application context binds it, and onStop unbinds with the same context.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MiguPlayerService.class);
                startService(intent);
                getApplicationContext().bindService(intent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        needReload = true;
        // Clearing the current plug means the next toggle on any row starts a new song instead of
        // resuming.
        mCurrentPlaySongPlug = "";
        // Any exception thrown inside this block is caught and ignored, so the steps after a
        // failing one are skipped without notice.
        try {
            try {
                if (mPlayerServiceInterface != null) {
                    mPlayerServiceInterface.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (mServiceConnection != null) {
                try {
                    getApplicationContext().unbindService(mServiceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Emptying the list before the adapter is notified leaves no stale rows on screen
            // while stopped; onResume loads them again.
            mSongItemList.clear();
            mAdapter.notifyDataSetChanged();
            unregisterReceiver(mFetchSongUrlReceiver);
            unregisterReceiver(mPlayingStatusReceiver);
        } catch (Exception E) {

        }
    }

    /**
     * Sends a "play" command to MiguPlayerService with the file path, the RADIO song type and this
     * screen's target, which later status broadcasts carry back.
     */
    private void playSong(String url) {
        LogTool.i("url", url);
        Intent intent = new Intent(getApplicationContext(), MiguPlayerService.class);
        intent.setAction("play");

        Bundle bundle = new Bundle();
        bundle.putString("song_file_path", url);
        bundle.putSerializable("song_type", MiguPlayerService.SongType.RADIO);
        bundle.putSerializable("song_target", mTarget);

        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Starts a song that is not the current one: it pauses any playing song, resets the shared
     * download size to 0, then broadcasts PLAY_SONG for mFetchSongUrlReceiver to pick up.
     */
    private void playSongAtPosition(int position, SongItem item) {
        Util.logEvent("play");
        try {
            if (mPlayerServiceInterface != null && mPlayerServiceInterface.isPlaying()) {
                mPlayerServiceInterface.pause();
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        SmsApplication.getInstance().setCurrentDownLoadSize(0);

        Intent intent = new Intent();
        intent.setAction("vc.lx.migu.PLAY_SONG");
        intent.putExtra("song_info", item);
        intent.putExtra("song_target", mTarget);
        sendBroadcast(intent);
        mCurrentPlaySongPlug = item.plug;

        // Only one row may show the loading spinner, so any other row still in state 1 is set back
        // to 0 before this item is set to 1.
        for (int i = 0; i < mSongItemList.size(); i++) {
            if (mSongItemList.get(i).play_state == 1) {
                mSongItemList.get(i).play_state = 0;
            }
        }
        item.play_state = 1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same-song toggle: checked resumes the player and unchecked pauses it.
     */
    private void onCheckedAction(CompoundButton buttonView, boolean isChecked) {
        try {
            itemPlay(isChecked);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then deletes the song by plug and reloads the list; pressing No does
     * nothing.
     */
    private void showDeleteDialog(final SongItem songItem) {
        new AlertDialog.Builder(this).setMessage(R.string.delete_music_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting the current song pauses playback first; mCurrentPlaySongPlug
                        // keeps its value.
                        if (songItem.plug.equals(mCurrentPlaySongPlug)) {
                            try {
                                itemPlay(false);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        topMusicService.deleteSongItem(songItem.plug);
                        Util.logEvent("music_delete");
                        // The list is emptied at once and the reload runs on a later main-loop
                        // turn, so until then the old adapter reports zero rows.
                        mSongItemList.clear();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mBoardName.equals(getString(R.string.music_favorate))){
                                    mSongItemList = (ArrayList<SongItem>) topMusicService.queryFavorateAllNew("yes");
                                }else{
                                    mSongItemList = (ArrayList<SongItem>) topMusicService.queryAllNew();
                                }
                                mAdapter = new SongItemAdapter();
                                mListView.setAdapter(mAdapter);

                            }
                        });
                        mAdapter.notifyDataSetChanged();
                        // Row indices shift after a delete, so the saved expanded index is
                        // dropped.
                        currentSlide = -1;
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Pauses when play is false and the player is playing, resumes when play is true and it is
     * paused, and does nothing if the service is not bound; RemoteException goes to the caller.
     */
    public void itemPlay(boolean play) throws RemoteException {
        if (!play) {
            if (mPlayerServiceInterface != null && mPlayerServiceInterface.isPlaying()) {
                mPlayerServiceInterface.pause();
            }
        } else {
            if (mPlayerServiceInterface != null && !mPlayerServiceInterface.isPlaying()) {
                mPlayerServiceInterface.resume();
            }
        }

    }

    /**
     * Holds the views of one inflated row; it is stored as the view's tag so recycled rows skip
     * the findViewById lookups.
     */
    class SongListItem {
        View songItem;

        TextView song;

        ImageView readStatus;

        ImageView favoratestatus;

        ProgressBar progress;

        TextView loading;

        TextView type;

        ToggleButton play;

        ImageView deleteBtn;
        
        ImageView ringingBtn;
        
        ImageView forwardBtn;
        
        ImageView detailBtn;

        ImageView favorateButton;
    }

    /**
     * Adapter over mSongItemList; it reads the field on each call, so it always sees whichever
     * list is currently assigned.
     */
    class SongItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSongItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSongItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here looks rows up by id.
            return 0;
        }

        /**
         * Binds one row, reusing convertView's holder when one is given, and attaches new
         * listeners that capture this position and song.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SongListItem list_item = null;
            View view;
            if (convertView == null) {
                list_item = new SongListItem();

                view = mInflater.inflate(R.layout.song_item, parent, false);
                list_item.songItem = view.findViewById(R.id.song_item);
                list_item.song = (TextView) view.findViewById(R.id.song);
                list_item.ringingBtn = (ImageView) view.findViewById(R.id.music_ring);
                list_item.deleteBtn = (ImageView) view.findViewById(R.id.music_delete);
                list_item.readStatus = (ImageView) view.findViewById(R.id.bg_music_readstatus);
                list_item.favoratestatus = (ImageView) view.findViewById(R.id.music_favorate_status);
                list_item.loading = (TextView) view.findViewById(R.id.loading_text);
                list_item.type = (TextView) view.findViewById(R.id.music_from);
                list_item.progress = (ProgressBar) view.findViewById(R.id.play_progress);
                list_item.forwardBtn = (ImageView) view.findViewById(R.id.music_send);
                list_item.detailBtn = (ImageView) view.findViewById(R.id.music_detail);
                list_item.play = (ToggleButton) view.findViewById(R.id.play_btn);
                list_item.favorateButton = (ImageView) view.findViewById(R.id.music_favorate_button);
                view.setTag(list_item);
            } else {
                view = convertView;
                list_item = (SongListItem) view.getTag();
            }

            final SongItem songItem = mSongItemList.get(position);

            list_item.type.setText(songItem.type);

            // The first row bound after the focus was found scrolls the list to the focused index,
            // then clears the flag.
            if(firstLocation && currentSlide!=-1){
                mListView.setSelection(currentSlide);
                firstLocation = false;
            }
            
            // A readstatus of "no" shows the unread marker; any other value hides it.
            if (songItem.readstatus.equals("no")) {
                list_item.readStatus.setVisibility(View.VISIBLE);
            } else {
                list_item.readStatus.setVisibility(View.GONE);
            }

            // A null favoratestatus leaves isFavorate at its previous value; only "yes" makes it
            // true.
            if (songItem.favoratestatus != null) {
                if (songItem.favoratestatus.equals("yes")) {
                    songItem.isFavorate = true;
                } else {
                    songItem.isFavorate = false;
                }
            }
            // Songs whose type contains the system_introduce string have no detail button.
            if(songItem.type.contains(getString(R.string.system_introduce))){
                list_item.detailBtn.setVisibility(View.GONE);
            } else {
                list_item.detailBtn.setVisibility(View.VISIBLE);
            }
            
            if (songItem.isFavorate) {
                list_item.favoratestatus.setImageDrawable(getResources().getDrawable(
                        R.drawable.bg_music_status_left_2));
                list_item.favorateButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.bg_music_favorate_3));
            } else {
                list_item.favoratestatus.setImageDrawable(getResources().getDrawable(
                        R.drawable.bg_music_status_left_1));
                list_item.favorateButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.bg_music_favorate_2));
            }

            final ImageView readStatus = list_item.readStatus;

            LinearLayout slidelayout = (LinearLayout) view.findViewById(R.id.slide_layout);
            RelativeLayout song_info = (RelativeLayout) view.findViewById(R.id.song_info);

            // Both conditions must hold, so a row with a leftover isSlideShow flag stays collapsed
            // unless it is at currentSlide.
            if (songItem.isSlideShow && currentSlide == position) {
                slidelayout.setVisibility(View.VISIBLE);
                song_info.setBackgroundResource(R.drawable.bg_song_item_info_2);
            } else {
                slidelayout.setVisibility(View.GONE);
                song_info.setBackgroundResource(R.drawable.bg_song_item_info_1);
            }

            if (songItem != null) {
                // State 1 (loading) shows the progress bar instead of the toggle; states 0 and 2
                // show the toggle.
                if (songItem.play_state != 1) {
                    list_item.play.setVisibility(View.VISIBLE);
                    list_item.progress.setVisibility(View.INVISIBLE);
                } else {
                    list_item.play.setVisibility(View.INVISIBLE);
                    list_item.progress.setVisibility(View.VISIBLE);
                }
            }

            list_item.song.setText(songItem.singer + " - " + songItem.song);

            // The listener is removed before unchecking so that a recycled view's listener, bound
            // to an earlier row, does not fire for this row.
            if (!songItem.isCheck) {
                list_item.play.setOnCheckedChangeListener(null);
                list_item.play.setChecked(false);
            }
            try {
                // The toggle is checked when this is the current song and the player reports
                // playing, or when the one-shot play flag is set; otherwise it is unchecked.
                if (songItem.plug.equals(mCurrentPlaySongPlug) && mPlayerServiceInterface != null
                        && mPlayerServiceInterface.isPlaying()) {
                    list_item.play.setChecked(true);
                } else if (songItem.isPlayStatus) {
                    songItem.isPlayStatus = false;
                    songItem.isSlideShow = true;
                    list_item.play.setChecked(true);
                } else {
                    list_item.play.setChecked(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            final ImageView favoratestatus = list_item.favoratestatus;

            // Flips the like status in the database, then reloads the list and keeps the row at
            // the same position expanded.
            list_item.favorateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songItem.isFavorate) {
                        topMusicService.updateFavorateStatusByPlug(songItem.plug, "no");
                        // On the favorites board an unliked song drops out of the list, so the
                        // expanded index is reset.
                        if(mBoardName.equals(getString(R.string.music_favorate))){
                            currentSlide = -1;    
                        }
                        
                        Util.songFavoriteAction(getApplicationContext(), false, songItem.plug);
                        Util.logEvent("music_unlike");
                    } else {
                        topMusicService.updateFavorateStatusByPlug(songItem.plug, "yes");
                        Util.songFavoriteAction(getApplicationContext(), true, songItem.plug);
                        Util.logEvent("music_like");
                    }
                    
                    // Emptied at once; the posted reload fills the list later, and the old adapter
                    // is invalidated meanwhile.
                    mSongItemList.clear();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mBoardName.equals(getString(R.string.music_favorate))){
                                mSongItemList = (ArrayList<SongItem>) topMusicService.queryFavorateAllNew("yes");
                            }else{
                                mSongItemList = (ArrayList<SongItem>) topMusicService.queryAllNew();
                            }
                            
                            // After the reload the row at the same index may be another song or
                            // missing; for example, with 3 rows left and position 3, no row is
                            // marked.
                            if (mSongItemList.size() > 0 && mSongItemList.size() > position) {
                                SongItem thisItem = mSongItemList.get(position);
                                thisItem.isSlideShow = true;
                            }
                            mAdapter = new SongItemAdapter();
                            mListView.setAdapter(mAdapter);
                        }

                    });

                    mAdapter.notifyDataSetInvalidated();
                }
            });

            // Any change of the toggle expands this row and marks it read in memory and in the
            // database.
            list_item.play.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    songItem.isSlideShow = true;
                    // The previous row's isSlideShow is left true, but getView expands only the
                    // row at currentSlide, so only this row opens.
                    currentSlide = position;
                    if (readStatus.getVisibility() == View.VISIBLE) {
                        readStatus.setVisibility(View.GONE);
                        songItem.readstatus = "yes";
                        topMusicService.updateReadStatusByPlug(songItem.plug, "yes");
                    }

                    // A different plug starts that song; the same plug pauses or resumes it
                    // according to the toggle.
                    if (!mCurrentPlaySongPlug.equals(songItem.plug)) {
                        playSongAtPosition(position, songItem);
                    } else {
                        onCheckedAction(buttonView, isChecked);
                    }

                }
            });

            list_item.deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(songItem);
                }

            });
            list_item.ringingBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                }
            });
            
            // Hands the song to the share helper and then closes this screen.
            list_item.forwardBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.shareMusicBySongItem(MusicPlatformTabInsideActivity.this,songItem);
                    MusicPlatformTabInsideActivity.this.finish();
                }
            });
          
            // Opens MusicDetailActivity and passes the plug under "board_plug", the same key this
            // screen reads for its focus row.
            list_item.detailBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),MusicDetailActivity.class);
                    intent.putExtra("board_plug", songItem.plug);
                    startActivity(intent);
                }
            });

            // Tapping a row marks it read and toggles its expansion, keeping at most one row
            // expanded.
            list_item.songItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songItem.readstatus.equals("no")) {
                        songItem.readstatus = "yes";
                        topMusicService.updateReadStatusByPlug(songItem.plug, "yes");
                    }

                    // For example, with row 2 expanded, tapping row 5 collapses row 2 and sets
                    // currentSlide to 5; tapping row 5 again collapses it and sets currentSlide to
                    // -1.
                    if (songItem.isSlideShow) {
                        songItem.isSlideShow = false;
                        currentSlide = -1;
                    } else if (!songItem.isSlideShow) {
                        songItem.isSlideShow = true;
                        if (currentSlide != -1 && currentSlide < mSongItemList.size()) {
                            SongItem lastItem = mSongItemList.get(currentSlide);
                            lastItem.isSlideShow = false;
                        }
                        currentSlide = position;
                    }

                    mAdapter.notifyDataSetChanged();
                }

            });

            return view;

        }

    }

}
