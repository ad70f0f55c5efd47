/*
 * Runs once when the process starts and sets up xUtils, the Universal Image Loader and the RongIM
 * client, then replaces the IM default extension module with the app's own. Its static fields are
 * state for the whole process, which screens read and write directly. They live only in memory and
 * start over from their initial values in each new process.
 */
package com.obvatro.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvatro.entity.Login;
import com.obvatro.entity.Msg_info;
import com.obvatro.entity.Patient;
import com.obvatro.entity.Patient_info;
import com.obvatro.entity.TcmStateList;
import com.obvatro.entity.Visit_time;
import com.obvatro.utils.MyExtensionModule;
import com.obvatro.widget.RCustomMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;

import org.xutils.x;

/**
 * The application: sets up the image loaders and the IM client, and holds the state that the
 * screens share while the app runs.
 */
public class App extends Application {

    /**
     * Set in onCreate, so getInstance gives null before the application has been created.
     */
    private static App instance;
    public static Context applicationContext;
    // The signed-in doctor, as the login answer gave it.
    public static Login login;
    // The patients the patient list has loaded, in its order.
    public static List<Patient> patients = new ArrayList<>();
    // The patient whose page is open.
    public static Patient_info patient_info;
    public static List<Msg_info> msg_infos = new ArrayList<>();
    // The herbs on the TCM sheet being written.
    public static List<TcmStateList> tcmStateLists = new ArrayList<>();
    public static List<Visit_time> visit_times = new ArrayList<>();
    // The doctor card shows once a run.
    public static boolean showedDocInfo = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so that getInstance and applicationContext already work for any code that
        // the init calls below reach.
        instance = this;
        applicationContext = getApplicationContext();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        // Registers RCustomMessage with the IM client so the app's own message type can be sent
        // and received.
        RongIM.registerMessageType(RCustomMessage.class);
        // The app's own plugins (MyExtensionModule, which keeps the default ones) take the place
        // of the default extension module.
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            if (module instanceof DefaultExtensionModule) {
                RongExtensionManager.getInstance().unregisterExtensionModule(module);
            }
        }
        RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
    }

    /**
     * The folder under the app's files where downloads of the given kind go, e.g. "/image/".
     */
    public File getDownFileStorePath(String sub) {
        // getExternalFilesDir gives null when external storage is not available, and the internal
        // files folder is used in its place.
        File base = getExternalFilesDir(null);
        File dir = new File(base != null ? base : getFilesDir(), sub);
        // The result of mkdirs is not checked; it also returns false when the folder already
        // exists.
        dir.mkdirs();
        return dir;
    }
}
