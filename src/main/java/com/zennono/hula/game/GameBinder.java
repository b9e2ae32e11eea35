package com.zennono.hula.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The binder under IGameBridge and IGameCallback, in place of AIDL-made code (the game runs in a
 * process of its own). A call goes over as the method's name and its arguments as Parcel values,
 * an interface as its binder, and is run on the Stub by that name; the reply carries the result.
 */
abstract class GameBinder extends Binder implements IInterface {

    private final Class<? extends IInterface> mType;

    GameBinder(Class<? extends IInterface> type) {
        mType = type;
        attachInterface(this, type.getName());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(mType.getName());
        String name = data.readString();
        Object[] args = data.readArray(mType.getClassLoader());
        for (Method method : mType.getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof IBinder && IInterface.class.isAssignableFrom(types[i])) {
                        args[i] = asInterface(types[i].asSubclass(IInterface.class), (IBinder) args[i]);
                    }
                }
                try {
                    Object result = method.invoke(this, args);
                    reply.writeNoException();
                    reply.writeValue(result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The interface of binder: the Stub itself within its process, else a proxy that sends each call.
     */
    static <T extends IInterface> T asInterface(Class<T> type, IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(type.getName());
        if (type.isInstance(local)) {
            return type.cast(local);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(binder, args);
            }
            Object[] values = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof IInterface) {
                    values[i] = ((IInterface) values[i]).asBinder();
                }
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(type.getName());
                data.writeString(method.getName());
                data.writeArray(values);
                binder.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readValue(type.getClassLoader());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }));
    }
}
