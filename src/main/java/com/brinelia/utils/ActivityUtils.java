/*
 * Keeps a process-wide list of open activities so they can all be finished at once; activities
 * register with Add and leave with Remove.
 */
package com.brinelia.utils;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityUtils {
	
	private static LinkedList<Activity> activities;
	
	private static ActivityUtils instance = null;  
	  
    private ActivityUtils(){
    	  
    }  
    public static ActivityUtils getInstance () {  
        if (instance == null) {  
            instance = new ActivityUtils ();  
            // The list exists only after the first getInstance call, so Add, Remove and CloseAll
            // must be reached through it.
            activities = new LinkedList<Activity>();
        }  
        return instance;  
    }
    
    public void Add(Activity activity){
    	activities.add(activity);
    }

    public void Remove(Activity activity){
    	activities.remove(activity);
    }
    
    public void CloseAll(){
    	while(activities.size() != 0){
    		Activity activity = activities.poll();
    		if(activity != null && !activity.isFinishing()){
    			activity.finish();
    		}
    	}
    }

}
