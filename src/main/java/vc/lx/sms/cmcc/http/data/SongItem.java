package vc.lx.sms.cmcc.http.data;

import java.io.Serializable;

public class SongItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String contentid;

	public String song;

	public String singer;

	public String groupcode;

	public String plug;

	public String type;

	public String durl;

	public String date;

	public String hidestatus;

	public String readstatus;

	public String favoratestatus;

	/** 0 stopped, 1 loading, 2 playing */
	public int play_state;

	public boolean isSlideShow;

	public boolean isPlayStatus;

	public boolean isFavorate;

	public boolean isCheck;
}
