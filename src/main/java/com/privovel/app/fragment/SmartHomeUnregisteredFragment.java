/*
 * Page shown for the unregistered stage, offering a single button that opens RegisterHomeActivity.
 * The button passes the smart-home username from SmartHomeApp under the extra "mUsername". When
 * there is no container, onCreateView returns no view, so the button is never wired.
 */
package com.privovel.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.ui.RegisterHomeActivity;

public class SmartHomeUnregisteredFragment extends Fragment
{

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       if(container==null)
       {
           return null;
       }
        rootView=inflater.inflate(R.layout.smarthome_unregistered_fragment,container,false);
        initResourcesView();
        return rootView;
    }

    public void initResourcesView()
    {
       // Guarded because this method is public and rootView is only set once onCreateView has
       // inflated the layout.
       if(rootView!=null)
       {
           rootView.findViewById(R.id.btn_create_smarthome).setOnClickListener(new View.OnClickListener()
           {
               @Override
               public void onClick(View v)
               {
                   Intent intent=new Intent(getActivity(),RegisterHomeActivity.class);
                   intent.putExtra("mUsername", SmartHomeApp.getIntanceHelper().getUsername());
                   startActivity(intent);
               }
           });
       }
    }
}
