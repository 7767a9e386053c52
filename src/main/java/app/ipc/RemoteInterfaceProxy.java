/*
 * Client-side base for a Binder interface. A subclass gets a request from newRequestParcel, which
 * already carries the interface token, writes its arguments, and passes it to transact. transact
 * sends the request synchronously, rethrows any exception the remote side reported, and returns
 * the reply. transact always recycles the request; a returned reply belongs to the caller, who
 * must recycle it.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterfaceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel transact(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a blocking two-way call, not a one-way call.
            this.binder.transact(code, parcel, reply, 0);
            // Rethrows an exception the remote side wrote into the reply. Any exception recycles
            // the reply before propagating.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
