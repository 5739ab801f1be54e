/*
 * Provides a process-wide singleton that locates the running Application without being passed a
 * Context. getInstance creates the instance with a double check under the lock array.
 * getApplication reads the Application from the framework's ActivityThread by reflection and
 * caches it in a static field.
 */
package com.jalrovik.suspension;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public  class SuspensionApplication {   
    private static SuspensionApplication  instance;   
  
    private SuspensionApplication(){
    }   
    public static SuspensionApplication getInstance(){    
        if(instance==null){    
            synchronized(lock){    
                if(instance==null){    
                    instance = new SuspensionApplication();
                }    
            }    
        }    
        return instance;    
    }   
    private static final byte[] lock = new byte[0];


    private static  Application application;

    /**
     * On any reflection failure the stack trace is printed and null is returned. The cache stays
     * null, so the next call tries again.
     */
    public Application getApplication(){
        if(application == null){
            try {
                Class atClass = Class.forName("android.app.ActivityThread");
                Method currentAtMethod = atClass.getMethod("currentActivityThread");
                Object at = currentAtMethod.invoke(atClass);

                Field mInitialApplicationField = at.getClass().getDeclaredField("mInitialApplication");
                mInitialApplicationField.setAccessible(true);
                application = (Application) mInitialApplicationField.get(at);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return application;
    }
}
