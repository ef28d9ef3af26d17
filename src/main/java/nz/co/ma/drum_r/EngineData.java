/*
 * Application subclass that, when the process starts, builds the shared sound, settings, hit,
 * playback, drum kit and project objects, loads saved XML settings, and then forwards events to
 * registered listeners. Many of those objects live in static fields, so onCreate must finish
 * before other code reads them. Each listener slot holds one listener: registering again replaces
 * the old one, and each notify method does nothing while its slot is null. The playback slot
 * serves five notify methods and the drum settings slot serves three.
 */
package nz.co.ma.drum_r;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import interfaces.DataChanged;
import interfaces.ZoomListener;

import nz.co.ma.drum_r.composer.DrumSettingsChanged;
import nz.co.ma.drum_r.composer.controls.Controls;
import nz.co.ma.drum_r.drums.DrumKit;
import nz.co.ma.drum_r.drums.DrumkitInterface;
import nz.co.ma.drum_r.playground.PlaybackListener;
import nz.co.ma.drum_r.user.CurrentSettings;

import org.w3c.dom.Node;

import projects.Projects;

import sound.HitStack;
import sound.Playback;
import sound.PlaybackUpdate;
import sound.SoundPlayer;

import xml.XmlData;
import xml.XmlHelper;

public class EngineData extends Application
{
    public Controls myControls;
    public XmlData myXmlData;
    public Projects myProjects;
    public StaticValues statics;

    public float screenScale;

    private final int bottom = 48;
    private String deviceID;
    private DrumkitInterface mListener = null;
    private DrumSettingsChanged drumsettingsListener;
    private PlaybackListener playbackListener;
    private PlaybackUpdate playgroundListener;
    private DataChanged newDataChanged;
    private ZoomListener composeZoomListener;

    private boolean xmlAccessable;
    private boolean supportsXml;
    private boolean composerActive;
    private boolean playgroundActive;

    /**
     * Static, so these instance setters change process-wide values, which both start as true.
     */
    private static boolean playgroundLocked = true;
    private static boolean screenRotated = true;

    public static DrumKit currentDrumkit;
    public static CurrentSettings myCurrentSettings;
    public static SoundPlayer mySoundPlayer;
    public static HitStack myHitStack;
    public static Playback myPlayback;
    public static String loadedProject;
    public static final Boolean isPro = false;
    public static final double recordingLimit = 16000.00;
    private static String selectedFragment;

    @Override
    public void onCreate()
    {
        super.onCreate();
        statics = new StaticValues(getResources());
        mySoundPlayer = new SoundPlayer(getApplicationContext(), this);
        myCurrentSettings = new CurrentSettings(getApplicationContext());
        myHitStack = new HitStack(this);
        myPlayback = new Playback(this);
        myControls = new Controls();
        // Default kit; it is replaced below only when XML setup succeeds, otherwise it stays and
        // xmlAccessable remains false.
        currentDrumkit = new DrumKit(getApplicationContext(), this);
        myProjects = new Projects();
        deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("EngineData", "thisfar");

        myXmlData = new XmlData(getApplicationContext(), deviceID, this);

        // When setup returns false, nothing is loaded and saveXML does nothing for the rest of the
        // process.
        if (myXmlData.setup("/Drum-R_Settings.xml"))
        {
            setXmlAccessable(true);
            Log.d("EngineData", "XML data sucessfully loaded");
            // A repeat load restores drumkit 0 and labels it "Default Settings"; a first load
            // feeds the demo song node to the kit, hits and BPM and leaves loadedProject
            // unchanged.
            if (myXmlData.firstLoad == false)
            {
                currentDrumkit = new DrumKit(getApplicationContext(), this, myXmlData.getDrumkit(0));
                Log.d("engineData", "about to replace hitstack");
                myHitStack.loadHits(myXmlData.getDrumkit(0));
                myPlayback.loadBPM(XmlHelper.getBPM(myXmlData.getDrumkit(0)));
                loadedProject = "Default Settings";
            }
            else
            {
                Node demoSong = myXmlData.loadDemoSong();
                currentDrumkit = new DrumKit(getApplicationContext(), this, demoSong);
                myHitStack.loadHits(demoSong);
                myPlayback.loadBPM(XmlHelper.getBPM(demoSong));
            }
            // Notifies the playground listener only if one is already registered.
            playGroundUpdateThread();
        }
    }

    public static Boolean isPro()
    {
        return isPro;
    }

    public boolean getPlaygroundLocked()
    {
        return playgroundLocked;
    }

    public void setPlaygroundLocked(boolean playgroundLocked)
    {
        // Written through the class name because the parameter shadows the static field.
        EngineData.playgroundLocked = playgroundLocked;
    }

    public void setScreenRotated(boolean screenRotated) {EngineData.screenRotated = screenRotated;}

    public boolean getScreenRotated() {return screenRotated;}

    public void setSelectedFragment(String tag) { EngineData.selectedFragment = tag;}

    public void changeDrumkit(int drumID)
    {
        if (mListener != null)
        {
            mListener.drumkitChanged(drumID);
        }
    }

    public void onDrumkitChanged(DrumkitInterface listener)
    {
        mListener = listener;
    }

    public void setOnPlaybackUpdate(PlaybackUpdate listener)
    {
        playgroundListener = listener;
    }

    public void playGroundUpdateThread()
    {
        if (playgroundListener != null)
            playgroundListener.timeChanged();
    }

    public int getWidth()
    {
        return getResources().getDisplayMetrics().widthPixels;
    }
    public int getHeight()
    {
        return getResources().getDisplayMetrics().heightPixels;
    }
    /**
     * Only a strictly wider screen counts as landscape, so a square display reports false.
     */
    public boolean getLandscape()
    {
        return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;
    }

    public void setOnDrumSettings(DrumSettingsChanged listener)
    {
        drumsettingsListener = listener;
    }

    public void drumHitSettings(int hitIndex)
    {
        if (drumsettingsListener != null)
            drumsettingsListener.drumHitSettings(hitIndex);
    }

    public void setOnNewDataLoaded(DataChanged listener)
    {
        newDataChanged = listener;
    }

    public void newData()
    {
        if (newDataChanged != null)
            newDataChanged.onDataLoaded();
    }

    public void setOnPlaybackComplete(PlaybackListener listener)
    {
        playbackListener = listener;
        Log.d("EngineData", "playback complete");
    }

    public void finishedPlayback()
    {
        if (playbackListener != null)
            playbackListener.onPlaybackComplete();
    }

    public void setOverTime()
    {
        if (playbackListener != null)
            playbackListener.onPlaybackOverRun();
    }

    public void setPlayChange(boolean play)
    {
        if (playbackListener != null)
            playbackListener.onPlayChange(play);
    }

    public void setSubdivsUpdate(int subdivision)
    {
        if (playbackListener != null)
            playbackListener.onSubDivChange(subdivision);
    }

    /**
     * Always saves under the name "Default Settings", and only after XML setup has succeeded.
     */
    public void saveXML()
    {
        if (getXmlAccessable())
            myXmlData.saveProject(currentDrumkit, myHitStack, "Default Settings");
    }

    public float getDensity()
    {
        return getResources().getDisplayMetrics().density;
    }

    public boolean getXmlAccessable()
    {
        return xmlAccessable;
    }

    public void setXmlAccessable(boolean xmlAccessable)
    {
        this.xmlAccessable = xmlAccessable;
    }

    /**
     * Either setter clears the other flag, so the two are never both true; both start as false.
     */
    public void setComposerActive()
    {
        composerActive = true;
        playgroundActive = false;
    }

    public void setPlaygroundActive()
    {
        composerActive = false;
        playgroundActive = true;
    }

    public boolean getPlaygroundActive()
    {
        return playgroundActive;
    }
    public boolean getComposerActive()
    {
        return composerActive;
    }

    public void drumSettings(int drumInt)
    {
        if (drumsettingsListener != null)
            drumsettingsListener.drumSettings(drumInt);
    }

    public void requestDrum()
    {
        if (drumsettingsListener != null)
            drumsettingsListener.requestDrum();
    }

    /**
     * Forwarded through the same playbackListener as the completion, overrun, play and subdivision
     * events.
     */
    public void setBPMUpdate(int BPM)
    {
        if (playbackListener != null)
            playbackListener.onBpmChange(BPM);
    }
}
