/*
 * Base fragment for instant-messaging screens that binds the push service and queries it over
 * AIDL. registerService binds CIMPushService with the home-service action. When the binding
 * arrives, conn stores the Connected proxy and passes it to connectedBinder, which subclasses
 * override. isConnected and netWorkAvailable ask that proxy and report false before binding, after
 * disconnection or on a RemoteException. onDestroy removes this fragment as a message listener and
 * unbinds conn; the connection callbacks are empty here for subclasses to fill.
 */
package com.privovel.wsn.smarthome.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.CIMPushService;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.privovel.app.PrivovelApp;
import com.privovel.car.im.ServiceActionConfig;
import com.privovel.wsn.smarthome.aidl.Connected;

/**
 * 即时通信Fragment
 */
public abstract class IMFragment extends Fragment implements OnCIMMessageListener {
    /**
     * One instance is used for both bindService and unbindService; unbinding needs the same
     * ServiceConnection that was bound.
     */
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            connectedService = Connected.Stub.asInterface(service);
            connectedBinder(connectedService);
        }

        public void onServiceDisconnected(ComponentName name) {
            // Cleared so isConnected and netWorkAvailable fall back to false while the service is
            // gone.
            connectedService = null;
        }
    };
    /**
     * Hook called from onServiceConnected, on the main thread, with the new proxy each time the
     * service connects; empty by default.
     */
    protected void connectedBinder(Connected service){

    }
    protected Connected connectedService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void registerService() {
        Intent service = new Intent(getActivity(), CIMPushService.class);
        service.setAction(ServiceActionConfig.ACTION_HOME_SERVICE);
        service.setPackage(PrivovelApp.getPackName());
        // Bound on the application context so that onDestroy's unbind on the same context matches;
        // BIND_AUTO_CREATE creates the service if it is not running, and the result only reports
        // whether the bind was accepted.
        boolean success = getActivity().getApplicationContext().bindService(service, conn, CIMPushService.BIND_AUTO_CREATE);
        System.out.println("绑定服务bindService:" + success);
    }

    @Override
    public void onConnectionClosed() {

    }

    @Override
    public void onConnectionSucceed() {

    }

    @Override
    public void onConnectionFailed(Exception arg0) {

    }

    @Override
    public void onConnectionStatus(boolean connected) {

    }

    @Override
    public void onNetworkChanged(NetworkInfo network) {

    }

    @Override
    public void onDestroy() {
        try {
            CIMListenerManager.removeMessageListener(this);
            if (conn != null)
                getActivity().getApplicationContext().unbindService(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns false alike when there is no proxy, when the service reports not connected, and when
     * the remote call fails, so callers cannot tell these cases apart.
     */
    protected boolean isConnected() {
        boolean isConnect = false;
        try {
            if (connectedService != null)
                isConnect = connectedService.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isConnect;
    }

    protected boolean netWorkAvailable() {
        boolean isAvailable = false;
        try {
            if (connectedService != null)
                isAvailable = connectedService.netWorkAvailable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
}
