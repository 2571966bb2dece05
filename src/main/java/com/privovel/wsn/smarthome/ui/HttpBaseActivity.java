/*
 * Base activity that gives subclasses a Netroid request queue, created in onCreate and stopped in
 * both finish and onDestroy.
 */
package com.privovel.wsn.smarthome.ui;

import android.os.Bundle;

import com.duowan.mobile.netroid.RequestQueue;
import com.velribex.http.Netroid;

public class HttpBaseActivity extends BaseActivity {

    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can use requestQueue only after calling super.onCreate, since it is null
        // until this line runs.
        requestQueue = Netroid.newDefaultRequestQueue(this.getApplicationContext());
    }

    @Override
    public void finish() {
        requestQueue.stop();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

}
