package com.zaltavio.hbzy.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationClientWrapper {
    private LocationClientOption option;
    private LocationClientOption option2;
    private LocationClient client = null;
    private Object lock = new Object();

    public LocationClientWrapper(Context applicationContext){
        synchronized (lock) {
            if(client == null){
                client = new LocationClient(applicationContext, getDefaultOption());
            }
        }
    }

    public boolean addListener(BDLocationListener listener){
        boolean b = false;
        if(listener != null){
            client.b(listener);
            b = true;
        }
        return b;
    }

    public void removeListener(BDLocationListener listener){
        if(listener != null) {
            client.c(listener);
        }
    }


    /**
     * Stops the client if it is running and applies the given option.
     * @param opt option
     * @return always false
     */
    public boolean setOption(LocationClientOption opt){
        boolean b = false;
        if(opt == null){
            b = false;
        } else if(opt!= null){
            if(client.b()){
                client.e();
            }

            option2 = opt;
            client.a(opt);
        }
        return b;
    }

    public LocationClientOption getOption(){
        return option2;
    }

    public LocationClientOption getDefaultOption(){
        if (option ==null) {
            option = new LocationClientOption();
            option.a(LocationClientOption.LocationMode.Hight_Accuracy);
            option.a("bd09ll");
            option.a(10000);
            option.a(true);
            option.d(true);
            option.c(false);
            option.b(true);
            option.h(true);
            option.d(true);
            option.f(true);
            option.g(false);
            option.e(false);
        }
        return option;
    }

    public void startIfIdle() {
        synchronized (lock) {
            if (client != null && client.b() == false) {
                client.d();
            }
        }
    }

    public void stopIfRunning() {
        synchronized (lock) {
            if (client != null && client.b()){
                client.e();
            }
        }
    }

    public void requestLocation() {
        synchronized (lock) {
            if(client != null){
                client.c();
            }
        }
    }

    /**
     * Whether  the initiative and timing quest positioning is on
     * @return true if requesting is on
     */
    public boolean isRunning() {
        synchronized (lock) {
            if (client != null) {
                return client.b();
            } else {
                return false;
            }
        }
    }

}
