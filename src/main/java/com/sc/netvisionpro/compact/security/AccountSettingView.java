/*
 * Shows and edits the stored server account, address, port, HTTPS and PIN settings. Save validates
 * the fields into cfg, and getData then runs run() on a worker thread, which either returns to the
 * main page or installs cfg as the global config and logs in again. The PIN toggle opens
 * PinCodeDialog instances that are polled on worker threads. The polling threads and run() share
 * pass, confrimPass and cfg with the UI thread and report back only by posting codes to uiHandler.
 * That handler makes the UI changes and closes the busy dialog after each message.
 */
package com.sc.netvisionpro.compact.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sc.lib.ui.MyLinearLayout;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.compact.HomeSecurityActivity;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.config.Config;
import com.sc.netvisionpro.compact.utils.PinCodeDialog;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

public class AccountSettingView extends MyLinearLayout implements Runnable, android.view.View.OnClickListener
{
    /**
     * Dialog for the first PIN entry; getDialog replaces it on each toggle click and its polling
     * thread reads it.
     */
    private PinCodeDialog secDlg                = null;
    /**
     * Dialog for the second PIN entry; confrimDialog replaces it each time the confirm step opens.
     */
    private PinCodeDialog confirmSecDlg         = null;
    /**
     * PIN from the first dialog, which the confirm step compares against.
     */
    private String pass                         = ""; 
    /**
     * PIN that message 8 writes through Config.writePincodeInfo; it is set by either dialog thread
     * before that message is sent.
     */
    private String confrimPass                  = "";
    private EditText accountNameText            = null;
    private EditText passwordText               = null;
    private EditText ipText                     = null;
    private EditText portText                   = null;
    private LinearLayout advancedSetting        = null;
    private TextView showAdvancedSetting        = null;
    private ArrayAdapter streamTypeAdapter      = null;
    /**
     * Tracks whether the advanced panel is visible; it starts false to match the GONE set in init.
     */
    private boolean isShowing                   = false;
    private ToggleButton isHTTPS                = null;
    private Spinner streamType                  = null;
    private ImageButton save                    = null;
    private ImageButton back                    = null;
    private TextView version_setting            = null;
    private Context context                     = null;
    private LayoutInflater layoutInflater       = null;
    private ToggleButton pincodeSetting         = null;
    /**
     * Candidate config that run() compares with and possibly installs as Utils.g_cfg; it must be
     * set before getData starts the thread.
     */
    private Config.ConfigInfo cfg               = null;

    /**
     * Receives the codes posted by run() and the PIN polling threads and does their UI work on the
     * main thread. The finally block closes the busy dialog for every message, including the PIN
     * codes 7 to 9, which were posted without opening one.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try
            {
                switch (msg.what)
                {
                    case 0:
                        break;
                    case 1:
                        Utils.showToast(context, R.string.sys_msg_not_conn, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        Utils.showToast(context, R.string.login_msg_invalid_nop, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        Utils.showToast(context, R.string.login_msg_invalid_ser, Toast.LENGTH_SHORT);
                        break;
                    case 4:
                        Toast.makeText(context, R.string.sys_get_dev_success, Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        Toast.makeText(context, R.string.sys_get_dev_err, Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        Utils.reLogin(context);
                        break;
                    case 7:
                        // Opens the confirm step. A mismatched confirm posts 7 again, so the step
                        // repeats until the two PINs match or the user cancels.
                        confrimDialog();
                        break;
                    case 8:
                        Config.writePincodeInfo(confrimPass);
                        break;
                    case 9:
                        // The toggle had already flipped when clicked, so a cancelled dialog flips
                        // it back. For example, unchecked becomes checked on click, then cancel
                        // returns it to unchecked.
                        pincodeSetting.setChecked(pincodeSetting.isChecked() ? false : true);
                        break;
                    case 10:
                        ((HomeSecurityActivity)context).accountSettingToMain(false);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } finally
            {
                Utils.closeBusyDialog();
            }
        }
    };

    public AccountSettingView(Context context)
    {
        super(context);
        this.context = context;
        // init needs context, so it is assigned first.
        init();
    }

    
    /**
     * Clears all four fields first, so outside server mode the form shows empty. In server mode it
     * refills each field whose stored value is non-empty.
     */
    public void updateData()
    {
        ipText.setText("");
        portText.setText("");
        accountNameText.setText("");
        passwordText.setText("");
        if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
         {
            if (Utils.g_cfg.rmd_user != null && Utils.g_cfg.rmd_user.length() > 0)
                accountNameText.setText(Utils.g_cfg.rmd_user);
            if (Utils.g_cfg.rmd_pswd != null && Utils.g_cfg.rmd_pswd.length() > 0)
                passwordText.setText(Utils.g_cfg.rmd_pswd);
            if (Utils.g_cfg.rmd_all_serv != null && Utils.g_cfg.rmd_all_serv.length() > 0)
                ipText.setText(Utils.g_cfg.rmd_all_serv);
            // Integer.toString always returns a non-empty string, so in server mode the port field
            // always gets the stored HTTP port, even 0.
            if (Integer.toString(Utils.g_cfg.rmd_httpport) != null && Integer.toString(Utils.g_cfg.rmd_httpport).length() > 0)
                portText.setText(Integer.toString(Utils.g_cfg.rmd_httpport));
         }
    }

    private void init()
    {
        LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        layoutInflater = LayoutInflater.from(context);
        // Inflates without a parent and attaches the view here, filling the whole layout.
        View view = layoutInflater.inflate(R.layout.setting_account, null);
        addView(view, LP_FF);

        version_setting = view.findViewById(R.id.version_setting);
        version_setting.setText("Version "+getVersion());
        
        accountNameText = view.findViewById(R.id.accountName);
        passwordText = view.findViewById(R.id.password);

        ipText = view.findViewById(R.id.ip);
        portText = view.findViewById(R.id.port);
        
        advancedSetting = view.findViewById(R.id.advanced_setting);
        // The advanced panel starts hidden; the showAdvancedSetting click toggles it together with
        // isShowing.
        advancedSetting.setVisibility(View.GONE);
        
        showAdvancedSetting = view.findViewById(R.id.show_advanced_setting);
        showAdvancedSetting.setOnClickListener(this);

        isHTTPS = view.findViewById(R.id.is_https);

        streamType = view.findViewById(R.id.stream_type);

        // The adapter holds a single entry, so index 0 is the only selection the spinner can take.
        String[] strType = {"MJPEG" };
        streamTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strType);
        streamTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        streamType.setAdapter(streamTypeAdapter);
        streamType.setPrompt(this.getResources().getString(R.string.cfg_txt_type));

        int select = 0;
         if (Utils.g_cfg.rmd_streamtype.equals("MJPEG"))
         {
             select = 0;
         }
         else
         {
             select = 0; 
         }

        pincodeSetting = view.findViewById(R.id.pincodeSetting);
        // The toggle starts from the stored PIN option, and run() writes its current state back on
        // every save.
        pincodeSetting.setChecked(Config.readAppPinChangeable());
        pincodeSetting.setOnClickListener(this);

         // Reflects the stored HTTPS status; serverSaveData later maps the checked state to
         // Utils.HTTPS_OPEN or Utils.HTTPS_CLOSE.
         if (Utils.g_cfg.rmd_httpsStauts == Utils.HTTPS_OPEN)
             isHTTPS.setChecked(true);
         else
             isHTTPS.setChecked(false);
        
        streamType.setSelection(select);

        save = view.findViewById(R.id.save);
        save.setOnClickListener(this);
        
        back = view.findViewById(R.id.backButton);
        back.setOnClickListener(this);
        
    }
    
    /**
     * Validates the host and password and then saves without building a new config. The address is
     * only checked for being non-empty.
     */
    public void LocalSaveData()
    {
        String host = ipText.getText().toString().trim();
        if(host == null || host.length() <=0)
        {
            Toast.makeText(Utils.g_app, getResources().getString(R.string.sys_msg_addr_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        String accnt = accountNameText.getText().toString().trim();
        String pswd = passwordText.getText().toString().trim();
        String cfrm = passwordText.getText().toString().trim();
        if (!pswd.equals(cfrm))
        {
            Toast.makeText(Utils.g_app, getResources().getString(R.string.sys_msg_pswd_cfm_err), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean httpsChecked = isHTTPS.isChecked();
        int httpport = 80;
        int httpsport = 443;
        try{
            // A non-numeric or empty port leaves the default of 80.
            httpport = Integer.parseInt(portText.getText().toString().trim());
        }catch (Exception e) {
        }
        int httpsStatus;
        if (httpsChecked)
            httpsStatus = Utils.HTTPS_OPEN;
        else
            httpsStatus = Utils.HTTPS_CLOSE;
        
        // getData starts run(), which reads cfg; local mode keeps the stored connection settings,
        // so run() stores the PIN option and closes the page.
        cfg = Utils.g_cfg;
        getData();
    }
    
    /**
     * Builds a fresh config from the form, rejecting empty fields with a toast, and hands it to
     * run() through getData.
     */
    private void serverSaveData()
    {
        cfg = new Config.ConfigInfo();
        cfg.rmd_user = accountNameText.getText().toString();
        cfg.rmd_pswd =  passwordText.getText().toString();
          String cfmP =   passwordText.getText().toString();
        if (cfg.rmd_user == null || cfg.rmd_user.length() <=0)
        {
            Utils.showToast(getResources().getString(R.string.sys_msg_usr_empty), Toast.LENGTH_SHORT);
            return;
        }
          if (cfg.rmd_pswd == null || cfg.rmd_pswd.length() <=0)
          {
              Utils.showToast(getResources().getString(R.string.sys_msg_usr_empty), Toast.LENGTH_SHORT);
              return;
          }
          if (!cfg.rmd_pswd.equals(cfmP))
          {
              Utils.showToast(getResources().getString(R.string.sys_msg_pswd_cfm_err), Toast.LENGTH_SHORT);
              return;
          }
          
          if (ipText.getText().toString().trim() == null || ipText.getText().toString().trim().length() <=0)
          {
              Utils.showToast(getResources().getString(R.string.sys_msg_ser_empty), Toast.LENGTH_SHORT);
              return;
          }
          
          if (portText.getText().toString().trim() == null || portText.getText().toString().trim().length() <=0)
          {
              Utils.showToast(getResources().getString(R.string.sys_msg_ser_empty), Toast.LENGTH_SHORT);
              return;
          }
          String ip = ipText.getText().toString().trim();
          cfg.rmd_all_serv = ip;
          // Splits the address at its first slash into host and path, dropping one trailing slash.
          // For example, "host/app/" gives rmd_serv "host" and rmd_after_serv "/app", and "host/"
          // gives an empty path. A slash at position 0 gives index 0, so the whole string is taken
          // as the host.
          int index = ip.indexOf("/");
          if (index > 0)
          {
              String before =ip.substring(0, index);
              String after = ip.substring(index, ip.length());
              if(after.substring(after.length()-1, after.length()).equals("/"))
                  after = after.substring(0, after.length()-1);
              cfg.rmd_serv =before;
              cfg.rmd_after_serv = after;
          }
          else
          {
              cfg.rmd_serv =ip;
              cfg.rmd_after_serv = "";
          }
          
          boolean httpsChecked = isHTTPS.isChecked();
          int httpport = 80;
          int httpsport = 443;
          try{
              // The port field feeds only rmd_httpport; the HTTPS port stays fixed at 443.
              httpport = Integer.parseInt(portText.getText().toString().trim());
          }catch (Exception e) {
          }
          cfg.rmd_streamtype = streamType.getSelectedItem().toString();
          int rmd_httpsStatus=0;
          int port = 0;
          // rmd_port is the port the connection uses. For example, field "8080" with HTTPS on
          // gives rmd_port 443 and rmd_httpport 8080, and with HTTPS off both are 8080.
          if (httpsChecked){
              rmd_httpsStatus = Utils.HTTPS_OPEN;
              port = httpsport;
          }
          else{
              rmd_httpsStatus = Utils.HTTPS_CLOSE;
              port = httpport;
          }
          cfg.rmd_httpsStauts = rmd_httpsStatus;
          cfg.rmd_port = port;
          cfg.rmd_httpport = httpport;
          cfg.rmd_httpsport = httpsport;
          getData();
    }
    @Override
    public void onClick(View v)
    {
        // Saving follows the run mode: server mode builds and validates a new config, and other
        // modes reuse the global one.
        if (v == save)
        {
            if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
                serverSaveData();
            else
                LocalSaveData();
        } else if (v == back)
        {
            ((HomeSecurityActivity)context).accountSettingToMain(false);
        }else if ( v== showAdvancedSetting){
            // The label and panel visibility flip together, so isShowing must stay in step with
            // the panel.
            if (!isShowing)
            {
                showAdvancedSetting.setText(context.getResources().getString(R.string.sys_hide_advance_setting));
                advancedSetting.setVisibility(View.VISIBLE);
                isShowing = true;
            }
            else
            {
                showAdvancedSetting.setText(context.getResources().getString(R.string.sys_show_advance_setting));
                advancedSetting.setVisibility(View.GONE);
                isShowing = false;
            }
        } else if (v == pincodeSetting)
          {
              // At click time isChecked already holds the new state, so true means the option is
              // being turned on and needs the confirm step.
              if (pincodeSetting.isChecked())
              {
                  getDialog(true);
              } else
              {
                  getDialog(false);
              }
        }
    }

    /**
     * Shows the PIN entry dialog and waits for it on a worker thread. turningOn is true when the
     * toggle was just turned on, and that case goes on to a confirm step.
     */
    private void getDialog(final boolean turningOn)
    {
        // The dialog is shown on the UI thread, while the polling thread only reads its result.
        secDlg = new PinCodeDialog(context, R.style.mydialog, 0, true, context.getResources().getString(R.string.sys_enter_pin_code));
        secDlg.show();
        
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                boolean go = true;
                // One message is posted at most once; an index other than 1 or 2 posts nothing.
                Message msg = Message.obtain();
                // poll until the dialog has been answered
                while (go)
                {
                    // The loop wakes every 10 ms until the dialog index leaves 0. It checks once
                    // more after setting go to false, because the sleep runs before the loop test.
                    if (secDlg.getIndex() != 0)
                    {
                        go = false;
                    }
                    
                    try
                    {
                        Thread.sleep(10);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Index 1 reads the entered PIN, and index 2 reverts the toggle through message 9.
                if (secDlg.getIndex() == 1)
                {
                    pass = secDlg.getPass();
                    if (turningOn)
                    {
                        msg.what = 7;
                    } else
                    {
                        // Turning the option off stores the PIN just typed.
                        confrimPass = pass;
                        msg.what = 8;
                    }
                    uiHandler.sendMessage(msg);
                }else if (secDlg.getIndex() == 2)
                {
                    msg.what = 9;
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();
    }
    
    private void confrimDialog()
    {
        // Same polling scheme as getDialog, but a result of 1 compares against pass. A match posts
        // 8 to store the PIN, and a mismatch posts 7 to ask again.
        confirmSecDlg = new PinCodeDialog(context, R.style.mydialog, 0, true, "Confirm");
        confirmSecDlg.show();
        
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                boolean go = true;
                Message msg = Message.obtain();
                // poll until the dialog has been answered
                while (go)
                {
                    if (confirmSecDlg.getIndex() != 0)
                    {
                        go = false;
                    }
                    
                    try
                    {
                        Thread.sleep(10);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (confirmSecDlg.getIndex() == 1)
                {
                    confrimPass = confirmSecDlg.getPass();
                    if (pass.equals(confrimPass))
                    {
                        msg.what = 8;
                    } else
                    {
                        msg.what = 7;
                    }
                    uiHandler.sendMessage(msg);
                } else if (confirmSecDlg.getIndex() == 2)
                {
                    msg.what = 9;
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();
    }
    
    private void getData()
    {
        // The busy dialog opened here is closed by uiHandler when run() posts its result.
        Utils.openBusyDialog(getResources().getString(R.string.sys_wait_hint), getResources().getString(R.string.sys_load_hint), context);
        new Thread(this).start();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Both orientation branches are empty, so only the superclass handling takes effect.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {

        }
    }

    @Override
    public void run()
    {
        Message msg = new Message();
        // The PIN option is stored on every save, before the account comparison.
        Config.writeAppPinChangeable(pincodeSetting.isChecked() ? true: false);
        // The stream type is copied before the comparison and is not part of it, so changing only
        // the stream type returns to the main page without logging in again.
        Utils.g_cfg.rmd_streamtype = cfg.rmd_streamtype;
        // Compares host, path, port, user and password. HTTPS status is not compared directly;
        // toggling it changes rmd_port unless the HTTP port is also 443. In local mode cfg is
        // Utils.g_cfg itself, so this always matches.
        if (Utils.g_cfg.rmd_after_serv.equals(cfg.rmd_after_serv) && Utils.g_cfg.rmd_serv.equals(cfg.rmd_serv) && Utils.g_cfg.rmd_port==cfg.rmd_port && Utils.g_cfg.rmd_user.equals(cfg.rmd_user) && Utils.g_cfg.rmd_pswd.equals(cfg.rmd_pswd))
        {
            msg.what = 10;
        }
        else
        {
                // The token is cleared and cfg becomes the global config and is saved, so message
                // 6 logs in again with the new account.
                Utils.g_token = null;  
                Utils.g_user = cfg.rmd_user;
                Utils.g_pswd = cfg.rmd_pswd;
                Utils.g_cfg = cfg;
                Config.save(Utils.g_cfg);
                msg.what = 6;
        }
        uiHandler.sendMessage(msg);
    }
    
    public void finish(boolean update)
    {
        ((HomeSecurityActivity)context).accountSettingToMain(update);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns to the main page but still passes the key on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            ((HomeSecurityActivity)context).accountSettingToMain(false);
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Falls back to an empty name if the package lookup fails, which leaves the label as "Version
     * ".
     */
    private String getVersion()
    {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

}
