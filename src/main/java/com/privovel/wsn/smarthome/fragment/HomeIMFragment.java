/*
 * Base fragment that listens for the push connector's connection, network and send/receive
 * broadcasts and removes that listener when destroyed. registerBoradcastReceiver registers a
 * CustomCIMMessageReceiver on the application, and onDestroy unregisters it before the parent
 * unbinds the service.
 */
package com.privovel.wsn.smarthome.fragment;

import android.content.IntentFilter;

import com.galvanix.cim.client.android.CIMConnectorManager;
import com.privovel.app.PrivovelApp;
import com.privovel.wsn.smarthome.receiver.CustomCIMMessageReceiver;

/**
 * 中控服务器IM通信协议
 *
 */
public abstract class HomeIMFragment extends IMFragment {


    public void registerBoradcastReceiver() {
        cimMessageReceiver = new CustomCIMMessageReceiver();
        IntentFilter myFilter = new IntentFilter();
        // Runs before the filter reads the connector's action constants below.
        CIMConnectorManager.initBroadcastReceiverAction(PrivovelApp.getInstance());
        myFilter.addAction(CIMConnectorManager.ACTION_CONNECTION_CLOSED);
        myFilter.addAction(CIMConnectorManager.ACTION_CONNECTION_FAILED);
        myFilter.addAction(CIMConnectorManager.ACTION_CONNECTION_STATUS);
        myFilter.addAction(CIMConnectorManager.ACTION_CONNECTION_SUCCESS);
        myFilter.addAction(CIMConnectorManager.ACTION_MESSAGE_RECEIVED);
        myFilter.addAction(CIMConnectorManager.ACTION_NETWORK_CHANGED);
        myFilter.addAction(CIMConnectorManager.ACTION_SENT_FAILED);
        myFilter.addAction(CIMConnectorManager.ACTION_SENT_SUCCESS);
        // Registered on the application rather than the activity, so the receiver outlives the
        // activity unless onDestroy unregisters it.
        getActivity().getApplication().registerReceiver(cimMessageReceiver, myFilter);
    }

    private CustomCIMMessageReceiver cimMessageReceiver;//broadcast

    @Override
    protected void registerService() {
        super.registerService();
    }

    @Override
    public void onDestroy() {
        try {
            if (cimMessageReceiver != null) {
                getActivity().getApplication().unregisterReceiver(cimMessageReceiver);
                cimMessageReceiver = null;
            }
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
