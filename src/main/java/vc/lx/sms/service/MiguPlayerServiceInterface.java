package vc.lx.sms.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The player that MiguPlayerService binds out. The service runs in the app's process, so the
 * binder is the service's own Stub.
 */
public interface MiguPlayerServiceInterface {
	boolean isPlaying() throws RemoteException;

	void pause() throws RemoteException;

	void resume() throws RemoteException;

	void stop() throws RemoteException;

	public static abstract class Stub extends Binder implements MiguPlayerServiceInterface {
		public static MiguPlayerServiceInterface asInterface(IBinder binder) {
			if (binder instanceof MiguPlayerServiceInterface) {
				return (MiguPlayerServiceInterface) binder;
			}
			return null;
		}
	}
}
