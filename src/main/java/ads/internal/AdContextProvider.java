/*
 * Remote interface that gives a wrapped context, takes a wrapped view to register and returns
 * text; each call can throw RemoteException.
 */
package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdContextProvider extends IInterface {
    b2.a_2 getWrappedContext() throws RemoteException;

    boolean registerView(b2.a_2 view) throws RemoteException;

    String getText() throws RemoteException;
}
