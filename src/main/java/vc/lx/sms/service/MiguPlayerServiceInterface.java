package vc.lx.sms.service;

import android.os.IBinder;
import android.os.RemoteException;

// SKELETON
public interface MiguPlayerServiceInterface {
	boolean isPlaying() throws RemoteException;

	void pause() throws RemoteException;

	void resume() throws RemoteException;

	void stop() throws RemoteException;

	public static abstract class Stub {
		public static MiguPlayerServiceInterface asInterface(IBinder binder) {
			return null;
		}
	}
}
