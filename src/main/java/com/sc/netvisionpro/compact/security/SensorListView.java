/*
 * Lists sensor devices and their objects for the home security screen. updateData clears the list,
 * opens a busy dialog and runs run() on a worker thread. That thread fetches devices, resolves
 * each to an RF device, keeps the ones Utils.getHmgDevice selects, and flattens them into
 * homeControlItemObjs. It then posts a code to uiHandler, which pushes the list into the adapter
 * and closes the busy dialog for every message. The list is filled on the worker thread and read
 * on the UI thread only after that message.
 */
package com.sc.netvisionpro.compact.security;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.HomeSecurityActivity;
import com.sc.netvisionpro.compact.homecontrol.HCListAdapter;
import com.sc.netvisionpro.compact.homecontrol.HomeControlItemObj;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.util.ArrayList;

public class SensorListView extends MyLinearLayout implements Runnable,View.OnClickListener
{
    /**
     * Flattened rows: each device row is followed by one row per object it holds.
     */
    private ArrayList<HomeControlItemObj> homeControlItemObjs   =   new ArrayList<HomeControlItemObj>();

    private ListView sensorListView                             =   null;
    private HCListAdapter adapter                               =   null;
    
    private ImageButton back                                    =   null;
    private ImageButton refresh                                 =   null;
    
    private Context context                                     =   null;
    private LayoutInflater layoutInflater                       =   null;
    
    /**
     * Code 0 shows a load error and code 10 means success. The finally block refreshes the adapter
     * and closes the busy dialog for either code.
     */
    private Handler uiHandler =   new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case 0:
                        Toast.makeText(context, R.string.sys_get_dev_err, Toast.LENGTH_SHORT).show();
                        break;
                        
                    case 10:
                        break;
                        
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
            finally
            {
                updateView();
                Utils.closeBusyDialog();
            }
            
        }
    };
    
    public SensorListView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }
    private void init()
    {
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.homesecurity_sensor, null);
        addView(view);
        back = view.findViewById(R.id.backButton);
        refresh = view.findViewById(R.id.refreshButton);
        refresh.setOnClickListener(this);
        back.setOnClickListener(this);
        sensorListView = view.findViewById(R.id.sensorListView);
        // The adapter flag is chosen once from the orientation at construction and is not updated
        // later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            adapter = new HCListAdapter(context, false);
        else
            adapter = new HCListAdapter(context, true);
        sensorListView.setAdapter(adapter);
    }
    public void updateData()
    {
        // Clearing before the worker starts keeps rows from a previous load from being shown
        // twice.
        homeControlItemObjs.clear();
        Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint), getResources().getString(R.string.sys_load_hint), context);
        new Thread(this).start();
    }
    private void updateView()
    {
        adapter.updataData(homeControlItemObjs);
    }
    @Override
    public void run()
    {
        // A new Message has what 0. If anything in the try throws, the finally still sends code 0,
        // so the busy dialog closes and the error toast shows.
        Message msg =   new Message();
        try
        {
            ArrayList<IPDevice> devs = Utils.getDevices(1);
            if(devs != null && devs.size()>0)
            {
                
                int hmgNum = devs.size();
                ArrayList<HmgDevice>  hdevs = new ArrayList<HmgDevice>();
                for (int i = 0; i < hmgNum; i++)
                {
                    HmgDevice hd = Utils.getRFDevice(devs.get(i), context);
                    // Devices that Utils.getRFDevice returns null for are skipped.
                    if (hd != null)
                    {
                        hdevs.add(hd);
                    }
                }
                ArrayList<HmgDevice> hdev_sensor = Utils.getHmgDevice(hdevs, true);
                for (int i = 0; i < hdev_sensor.size(); i++)
                {
                    HmgDevice hd = hdev_sensor.get(i);
                    // Each device row has type 0. Its object rows have type 2 and carry i, the
                    // device's position in hdev_sensor, not its row position. For example, two
                    // devices holding 2 and 1 objects give 5 rows, with parent indices 0, 0 and 1
                    // on the object rows.
                    HomeControlItemObj hmgobject = new HomeControlItemObj(0,hd);
                    homeControlItemObjs.add(hmgobject);
                    if (hd.getHmgobjects() != null && hd.getHmgobjects().size() > 0)
                    {
                        for (HMGObject ho : hd.getHmgobjects())
                        {
                            HomeControlItemObj hmgobj = new HomeControlItemObj(2,ho,hd, i);
                            homeControlItemObjs.add(hmgobj);
                        }
                    }
                }
                // Success is reported whenever at least one device was fetched, even if no sensor
                // rows result.
                msg.what = 10;
            }
            else
            {
                msg.what = 0;
            }
        }finally
        {
            uiHandler.sendMessage(msg);
        }

    }

    @Override
    public void onClick(View v)
    {
        if (v == back)
        {
            ((HomeSecurityActivity)context).sensorToMain();
        } else if (v == refresh)
        {
            // Refresh reloads the whole list, using the same busy dialog and worker thread.
            updateData();
        }
    }
    
   
}
