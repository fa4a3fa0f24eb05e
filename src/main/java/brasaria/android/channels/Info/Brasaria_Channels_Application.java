/*
 * Application subclass that sets up the process before any screen appears: attachBaseContext
 * installs MultiDex, applies the stored locale and registers the crash handler, and onCreate then
 * starts optional analytics and push modules, refreshes the locale and installs the HelpShift
 * support module. The optional modules are reached only by class name through reflection.
 * init_Application loads the class, creates it with its no-argument constructor and calls its
 * named public method with the Context. Any exception on that path is only logged, so startup goes
 * on when a module's class is absent. Configuration changes are passed to the locale helper.
 */
package brasaria.android.channels.Info;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.lang.reflect.Method;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Application extends Application {
    private static  final String Our_Application_Name="brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application";
    private static  final String Our_Application_InitMethod="init_Analytics";
    private static  final String Our_Push_Application_Name="brasaria.android.channels.Push.Info.Brasaria_Push_Application";
    private static  final String Our_Push_Application_InitMethod="init_Push";
    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics starts before push, and both run after super.onCreate, so each initializer
        // gets a fully created Application as its Context.
        init_Analytics(this);
        init_Push(this);
        Brasaria_LocaleUtils.updateEnterLocale(getApplicationContext());
        Brasaria_Base_HelpShift.installHelpShift(this);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before classes from secondary dex
        // files are loaded, so it comes right after super and before the other helpers.
        MultiDex.install(base);
        Brasaria_LocaleUtils.attachBaseContext(base);
        Log.i("msg","Brasaria_Channels_Application attachBaseContext");
        Ourplam_attachBaseContext(base);
    }
    public void Ourplam_attachBaseContext(Context base){
        Log.i("msg","Brasaria_Channels_Application Ourplam_attachBaseContext");
        Brasaria_CrashHandler crashHandler = Brasaria_CrashHandler.getInstance();
        // This runs during attachBaseContext, so the handler is set up before anything in
        // onCreate, including the reflective initializers.
        crashHandler.init(base);
    }
    public void init_Analytics(Context mContext){
        init_Application(mContext, Our_Application_Name, Our_Application_InitMethod, new Object[]{Context.class});
    }
    
    public void init_Push(Context mContext){
        init_Application(mContext, Our_Push_Application_Name, Our_Push_Application_InitMethod, new Object[]{Context.class});
    }
    private void init_Application(Context mContext,String classname,String MethodName,final Object[] args){
        Logs.i("info", " Brasaria_Channels_Application base init_Application ");
        try {
            Class<?> ClassObj = Class.forName(classname); 
            if(ClassObj==null){
                return;
            }
            Object init_Application = ClassObj.newInstance();
            // Finds a public method that takes exactly one Context parameter, such as
            // init_Push(Context) on the push class.
            Method method = ClassObj.getMethod(MethodName, Context.class);
            Logs.i("info", " Brasaria_Channels_Application base init_Application = "+init_Application);
            if(init_Application!=null){
                method.invoke(init_Application, mContext);
            }
            
        } catch (InstantiationException e) {
            Logs.i("info", " Brasaria_Channels_Application base InstantiationException e = "+e.getMessage());
        } catch (IllegalAccessException e) {
            Logs.i("info", " Brasaria_Channels_Application base IllegalAccessException e = "+e.getMessage());
        } catch (ClassNotFoundException e) {
            Logs.i("info", " Brasaria_Channels_Application base ClassNotFoundException e = "+e.getMessage());
        } catch (Exception e) {
            // Catches every other exception, for example NoSuchMethodException or the
            // InvocationTargetException that wraps whatever the init method throws, so a failing
            // module doesn't stop startup.
            Logs.i("info", " Brasaria_Channels_Application base Exception e = "+e.getMessage());
        }

    }
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Brasaria_LocaleUtils.OurplamonConfigurationChangedLocale(newConfig, this);
    }
}
