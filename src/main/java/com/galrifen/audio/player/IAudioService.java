/*
 * Defines a Binder IPC contract for driving an audio player from another process. The interface
 * lists the playback, playlist and settings operations. Stub is the receiving side: it reads a
 * transaction code and its arguments from the incoming Parcel and calls the matching abstract
 * method, which a subclass implements. Proxy2 is the calling side: it packs the same arguments
 * under the same codes and blocks until the reply arrives. Parcels carry no field names, so both
 * sides must agree on the descriptor token, the code for each operation and the exact order of
 * every value written and read.
 */
package com.galrifen.audio.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrifen.au.player.entity.AudioInfoBean;
import com.galrifen.au.player.manager.AudioPlayerManager;

/**
 * Every method declares RemoteException because, through Proxy2, each call crosses a process
 * boundary and can fail if the binder or its process has gone away.
 */
public interface IAudioService extends IInterface {
    void removeTrack(AudioInfoBean audioInfoBean) throws RemoteException;

    void clearCurrent() throws RemoteException;

    void clearPlaylist() throws RemoteException;

    float getPlaybackSpeed() throws RemoteException;

    int getPlayerState() throws RemoteException;

    /**
     * The bean travels as a presence flag plus its parcelled fields, and the boolean follows it as
     * an int 1 or 0; the implementation decides what the flag means.
     */
    void insertTrack(AudioInfoBean audioInfoBean, boolean z) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void next() throws RemoteException;

    void pause() throws RemoteException;

    void play2(AudioInfoBean audioInfoBean) throws RemoteException;

    void playAt(AudioInfoBean audioInfoBean, boolean z) throws RemoteException;

    void previous() throws RemoteException;

    void registerClient(AudioClient audioClient) throws RemoteException;

    void setPlayMode(int i) throws RemoteException;

    /**
     * The two longs are written and read in this order, so swapping them on either side silently
     * swaps their meaning on the other.
     */
    void setProgress(long j, long j2) throws RemoteException;

    void setRepeatMode(int i) throws RemoteException;

    void setShuffle(boolean z) throws RemoteException;

    void setSpeed(float f) throws RemoteException;

    void stop() throws RemoteException;

    void stopService() throws RemoteException;

    /**
     * Subclasses supply the real behaviour; this class only decodes incoming transactions and
     * dispatches them to the abstract methods.
     */
    abstract class Stub extends Binder implements IAudioService {
        public static final int NO_TRANSACTION = 0;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on the same
            // binder return it, so same-process callers can use the object directly without
            // parcelling.
            attachInterface(this, "com.galrifen.au.player.IAudioService");
        }

        @Override
        public IBinder asBinder() {
            // Returning this lets the stub itself be written into a Parcel with writeStrongBinder
            // and handed to other processes.
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // This code is answered before the switch by writing only the descriptor string, and
            // it skips enforceInterface.
            if (i == 1598968902) {
                parcel2.writeString("com.galrifen.au.player.IAudioService");
                return true;
            }
            // Each local starts as null or false, so when the sender's presence flag is 0 the
            // method receives null, and an absent boolean stays false.
            boolean z = false;
            AudioInfoBean audioInfoBean = null;
            AudioInfoBean audioInfoBean2 = null;
            AudioInfoBean audioInfoBean6 = null;
            AudioInfoBean audioInfoBean7 = null;
            AudioClient audioClient = null;
            switch (i) {
                case 1:
                    // enforceInterface checks the token that Proxy2 wrote with
                    // writeInterfaceToken; on a mismatch it throws SecurityException before any
                    // argument is read.
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    // The int before the bean is the presence flag: 0 means the caller passed
                    // null, any other value means the bean's fields follow.
                    if (parcel.readInt() != 0) {
                        audioInfoBean = AudioInfoBean.CREATOR.createFromParcel(parcel);
                    }
                    play2(audioInfoBean);
                    // The success header is written only after play2 returns; if play2 throws,
                    // this line is skipped and the exception leaves onTransact.
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    if (parcel.readInt() != 0) {
                        audioInfoBean6 = AudioInfoBean.CREATOR.createFromParcel(parcel);
                    }
                    removeTrack(audioInfoBean6);
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    clearPlaylist();
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    if (parcel.readInt() != 0) {
                        audioInfoBean7 = AudioInfoBean.CREATOR.createFromParcel(parcel);
                    }
                    // The bean is read first, then the boolean, which matches the order
                    // Proxy2.playAt writes them; any non-zero int counts as true.
                    playAt(audioInfoBean7, parcel.readInt() != 0);
                    parcel2.writeNoException();
                    return true;
                case 5:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    next();
                    parcel2.writeNoException();
                    return true;
                case 6:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    previous();
                    parcel2.writeNoException();
                    return true;
                case 7:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    pause();
                    parcel2.writeNoException();
                    return true;
                case 8:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    clearCurrent();
                    parcel2.writeNoException();
                    return true;
                case 9:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    if (parcel.readInt() != 0) {
                        audioInfoBean2 = AudioInfoBean.CREATOR.createFromParcel(parcel);
                    }
                    // The boolean follows the bean in the stream, so it can only be read after the
                    // bean's fields have been consumed.
                    if (parcel.readInt() != 0) {
                        z = true;
                    }
                    insertTrack(audioInfoBean2, z);
                    parcel2.writeNoException();
                    return true;
                case 10:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    // Code 10 does not go through an abstract method; it calls destroy on the
                    // AudioPlayerManager singleton directly. None of the Proxy2 methods send this
                    // code.
                    AudioPlayerManager.getInstance().destroy();
                    parcel2.writeNoException();
                    return true;
                case 11:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    setPlayMode(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 12:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    // A null binder skips the lookup below, so registerClient then receives a null
                    // client.
                    IBinder readStrongBinder = parcel.readStrongBinder();
                    if (readStrongBinder != null) {
                        // If the client object lives in this process, queryLocalInterface returns
                        // it and it is used directly. Otherwise the binder is wrapped in an
                        // AudioClientProxy that forwards calls back across processes.
                        IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.galrifen.au.player.IAudioClient");
                        if (queryLocalInterface != null && (queryLocalInterface instanceof AudioClient)) {
                            audioClient = (AudioClient) queryLocalInterface;
                        } else {
                            audioClient = new AudioClient.AudioClientStub.AudioClientProxy(readStrongBinder);
                        }
                    }
                    registerClient(audioClient);
                    parcel2.writeNoException();
                    return true;
                case 13:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    // The result is written after the success header, matching
                    // Proxy2.getPlayerState, which calls readException before readInt.
                    int playerState = getPlayerState();
                    parcel2.writeNoException();
                    parcel2.writeInt(playerState);
                    return true;
                case 14:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    // z is shared by the boolean cases, but each transaction is a separate call to
                    // onTransact, so it always starts false here.
                    if (parcel.readInt() != 0) {
                        z = true;
                    }
                    setShuffle(z);
                    parcel2.writeNoException();
                    return true;
                case 15:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    setRepeatMode(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 16:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    // Java evaluates arguments left to right, so the first long read becomes j and
                    // the second becomes j2, matching the write order in Proxy2.setProgress.
                    setProgress(parcel.readLong(), parcel.readLong());
                    parcel2.writeNoException();
                    return true;
                case 17:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    boolean isPlaying = isPlaying();
                    parcel2.writeNoException();
                    // Booleans go over the wire as ints: true is written as 1 and false as 0.
                    parcel2.writeInt(isPlaying ? 1 : 0);
                    return true;
                case 18:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    float playbackSpeed = getPlaybackSpeed();
                    parcel2.writeNoException();
                    // The float is written after the success header, in the position where
                    // Proxy2.getPlaybackSpeed reads it.
                    parcel2.writeFloat(playbackSpeed);
                    return true;
                case 19:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    setSpeed(parcel.readFloat());
                    parcel2.writeNoException();
                    return true;
                case 20:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    stopService();
                    parcel2.writeNoException();
                    return true;
                case 21:
                    parcel.enforceInterface("com.galrifen.au.player.IAudioService");
                    stop();
                    parcel2.writeNoException();
                    return true;
                default:
                    // The inner switch has only a default branch, so every code not matched above
                    // goes straight to Binder.onTransact.
                    switch (i) {
                        default:
                            return super.onTransact(i, parcel, parcel2, i2);
                    }
            }
        }

        /**
         * Each method takes two Parcels from the pool, writes the interface token and then its
         * arguments, and calls transact with flags 0, so the call is two-way and blocks for the
         * reply. readException rethrows any exception the Stub side reported. Any result is then
         * read. The finally block returns both Parcels to the pool, even when the call throws.
         */
        public static class Proxy2 implements IAudioService {
            /**
             * Holds the remote binder; asBinder hands this same object back, so writing a Proxy2
             * into a Parcel sends the remote binder rather than the proxy itself.
             */
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getPlayerState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // Code 13 must equal the case in Stub.onTransact that calls getPlayerState;
                    // changing the number on only one side would route the call to a different
                    // operation.
                    if (!this.remote.transact(13, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    // readException has to come before readInt because the Stub writes the status
                    // header first, then the result.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void play2(AudioInfoBean audioInfoBean) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // For example, play2(null) writes only a 0 after the token; the Stub sees 0,
                    // creates no bean and calls play2(null).
                    if (audioInfoBean != null) {
                        obtain.writeInt(1);
                        audioInfoBean.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void removeTrack(AudioInfoBean audioInfoBean) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // The flag is written as 1 unconditionally, so audioInfoBean must be non-null;
                    // a null bean throws NullPointerException at writeToParcel before anything is
                    // sent.
                    obtain.writeInt(1);
                    audioInfoBean.writeToParcel(obtain, 0);
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void insertTrack(AudioInfoBean audioInfoBean, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // i starts at 1 and is cleared when z is false. For example, insertTrack(bean,
                    // false) writes 1, then the bean's fields, then 0.
                    int i = 1;
                    if (audioInfoBean != null) {
                        obtain.writeInt(1);
                        audioInfoBean.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!z) {
                        i = 0;
                    }
                    obtain.writeInt(i);
                    if (!this.remote.transact(9, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void setShuffle(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // true is sent as 1 and false as 0; the Stub treats any non-zero value as
                    // true.
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(14, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void setRepeatMode(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // The mode is passed through unchanged with no range check on this side; the
                    // implementation interprets the value.
                    obtain.writeInt(i);
                    if (!this.remote.transact(15, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void setPlayMode(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // Code 11 carries the play mode as a bare int, and the Stub reads it with a
                    // single readInt.
                    obtain.writeInt(i);
                    if (!this.remote.transact(11, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void registerClient(AudioClient audioClient) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // The client's binder is sent rather than the object itself; a null client
                    // sends a null binder, which the Stub passes on as a null client.
                    obtain.writeStrongBinder(audioClient != null ? audioClient.asBinder() : null);
                    if (!this.remote.transact(12, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void clearPlaylist() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // Operations without arguments or results send only the interface token, but
                    // they still wait for the reply so that a remote exception surfaces here.
                    if (!this.remote.transact(3, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void playAt(AudioInfoBean audioInfoBean, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // Like removeTrack, this always writes a presence flag of 1, so audioInfoBean
                    // must be non-null.
                    obtain.writeInt(1);
                    audioInfoBean.writeToParcel(obtain, 0);
                    // The boolean is written after the bean's fields, since the Stub reads it only
                    // after creating the bean.
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(4, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void next() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    if (!this.remote.transact(5, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    if (!this.remote.transact(6, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    if (!this.remote.transact(7, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void clearCurrent() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    if (!this.remote.transact(8, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                // z stays false unless the reply holds a non-zero int, so the reply value 0 maps
                // to false and any other value maps to true.
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    if (!this.remote.transact(17, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void setProgress(long j, long j2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // j is written before j2, and the Stub reads them back in that same order.
                    obtain.writeLong(j);
                    obtain.writeLong(j2);
                    if (!this.remote.transact(16, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public float getPlaybackSpeed() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    if (!this.remote.transact(18, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                    // The speed is read as a float, in the position the Stub wrote it after the
                    // status header.
                    return obtain2.readFloat();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void setSpeed(float f) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // The speed is sent as a raw float; no range is checked on this side.
                    obtain.writeFloat(f);
                    if (!this.remote.transact(19, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void stopService() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // stopService uses code 20, which the Stub dispatches to the abstract
                    // stopService method; this is not the same path as code 10.
                    if (!this.remote.transact(20, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galrifen.au.player.IAudioService");
                    // stop uses code 21, the highest code the Stub's switch handles.
                    if (!this.remote.transact(21, obtain, obtain2, 0)) {
                        int noTransaction = Stub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
