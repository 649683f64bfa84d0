/*
 * Shows one camera's live stream inside a RelativeLayout: it picks a P2P or direct endpoint, runs
 * a ProtoRTSP session on a background thread, and receives frames, audio, status hints and
 * disconnects back through the PlayerIntf callbacks. Those callbacks arrive off the UI thread, so
 * every view change is posted to uiHandler as a numbered message and copied onto an optional
 * second set of "main" views attached by setMainViewInfo. A busy GIF, decoded once from assets and
 * shared by all instances, is animated by this class's own run() on a "BUSY" thread while bBUSY
 * stays true. start() reads the device stored by setVPCfg and the endpoint stored by setConfig and
 * setConfig_Extra, so those run first; stop() ends the session so the next start() builds a fresh
 * one.
 */
package com.sc.lib.ui.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.lib.ScLibs;
import com.sc.lib.codec.audio.g711.G711uLaw;
import com.sc.lib.codec.video.MJPEGDecoder;
import com.sc.lib.gif.GifDecoder;
import com.sc.lib.proto.http.ProtoHTTP;
import com.sc.lib.proto.rtsp.PlayerIntf;
import com.sc.lib.proto.rtsp.ProtoRTSP;
import com.sc.lib.ui.MyDefaultTextView;
import com.sc.lib.ui.image.ZoomableImageView;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.bean.IPDevice;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.utils.Utils;
import com.sc.netvisionpro.compactii.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoPlayer extends RelativeLayout implements Runnable, PlayerIntf, ZoomableImageView.Callback {

    /**
     * Shared by every player; initialize fills it from assets through setBusyImage, and while it
     * is null setBusy does nothing, so no busy animation is shown.
     */
    private static GifDecoder GIF = null;
    private static VideoPlayerListener VPL = null;
    /**
     * Slot order is left, top, right, bottom, centre, the same order as the iDir values 0..4 used
     * by setArrowVisible.
     */
    private static Bitmap[] PTS = null;
    private static final int AlphaBgColor = 0x30808080;
    private static final int TransparentBgColor = 0x00000000;
    /**
     * Alpha given to an arrow when it is shown; hidden arrows get alpha 0.
     */
    int alphaAmount = 128;


    // audio record start.
    private static final int FRENQUENCY = 8000;
    private static final int CHANNELCONFIGURATION = 2;// mono
    private static final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Set by start() when a usable P2P address exists; getRealHost clears it when the session
     * falls back to the direct host.
     */
    private boolean isP2P = true;
    /**
     * Endpoint the session connects to, read back by ProtoRTSP through getHost and getPortHTTP;
     * start() and the P2P fallback rewrite both.
     */
    private String useHost = null;
    private int usePort = 0;
    private static final int VOICE_FRAME_SIZE = 480;
    private int recBuffSize = 0;
    private AudioRecord audioRecord = null;

    private String uploadURL = "/img/g711u.cgi";
    private boolean audioRecordTimerRun = false;

    private G711uLaw encoder = null;
    private ProtoHTTP http = null;//do audioUpload data.
    private AudioRecordTask audioRecordTask = null;//do audio record data encoder upload.
    /**
     * While true, AudioRecordTask sleeps in 500 ms steps instead of reading; startAudioUpload and
     * stopAudioUpload flip it.
     */
    private boolean paused = true;//for audio record snd data to http.
    /**
     * Reset to true whenever a new ProtoRTSP is built, so the P2P-to-direct retry in start()
     * happens at most once per session object.
     */
    private boolean isFirstConnect = true;// for to check first to conntect with p2p.
    private boolean isHttps = false;
    /**
     * Only setViewInfo mode 1 sets this; putImage posts its FPS text to the label only while it is
     * true.
     */
    private boolean isShowFps = false;

    private boolean isFirstSet = true;
    /**
     * Holds the result of the latest vRtsp.start() on the connect thread; dspScreenInfo clears it
     * whenever a hint is shown.
     */
    private boolean isconnected = false;


    private ImageView videoImage = null;//videoPlayer preview image.
    private TextView noticeText = null;//videoPlayer hint text.
    private TextView label = null;//videoPlayer label.
    private ArrayList<IPDevice> devs = null;
    /**
     * Static, so every player shares one index list; setDevIdx keeps its length in step with the
     * device list.
     */
    static ArrayList<Integer> devIdx = new ArrayList<Integer>();
    private IPDevice dev = null;

    private ProtoRTSP vRtsp = null;//Proto RTSP
    private VideoCfg vCnfg = new VideoCfg();//vedio config
    /**
     * Per-window frame counter used by putImage to work out the frame rate shown in the label.
     */
    private VideoFPS vFPS = new VideoFPS();//vedio FPS
    private int iStSLOP = 0;
    private PointF pDWN = new PointF();
    /**
     * Both the "busy thread is running" flag and its stop signal: run() sets it, setBusy(false)
     * clears it, and the loop checks it after every sleep.
     */
    private boolean bBUSY = false;
    private boolean bEnbPT = false;
    private boolean bEnRs485 = false;

    private Context context = null;
    private ImageView ivL = null;
    private ImageView ivT = null;
    private ImageView ivR = null;
    private ImageView ivB = null;
    private ImageView ivC = null;
    private MyDefaultTextView tvScale = null;
    private MyDefaultTextView tvLabel = null;
    private ZoomableImageView zImgViewer = null;
    /**
     * Static so busy.gif is decoded once per process; it is set even when loading fails, so a
     * failed load is not retried.
     */
    private static boolean INITIALIZED = false;


    // the widget for main frame.
    private ImageView mainImageView = null;
    private TextView mainLabel = null;
    private TextView mainNoticeText = null;
    /**
     * Last bitmap put on videoImage, kept so setMainViewInfo can show the current picture at once
     * on newly attached main views.
     */
    private Bitmap bmCache = null;
    /**
     * Scale type of the last picture, copied to main views for the same reason.
     */
    private ScaleType scaleType = null;

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructed
     * the view; putImage, dspScreenInfo and the busy thread all post here instead of touching
     * views directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Busy-animation frame: the hint is hidden and the GIF frame is drawn unscaled
                    // in the centre.
                    noticeText.setVisibility(View.GONE);
                    if (mainNoticeText != null) {
                        mainNoticeText.setVisibility(View.GONE);
                    }
                    Bitmap bmp = (Bitmap) msg.obj;
                    scaleType = ScaleType.CENTER;
                    videoImage.setScaleType(ScaleType.CENTER);
                    videoImage.setImageBitmap(bmp);
                    bmCache = bmp;

                    if (mainImageView != null) {
                        mainImageView.setScaleType(ScaleType.CENTER);
                        mainImageView.setImageBitmap(bmCache);
                    }
                }
                break;

                // Label text, used for the FPS/bandwidth line and for clearing it on disconnect.
                case 2:
                    label.setText((String) msg.obj);
                    if (mainLabel != null) {
                        mainLabel.setText((String) msg.obj);
                    }
                    break;

                // Error or status hint: the busy animation is stopped, the view's drawing cache
                // becomes the frozen background, and the message is shown in red over it on both
                // view sets.
                case 3: {
                    // noticeText color->red, bitmap->cache.
                    setBusy(false);
                    scaleType = ScaleType.CENTER_CROP;
                    videoImage.setScaleType(ScaleType.CENTER_CROP);
                    bmCache = videoImage.getDrawingCache();
                    videoImage.setImageBitmap(bmCache);

                    if (mainImageView != null) {
                        mainImageView.setScaleType(ScaleType.CENTER_CROP);
                        mainImageView.setImageBitmap(bmCache);
                    }

                    String str = (String) msg.obj;
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText(str);
                    noticeText.setTextColor(Color.RED);
                    if (mainNoticeText != null) {
                        mainNoticeText.setVisibility(View.VISIBLE);
                        mainNoticeText.setText(str);
                        mainNoticeText.setTextColor(Color.RED);
                    }
                }
                break;

                // Hides all five direction arrows (iDir -1 means all).
                case 1:
                    setArrowVisible(false, -1);
                    break;
                case 5: {
                    // No scale view is built, as with the arrows.
                    if (tvScale != null) {
                        tvScale.setText((String) msg.obj);
                    }
                }
                break;

                // Accepted codes with no action, so they do not fall through to the default
                // handler.
                case 4:
                case 6:
                    break;

                // new video frame.
                case 11: {
                    // Live frames are cropped to fill the view and cached for setMainViewInfo; a
                    // null bitmap, as posted by stop(), clears the picture.
                    Bitmap bm = (Bitmap) msg.obj;
                    bmCache = bm;
                    scaleType = ScaleType.CENTER_CROP;
                    videoImage.setScaleType(ScaleType.CENTER_CROP);
                    videoImage.setImageBitmap(bm);

                    if (mainImageView != null) {
                        mainImageView.setScaleType(ScaleType.CENTER_CROP);
                        mainImageView.setImageBitmap(bmCache);
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    public static void setBusyImage(GifDecoder gif) {
        GIF = gif;
    }

    /**
     * The listener is stored even when the method returns early; the arrow bitmaps are kept only
     * if left, right, top and bottom are all non-null, while the centre bitmap may be null.
     */
    public static void setDirectionImage(VideoPlayerListener vpl, Bitmap l, Bitmap r, Bitmap t, Bitmap b, Bitmap c) {

        VPL = vpl;
        if ((l == null) || (r == null) || (t == null) || (b == null)) {
            return;
        }
        if (PTS == null) {
            PTS = new Bitmap[5];
        }
        PTS[0] = l;
        PTS[1] = t;
        PTS[2] = r;
        PTS[3] = b;
        PTS[4] = c;
    }

    public VideoPlayer(Context context) {
        super(context);
        ScLibs.Out("VideoPlayer: contructor (Context context) +\n");
        initialize(context);
        ScLibs.Out("VideoPlayer: contructor (Context context) -\n");
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScLibs.Out("VideoPlayer: contructor (Context context, AttributeSet attrs) +\n");
        initialize(context);
        ScLibs.Out("VideoPlayer: contructor (Context context, AttributeSet attrs) -\n");
    }

    public IPDevice getDev() {
        return dev;
    }

    private void setDev(IPDevice dev) {
        this.dev = dev;
    }

    // fragment single view.
    public void setMainViewInfo(ImageView mainImageView, TextView mainNoticeText, TextView mainLabel) {
        // This runs before the new views are stored, so with a complete config it hides the small
        // label and the previous main label; the copy further down then sees the label as hidden.
        setLabelStatus(-1);
        this.mainImageView = mainImageView;
        this.mainNoticeText = mainNoticeText;
        this.mainLabel = mainLabel;

        if (mainImageView != null) {
            // A main view attached before any frame arrived gets CENTER_CROP, the same scale type
            // live frames use.
            if (scaleType != null) {
                this.mainImageView.setScaleType(scaleType);
            } else {
                // default set.
                this.mainImageView.setScaleType(ScaleType.CENTER_CROP);
            }

            // With no cached bitmap yet, whatever videoImage has drawn so far is used instead.
            if (bmCache == null) {
                this.mainImageView.setImageBitmap(videoImage.getDrawingCache());
            } else {
                this.mainImageView.setImageBitmap(bmCache);
            }
        }

        if (mainNoticeText != null) {
            // The hint is mirrored only when visible, and always in red to match uiHandler case 3.
            if (noticeText.getVisibility() == View.VISIBLE) {
                this.mainNoticeText.setVisibility(View.VISIBLE);
                this.mainNoticeText.setTextColor(Color.RED);
                this.mainNoticeText.setText(noticeText.getText());
            } else {
                this.mainNoticeText.setVisibility(View.GONE);
            }
        }

        if (mainLabel != null) {
            if (label.getVisibility() == View.VISIBLE) {
                this.mainLabel.setVisibility(View.VISIBLE);
                this.mainLabel.setText(label.getText());
            } else {
                this.mainLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * iDir 0..4 picks left, top, right, bottom or centre; any other value (callers pass -1)
     * applies to all five. Visible means alpha alphaAmount (128), hidden means alpha 0, so the
     * arrows keep their space in the layout. This player builds no arrow views (the live view
     * draws its own), and without them there is nothing to show or hide.
     */
    void setArrowVisible(boolean bVisible, int iDir) {
        if (ivL == null) {
            return;
        }
        if (iDir == 0) {
            ivL.setAlpha(bVisible ? alphaAmount : 0);
        } else if (iDir == 1) {
            ivT.setAlpha(bVisible ? alphaAmount : 0);
        } else if (iDir == 2) {
            ivR.setAlpha(bVisible ? alphaAmount : 0);
        } else if (iDir == 3) {
            ivB.setAlpha(bVisible ? alphaAmount : 0);
        } else if (iDir == 4) {
            ivC.setAlpha(bVisible ? alphaAmount : 0);
        } else {
            ivL.setAlpha(bVisible ? alphaAmount : 0);
            ivT.setAlpha(bVisible ? alphaAmount : 0);
            ivR.setAlpha(bVisible ? alphaAmount : 0);
            ivB.setAlpha(bVisible ? alphaAmount : 0);
            ivC.setAlpha(bVisible ? alphaAmount : 0);
        }
    }

    /**
     * Adds three children in z-order: the full-size picture, a centred hint on top of it and a
     * label pinned to the bottom; the hint and label start hidden until a status or label mode
     * shows them.
     */
    void initialize(Context context) {
        ScLibs.Out("VideoPlayer: initialize: +\n");
        this.context = context;
        setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rpLL = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rpLL.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoImage = new ImageView(context);
        addView(videoImage, rpLL);

        RelativeLayout.LayoutParams rpHint = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rpHint.addRule(RelativeLayout.CENTER_VERTICAL);
        rpHint.addRule(RelativeLayout.CENTER_IN_PARENT);
        noticeText = new TextView(context);
        noticeText.setVisibility(View.GONE);
        addView(noticeText, rpHint);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rpLabel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rpLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(label, rpLabel);

        // Refreshes the device list and then resizes the shared devIdx to match it.
        devs = Utils.getDevices(2);
        setDevIdx();
        try {
            // Only the first player in the process loads the busy GIF; later ones reuse the static
            // GIF.
            if (!INITIALIZED)
            {
                AssetManager am = context.getAssets();
                if (am != null) {
                    InputStream is = am.open("busy.gif");
                    if (is != null) {
                        GifDecoder gd = new GifDecoder();
                        // Only a fully decoded GIF becomes the busy image; any exception is
                        // printed and swallowed, so the player still works without an animation.
                        if (gd.read(is) == GifDecoder.STATUS_OK) {
                            VideoPlayer.setBusyImage(gd);
                        }
                    }
                }
                INITIALIZED = true;
            }
        } catch (Exception e) {
            // ignore.
            e.printStackTrace();
        }
        ScLibs.Out("VideoPlayer: initialize: -\n");
    }

    public ImageView getVideoImage() {
        return videoImage;
    }

    public TextView getNoticeText() {
        return noticeText;
    }

    public TextView getLabel() {
        return label;
    }

    /**
     * Sleeps about iMs while bBUSY holds, resuming after an interruption: the remaining time is
     * iMs minus the total elapsed. Example: iMs 100, woken after 30 ms leaves 70; the next wake at
     * 100 ms total gives 70 - 100 = -30 and the loop ends.
     */
    void sleepNoInterrupt(int iMs) {
        long otm = System.currentTimeMillis();
        while (bBUSY) {
            try {
                Thread.sleep(iMs);
            } catch (Throwable t) {
            }
            ;
            int itm = (int) (System.currentTimeMillis() - otm);
            iMs = iMs - itm;
            if (iMs <= 0) {
                break;
            }
            ;
        }
    }

    /**
     * Busy animation loop: it waits the current frame's delay, advances the index with wrap-around
     * (with 3 frames it shows 1, 2, 0, 1, ...) and posts each frame as message 0. Any throwable,
     * such as a failing GIF call, ends the loop, and bBUSY is cleared on every exit path.
     */
    @Override
    public void run() {
        bBUSY = true;
        try {
            int iFrm = 0;
            int nFrm = GIF.getFrameCount();
            while (true) {
                sleepNoInterrupt(GIF.getDelay(iFrm));
                if (!bBUSY) {
                    break;
                }
                ;
                if (++iFrm >= nFrm) {
                    iFrm = 0;
                }
                ;
                Bitmap bmp = GIF.getFrame(iFrm);
                if (bmp != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = bmp;
                    uiHandler.sendMessage(msg);
                }
                ;
                // Checked again after posting so setBusy(false) stops the loop before another full
                // frame delay.
                if (!bBUSY) {
                    break;
                }
                ;
            }
            ;
        } catch (Throwable e) {
            bBUSY = false;
            return;
        }
        ;
        bBUSY = false;
    }

    /**
     * Zoom callback: the scale is formatted to two decimals and posted as message 5 for the scale
     * label.
     */
    public void enterZoom(View view, float fScale) {
        Message msg = new Message();
        msg.what = 5;
        msg.obj = ScLibs.getStrN(fScale, 2);
        uiHandler.sendMessage(msg);
    }

    /**
     * Grows the view's hit rectangle by 24 px on every side, clamping left and top at 0, then
     * tests the touch point. Example: hit rect (10,10)-(50,50) becomes (0,0)-(74,74).
     */
    boolean chkArrowPT(View v, Rect r, MotionEvent m) {
        if ((v == null) || (r == null) || (m == null)) {
            return false;
        }
        ;
        v.getHitRect(r);
        int iW = v.getWidth();
        int iH = v.getHeight();
        int iD = 24;
        r.left -= iD;
        if (r.left < 0) {
            r.left = 0;
        } // Left.
        r.right += iD;
        r.top -= iD;
        if (r.top < 0) {
            r.top = 0;
        } // Top.
        r.bottom += iD;
        return r.contains((int) m.getX(), (int) m.getY());
    }

    public void touchEvent(View view, MotionEvent event) {
        System.out.println("videoplayer touch event triggered");
    }

    /**
     * Device status 2 starts streaming, while 1, 3 and any other value only show a red status
     * hint.
     */
    public void start() {
        ScLibs.Out("VideoPlayer: start +\n");
        if (getDev().getDev_status() == 2) {// online
            if (vCnfg.p2pAddr != null && !vCnfg.p2pAddr.equalsIgnoreCase("0.0.0.0")) {

                isP2P = true;
                setHost(vCnfg.p2pAddr);// getHost.
                setPortHTTP(vCnfg.p2pPort);// getPortHTTP.
            } else {
                isP2P = false;
                setHost(vCnfg.sHost);// getHost.
                setPortHTTP(vCnfg.iHPort);// getPortHTTP.
            }
            // Nothing happens without a host or URI, for example in server mode when no relay is
            // known.
            if ((getHost() == null) || (getURI() == null)) {
                return;
            }

            ;
            // A session object is kept across start() calls until stop() drops it; building one
            // re-arms the single P2P fallback.
            if (vRtsp == null) {
                vRtsp = new ProtoRTSP(this, context);
                isFirstConnect = true;
            }
            if (!vRtsp.isStoped()) {
                return;
            }
            // prepare() marks the session as running here, so a second start() made before the
            // thread runs returns above. Connecting blocks, so it runs off the UI thread; the
            // result reaches the screen through putImage and dspScreenInfo.
            vRtsp.prepare();
            new Thread(new Runnable() {

                public void run() {
                    try {
                        isconnected = vRtsp.start();
                        // P2P failed on first attempt: retry with the real host.
                        if(!isconnected && isP2P() && isFirstConnect)
                        {
                            isFirstConnect = false;
                            setHost(getRealHost());
                            setPortHTTP(getRealPort());
                            vRtsp.start();
                        }
                    }
                    catch (Exception e)
                    {
                        e.getLocalizedMessage();
                    }

                }
            }).start();
        } else if (getDev().getDev_status() == 1) {// offline
            // Status hints go through dspScreenInfo, which also clears isconnected and stops the
            // busy animation on the UI thread.
            dspScreenInfo(context.getResources().getString(R.string.status_device_offline), 0, true);
        } else if (getDev().getDev_status() == 3) {// busy
            dspScreenInfo(context.getResources().getString(R.string.status_device_busy), 0, true);
        } else {
            dspScreenInfo(context.getResources().getString(R.string.hc_txt_unknown), 0, true);
        }
        ScLibs.Out("VideoPlayer: start -\n");
    }

    public void startAudioUpload() {
        paused = false;
    }

    public void stopAudioUpload() {
        paused = true;
    }

    /**
     * Dropping vRtsp makes the next start() build a fresh session; putImage(null) then posts an
     * empty frame, and with no session it skips FPS counting.
     */
    public void stop() {
        if (vRtsp != null) {
            vRtsp.stop();
            vRtsp = null;
        }
        ;
        setBusy(false);
        putImage(null);
    }

    public boolean isIsconnected() {
        return isconnected;
    }

    public void setIsconnected(boolean isconnected) {
        this.isconnected = isconnected;
    }

    /**
     * Arrows are hidden whatever enbPT is; zoom mode reaches the viewer only when one exists.
     */
    public void setOptions(boolean enbPT, boolean enbZoom, boolean enbRS485) {
        bEnbPT = enbPT;
        bEnRs485 = enbRS485;
        setArrowVisible(false, -1);
        if (zImgViewer != null) {
            zImgViewer.setZoomMode(enbZoom);
        }
    }

    public boolean getLabelStatus() {
        return label.getVisibility() == View.VISIBLE;
    }

    /**
     *
     * @param sName
     *            name.
     * @param sHost
     *            host.
     * @param iPort
     *            Port.
     * @param sURI
     *            URI.
     * @param iHPort
     *            HTTP Port.
     * @param sAgent
     *            agent(usual name).
     * @param oTag
     *            IPDevice info.
     */
    public void setConfig(String sName, String sHost, int iPort, String sURI, int iHPort, String sAgent, Object oTag, int isHttps) {
        ScLibs.Out("VideoPlayer: setConfig: +\n");
        vCnfg.deviceName = sName;
        vCnfg.sHost = sHost;
        vCnfg.iPort = iPort;
        vCnfg.sURI1 = sURI;
        vCnfg.sURI = vCnfg.sURI1;
        vCnfg.iHPort = iHPort;
        vCnfg.sAgent = sAgent;
        vCnfg.oTag = oTag;
        setHttps(Utils.getIsHttps(isHttps));
        if (isFirstSet) {
            isFirstSet = false;
        }
        ScLibs.Out("VideoPlayer: setConfig: vCnfg.sHost\t= " + vCnfg.sHost);
        ScLibs.Out("VideoPlayer: setConfig: vCnfg.iPort\t= " + vCnfg.iPort);
        ScLibs.Out("VideoPlayer: setConfig: vCnfg.sURI\t= " + vCnfg.sURI1);
        ScLibs.Out("VideoPlayer: setConfig: vCnfg.iHPort= " + vCnfg.iHPort);
        ScLibs.Out("VideoPlayer: setConfig: vCnfg.sAgent= " + vCnfg.sAgent);
        ScLibs.Out("VideoPlayer: setConfig: -\n");
    }

    /**
     *
     * @param model
     *            Model.
     * @param p2pAdr
     *            P2P Address.
     * @param p2pPort
     *            P2P Port.
     */
    public void setConfig_Extra(String model, String p2pAdr, int p2pPort,String stgAdr, int stgPort, int isHttps) {
        ScLibs.Out("VideoPlayer: setConfig_Extra: +\n");
        vCnfg.model = model;
        vCnfg.p2pAddr = p2pAdr;
        vCnfg.p2pPort = p2pPort;
        vCnfg.storageAddr = stgAdr;
        vCnfg.storagePort = stgPort;
        setHttps(Utils.getIsHttps(isHttps));
        ScLibs.Out("VideoPlayer: setConfig_Extra: model\t= " + (vCnfg.model == null ? "Neutral Camera" : vCnfg.model));
        ScLibs.Out("VideoPlayer: setConfig_Extra: p2pAddr\t= " + vCnfg.p2pAddr);
        ScLibs.Out("VideoPlayer: setConfig_Extra: p2pPort\t= " + vCnfg.p2pPort);
        ScLibs.Out("VideoPlayer: setConfig_Extra: storageAddr = " + vCnfg.storageAddr);
        ScLibs.Out("VideoPlayer: setConfig_Extra: storagePort = " + vCnfg.storagePort);
        ScLibs.Out("VideoPlayer: setConfig_Extra: -\n");
    }

    public Object getTag() {
        return vCnfg.oTag;
    }

    /**
     * Saves what mainImageView shows, so setMainViewInfo must have attached one. The file is named
     * from a 14-digit local timestamp plus ".jpg" under a SenoveView folder on external storage;
     * on success a toast gives the path and the media scanner is told. The cache bitmap is
     * recycled and caching turned off even when saving throws.
     */
    public void doSnapshot() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (!sdcard.exists()) {
            return;
        }
        mainImageView.setDrawingCacheEnabled(true);
        Bitmap bmp = mainImageView.getDrawingCache(true);
        if (bmp != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String fName = sdf.format(new Date()) + ".jpg";
                String path = sdcard.getAbsolutePath() + File.separator + "SenoveView" + File.separator + fName;
                File file = new File(sdcard.getAbsolutePath() + File.separator + "SenoveView" + File.separator, fName);
                if (ScLibs.saveBitmap(path, bmp)) {
                    Utils.showToast(getResources().getString(R.string.vp_msg_snap_suc) + ", " + getResources().getString(R.string.snap_stored) + path, Toast.LENGTH_SHORT);
                    new MediaScannerNotifier(context, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bmp.recycle();
                mainImageView.setDrawingCacheEnabled(false);
            }
        }
    }

    @Override
    public String getHost() {
        return useHost;
    }

    @Override
    public void setHost(String host) {
        useHost = host;
    }

    @Override
    public void setPortHTTP(int port) {
        usePort = port;
    }

    /**
     * Also clears isP2P, so once the fallback in start() has run, isP2P() reports false for this
     * session.
     */
    @Override
    public String getRealHost() {
        isP2P = false;// from devlist, then set isP2P = false.
        return vCnfg.sHost;
    }

    @Override
    public int getRealPort() {
        return vCnfg.iHPort;
    }

    @Override
    public boolean isP2P() {
        return isP2P;
    }

    @Override
    public int getPort() {
        return vCnfg.iPort;
    }

    @Override
    public String getURI() {
        return vCnfg.sURI;
    }

    @Override
    public int getPortHTTP() {
        return usePort;
    }

    @Override
    public String getUserAgent() {
        return vCnfg.sAgent;
    }

    public String getModel() {
        return vCnfg.model == null ? "Neutral Model" : vCnfg.model;
    }

    /**
     * true starts a "BUSY" thread running run() unless the flag already shows one running; false
     * only clears the flag, and the thread exits after its current frame delay.
     */
    @Override
    public void setBusy(boolean bBusy) {
        if (GIF == null) {
            return;
        }
        ;
        if (bBusy) {
            if (!bBUSY) {
                Thread thdB = new Thread(this, "BUSY");
                thdB.start();
            }
            ;
        } else {
            bBUSY = false;
        }
        ;
    }

    /**
     * Posted as message 2 so the label is changed on the UI thread.
     */
    void upgFPS(String sMsg) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = sMsg;
        uiHandler.sendMessage(msg);
    }


    /**
     * Mode -1 hides the labels, 0 shows the device name, 1 leaves them empty for putImage's FPS
     * text, 2 shows the codec types, 3 the MJPEG decoder's frame size, and 4 a fixed address text.
     * Every mode first makes the labels visible and empty and turns off FPS display.
     */
    private void setViewInfo(int infoMode) {
        label.setVisibility(View.VISIBLE);
        isShowFps = false;
        label.setText("");// reset.

        if (mainLabel != null) {
            mainLabel.setVisibility(View.VISIBLE);
            mainLabel.setText("");
        }

        switch (infoMode) {
            case -1:
                label.setVisibility(View.GONE);

                if (mainLabel != null) {
                    mainLabel.setVisibility(View.GONE);
                }
                break;

            case 0:
                if (mainLabel != null) {
                    mainLabel.setText(vCnfg.deviceName + "");
                }

                label.setText(vCnfg.deviceName + "");
                break;

            case 1:
                isShowFps = true;
                break;

            case 2:
                String vedioAudioType = "no vedio/audio type information";
                if (vRtsp != null) {
                    // Gives "video/audio" when both types are known, the video type alone when
                    // only it is known, and the placeholder otherwise.
                    if (vRtsp.getAudioType() != null && vRtsp.getVedioType() != null) {
                        vedioAudioType = vRtsp.getVedioType() + "/" + vRtsp.getAudioType();
                    }
                    else if (vRtsp.getVedioType() != null) {
                        vedioAudioType = vRtsp.getVedioType();
                    }
                }

                label.setText(vedioAudioType);
                if (mainLabel != null) {
                    mainLabel.setText(vedioAudioType);
                }
                break;

            case 3:
                String resolution = "RES: ";
                if (videoImage == null) {
                    resolution = "RES: ";
                } else {

                    // Width and height are static on MJPEGDecoder, so they show the last frame
                    // that decoder handled.
                    resolution = "RES: " + MJPEGDecoder.MJPEGWIDTH + " x " + MJPEGDecoder.MJPEGHEIGHT;
                    label.setText("RES: " + MJPEGDecoder.MJPEGWIDTH + " x " + MJPEGDecoder.MJPEGHEIGHT);
                }
                label.setText(resolution);
                if (mainLabel != null) {
                    mainLabel.setText(resolution);
                }
                break;

            case 4:
                String addressStr = "no address information";
                try {
                    IPDevice dev = (IPDevice) getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                label.setText(addressStr);
                if (mainLabel != null) {
                    mainLabel.setText(addressStr);
                }
                break;

            default:
                break;
        }
    }


    /**
     * With an incomplete config (null host or URI, or a zero port) the label is only made visible
     * with its current text; otherwise the requested mode is applied.
     */
    public void setLabelStatus(int infoMode) {
        if (vCnfg.sHost == null || vCnfg.iPort == 0 || vCnfg.sURI == null
                || vCnfg.iHPort == 0) {
            label.setVisibility(View.VISIBLE);
            if (mainLabel != null) {
                mainLabel.setVisibility(View.VISIBLE);
            }
        } else {
            setViewInfo(infoMode);
        }
    }

    @Override
    public void putImage(Bitmap bmp) {

        // Read once into a local so a stop() on another thread, which nulls the field, cannot
        // change it between the null check and getBPS.
        ProtoRTSP rtsp = vRtsp;
        if (vFPS != null && rtsp != null) {
            long lTM = System.currentTimeMillis();
            vFPS.iFrmCnt++;// frames count add.
            // The first frame only records the window start. Once more than 1000 ms have passed,
            // the rate is frames * 1000 / elapsed; for example 26 frames over 1040 ms gives 25.0
            // FPS, and getBPS() / 1024 gives KBps. The counters then restart.
            if (vFPS.lBegTM <= 0) {
                vFPS.lBegTM = lTM;
            } else {
                long lODM = lTM - vFPS.lBegTM;
                if (lODM > 1000) {
                    String sMsg = ScLibs.getStrN((vFPS.iFrmCnt * 1000f / lODM), 1);
                    sMsg += "FPS / " + ScLibs.getStrN(rtsp.getBPS() / 1024f, 1)
                            + "KBps";

                    if (isShowFps) {
                        upgFPS(sMsg);
                    }
                    ;
                    vFPS.lBegTM = lTM;
                    vFPS.iFrmCnt = 0;
                }
                ;
            }
            ;
        }

        // Frames are posted whether or not FPS text is shown.
        Message msg = Message.obtain();
        msg.what = 11;
        msg.obj = bmp;
        uiHandler.sendMessage(msg);
    }

    /**
     * Clears the FPS line and stops local playback; the session object stays until stop().
     */
    @Override
    public void disconnected() {
        upgFPS("");
        stopPlayAudio();
    }


    /**
     * Only the hint text is used; lExpr and bEror do not change the display. A null hint is
     * ignored and leaves isconnected unchanged.
     */
    @Override
    public void dspScreenInfo(String hint, long lExpr, boolean bEror) {
        System.out.println("dspScreenInfo====>" + hint);
        if (hint == null) {
            return;// wrong hint.
        }
        ;

        isconnected = false;
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = hint;
        uiHandler.sendMessage(msg);
    }

    /**
     * Talk-back loop: it waits while paused, reads up to 960 bytes of PCM, encodes them with G.711
     * u-law and sends them through http. The first failed send ends the task with "Send Data
     * Error"; cancellation ends it after the current chunk is sent.
     */
    class AudioRecordTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "OK";
            System.out.println("AudioRecordTask start");
            byte[] recordBuffer = new byte[recBuffSize];

            audioRecord.startRecording();
            audioRecordTimerRun = true;

            while (audioRecordTimerRun) {
                while (paused) {
                    try {
                        System.out.println("AudioRecord Thread sleep");
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                System.out.println("audioRecordTimeRun=====>" + audioRecordTimerRun);

                // Clearing the flag here lets the current chunk finish before the outer loop ends.
                if (isCancelled())  //  used to monitor the task
                {
                    audioRecordTimerRun = false;
                }

                int bufferReadResult =  audioRecord.read(recordBuffer, 0, 960);
                byte[] tmpBuf = new byte[bufferReadResult];

                System.arraycopy(recordBuffer, 0, tmpBuf, 0, bufferReadResult);
                byte[] tmpEnArr = encoder.encode(tmpBuf, 0, bufferReadResult);

                // need send to host.
                if (!http.sndRequest(tmpEnArr, 0, tmpEnArr.length)) {
                    System.out.println("AudioRecordTask Send Data Error");
                    result = "Send Data Error";
                    return result;
                }
                System.out.println("snd data ok");
                // In server mode a fixed text line is also written straight to the upload socket
                // after each chunk; write errors are printed and the loop goes on.
                if(MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER)
                {
                    try
                    {
                        http.getSocket().getOutputStream().write("data_over_limit: true\r\n".getBytes("US-ASCII"));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stops the loop flag and the recorder together, so cancelling the task also ends capture.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            audioRecordTimerRun = false;
            audioRecord.stop();
        }
    }

    /**
     * Playback track, created lazily by putAudio and stopped by stopPlayAudio.
     */
    private AudioTrack m_audioTrk = null;
    private boolean m_audioStart = false;
    private int m_sampleRate = 0;
    private boolean m_audioOn = false;

    public void setAudioUploadOn(boolean on) {
        m_audioUpOn = on;
    }

    public boolean getAudioUploadof() {
        return m_audioUpOn;
    }

    public void setAudioDownloadON(boolean on) {
        m_audioOn = on;
    }

    public boolean getAudioON() {
        return m_audioOn;
    }

    public void setupAudio(int sr) {
        // Read only when putAudio creates a track, so a new rate takes effect after the next stop.
        m_sampleRate = sr;
    }

    public boolean getVoiceOn() {
        return true;
    }

    /**
     * The stopped track is not reused: the next putAudio with audio on builds a new one.
     */
    public void stopPlayAudio() {
        if (m_audioStart) {
            m_audioTrk.stop();
            m_audioStart = false;
        }
    }

    /**
     * Plays 16-bit mono PCM chunks. Turning audio off stops playback on the next chunk. The
     * track's buffer size equals m_sampleRate in bytes; at 8000 Hz that is 8000 bytes, or 4000
     * samples, half a second. If creating the track throws, the chunk is dropped and creation is
     * retried with the next one.
     */
    @Override
    public void putAudio(byte[] data, int size) {
        if (!m_audioOn) {
            stopPlayAudio();
            return;
        }
        if (!m_audioStart) {
            try {
                m_audioTrk = new AudioTrack(AudioManager.STREAM_MUSIC, m_sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, m_sampleRate, AudioTrack.MODE_STREAM);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            m_audioTrk.play();
            m_audioStart = true;
        }
        if (data != null && size != 0) {
            try {
                // The chunk is copied before writing, so the array the caller passed in is never
                // handed to the track.
                byte[] out = data.clone();
                m_audioTrk.write(out, 0, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setHttps(boolean isHttps)
    {
        this.isHttps = isHttps;
    }

    @Override
    public boolean getIsHttps()
    {
        return isHttps;
    }

    /**
     * Stores the device, then maps the stream-type setting to the URI's video value: "H.264"
     * becomes H264, "MJPEG" mjpeg, "MJPEG-4" mp4, and anything else, or null, an empty value.
     */
    public void setVPCfg(IPDevice dev) {
        ScLibs.Out("VideoPlayer: setVPCfg: +\n");
        setDev(dev);
        String stream = Utils.g_cfg.rmd_streamtype;
        String type = "";
        if (stream != null && stream.equalsIgnoreCase("H.264")) {
            type = "H264";
        } else if (stream != null && stream.equalsIgnoreCase("MJPEG")) {
            type = "mjpeg";
        } else if (stream != null && stream.equalsIgnoreCase("MJPEG-4")) {
            type = "mp4";
        }

        String uri = null;// uri.

        // In server mode the stream goes through the relay: URI with the device beacon, relay host
        // and port from Utils.serverInfo, RTSP port 554, and no P2P address, so start() connects
        // directly to the relay.
        if (MainActivity.opMode == ConstantDef.OP_APP_RUN_MODE_SERVER) {
            uri = "/img/media.sav?beacon=" + dev.getBeacon() + "&video=" + type;
            ScLibs.Out("LiveView: setVPCfg: " + dev.getName() + " URI = " + uri + "\n");
            String host = null;
            int port = -1;
            // Without relay info the host stays null and the port -1, so a later start() returns
            // at its host check.
            if (Utils.serverInfo != null && Utils.serverInfo.getRelay_ip() != null && Utils.serverInfo.getRelay_port() != -1) {
                host = Utils.serverInfo.getRelay_ip();
                port = Utils.serverInfo.getRelay_port();
            }

            setConfig(dev.getName(), host, 554, uri, port, "VideoPlayer", dev, Utils.g_cfg.rmd_httpsStauts);
            setConfig_Extra(dev.getModel(), null, 0,null,0, Utils.g_cfg.rmd_httpsStauts);
        } else // other modes.
        {

            // In other modes only the device is stored and the URI logged; the streamer config
            // keeps its previous values.
            uri = "/img/media.sav?" + "video=" + type;
            ScLibs.Out("LiveView: setVPCfg: " + dev.getName() + " URI = " + uri + "\n");
        }
        ScLibs.Out("VideoPlayer: setVPCfg: -\n");
    }



    /**
     * sHost with iHPort is the direct endpoint, iPort the RTSP port, p2pAddr with p2pPort the P2P
     * endpoint chosen first by start(), and oTag the device object returned by getTag.
     */
    class VideoCfg {// streamer configuration
        String sHost = null;
        int iPort = 0;
        String sURI = null;
        String sURI1 = null;
        int iHPort = 0;
        String sAgent = null;
        Object oTag = null;
        String model = null;
        String p2pAddr = null;
        int p2pPort = 0;
        String storageAddr = null;
        int storagePort = 0;
        String deviceName = null;
    }


    /**
     * Start time of the current one-second window and the frames counted in it.
     */
    class VideoFPS {
        long lBegTM = 0;
        int iFrmCnt = 0;
    }


    class HintInfo {
        long lExpr = 0;
        String sHint = null;
        boolean bEror = false;
    }

    private boolean m_audioUpOn = false;
    /**
     * Acts only when the sizes differ. Growing appends the missing positions as their own index:
     * [0,1] with 4 devices becomes [0,1,2,3]. Shrinking scans backward, so removals don't shift
     * entries still to be checked, and drops entries that are null or not below the device count:
     * [0,1,2,3] with 2 devices becomes [0,1].
     */
    private void setDevIdx()
    {
        if(devs != null && devs.size() > 0 && devIdx.size() != devs.size())
        {
            if(devIdx.size() < devs.size())
            {
                for(int i = devIdx.size(); i < devs.size(); i++)
                {
                    devIdx.add(i, i);
                }
            }
            else
            {
                for(int i = devIdx.size() - 1; i >= 0; i--)
                {
                    if(devIdx.get(i) == null || devIdx.get(i) >= devs.size())
                    {
                        devIdx.remove(i);
                    }
                }
            }
        }
    }

    boolean isMoved = false;

    /**
     * Reads the stream to its end one byte at a time and returns true only when no bytes arrived;
     * an IOException stops the read, and the bytes read so far decide the result.
     */
    private boolean SetLedParse(InputStream is)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] aTemp = new byte[1];
        try {
            while (is.read(aTemp) != -1) { baos.write(aTemp); };
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        String LedMode = baos.toString();
        return ((LedMode != null) && (LedMode.length() == 0)) ? true : false;
    }

}
