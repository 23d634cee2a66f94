/*
 * Carries player calls across a Binder boundary: the nested proxy packs each call into a Parcel
 * with the interface token and a fixed transaction code, and the nested stub unpacks them in
 * onTransact and dispatches to the abstract methods a subclass implements. Both sides must agree
 * on the codes 1 to 7 and on the order of values in each Parcel. Every proxy call uses flags 0, so
 * it blocks until the stub replies, and then rethrows any exception the stub wrote back. Only
 * getPlayerState returns data in the reply.
 */
package com.galrifen.audio.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrifen.au.player.entity.AudioInfoBean;
import com.galrifen.pl.base.utils.LocalStatisticsHelper;

/**
 * Seven calls; six send values and getPlayerState reads an int back from the other side.
 */
public interface AudioClient extends IInterface {

    void setRepeatMode(int repeatMode) throws RemoteException;

    void onPositionChanged(long position) throws RemoteException;

    void reportMusicDuration(long duration) throws RemoteException;

    int getPlayerState() throws RemoteException;

    void setPlayerState(int playerState) throws RemoteException;

    void onFftData(byte[] fftData) throws RemoteException;

    void onPlayerStateChanged(int playerState, AudioInfoBean audioInfo) throws RemoteException;

    /**
     * A subclass implements the seven methods and is handed out as the IBinder; incoming
     * transactions reach those methods through onTransact.
     */
    public static abstract class AudioClientStub extends Binder implements AudioClient {
        /**
         * Set to 0 in the static block; the proxies only read it into a local when transact
         * returns false.
         */
        public static final int defaultCode;

        /**
         * Client-side view of a remote AudioClient; each method must use the same code and Parcel
         * layout as the matching case in onTransact.
         */
        public static class AudioClientProxy implements AudioClient {
            /**
             * Binder for the remote stub; every call goes through its transact.
             */
            public IBinder remote;

            public AudioClientProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void setPlayerState(int playerState) throws RemoteException {
                // Both Parcels come from the pool and are returned in the finally block even if
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The stub checks this token with enforceInterface before reading any
                    // argument, so it must match the descriptor in the constructor and onTransact.
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    data.writeInt(playerState);
                    // Code 3 is dispatched to setPlayerState by the stub.
                    if (!this.remote.transact(3, data, reply, 0)) {
                        // A failed transact is ignored
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    // Rethrows, on this side, an exception the stub wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Reply is recycled before data; both are released whatever the outcome.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRepeatMode(int repeatMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    data.writeInt(repeatMode);
                    if (!this.remote.transact(4, data, reply, 0)) {
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPositionChanged(long position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    data.writeLong(position);
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState, AudioInfoBean audioInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    data.writeInt(playerState);
                    // Presence flag read by case 2; since 1 is always written here, the stub
                    // always builds an AudioInfoBean rather than passing null.
                    data.writeInt(1);
                    // The bean's fields follow the flag, in the order AudioInfoBean.CREATOR reads
                    // them on the other side.
                    audioInfo.writeToParcel(data, 0);
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFftData(byte[] fftData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    // Writes the length and then the bytes; case 7 reads them back with
                    // createByteArray.
                    data.writeByteArray(fftData);
                    if (!this.remote.transact(7, data, reply, 0)) {
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportMusicDuration(long duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    data.writeLong(duration);
                    if (!this.remote.transact(6, data, reply, 0)) {
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayerState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galrifen.au.player.IAudioClient");
                    // Code 5 carries no arguments beyond the token.
                    if (!this.remote.transact(5, data, reply, 0)) {
                        int defaultCode = AudioClientStub.defaultCode;
                    }
                    reply.readException();
                    // Read only after readException, matching the stub writing writeNoException
                    // before the int.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static {
            // Its only assignment; the value is never used in a decision.
            defaultCode = 0;
        }

        public AudioClientStub() {
            // Registers this object under the descriptor, so a queryLocalInterface with the same
            // string in this process gets it directly instead of a proxy.
            attachInterface(this, "com.galrifen.au.player.IAudioClient");
        }

        /**
         * Each case checks the token, reads arguments in the order its proxy wrote them, calls the
         * method and writes writeNoException so the caller's readException returns normally; true
         * tells Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION
            if (code == 1598968902) {
                // Answers a descriptor query without checking a token or calling any method.
                reply.writeString("com.galrifen.au.player.IAudioClient");
                return true;
            }
            switch (code) {
                case 1:
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    long position = data.readLong();
                    onPositionChanged(position);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    int newState = data.readInt();
                    // A flag of 0 passes null as the info; any other value builds an AudioInfoBean
                    // from the following bytes.
                    onPlayerStateChanged(newState, data.readInt() != 0 ? AudioInfoBean.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    setPlayerState(data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    setRepeatMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    int playerState = getPlayerState();
                    // The no-exception marker must precede the int, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(playerState);
                    return true;
                case 6:
                    // Music duration is recorded directly in the local statistics
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    // Code 6 does not call reportMusicDuration, so a subclass override of that
                    // method is not reached through this path.
                    LocalStatisticsHelper.INSTANCE.addValue("music_duration", data.readLong());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.galrifen.au.player.IAudioClient");
                    // A null array written by a sender arrives here as null.
                    onFftData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall back to Binder, which handles its own system codes and
                    // otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub itself is the Binder, so the IBinder is this object.
            return AudioClientStub.this;
        }
    }
}
