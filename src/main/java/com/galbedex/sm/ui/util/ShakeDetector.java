/*
 * Listens to the accelerometer from construction onward. At most once every 200 ms, it reports how
 * far the x reading moved since the last accepted reading. register and unregister attach and
 * detach this listener on the SensorManager. The last accepted reading and its time are kept in
 * fields between events.
 */
package com.galbedex.sm.ui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇工具类
 */
public class ShakeDetector implements SensorEventListener{
	// 两次检测之间的最小间隔(毫秒)
	private static final int SHAKE_INTERVAL_MS = 200;
	private Context context;
	private float lastX;  
    private float lastY;  
    private float lastZ; 
	private long lastTime;  
    private OnShakeListener listener ;
	private SensorManager sensorManager = null;  
    private Sensor sensor = null;  
    public ShakeDetector(Context context) {  
        this.context = context;  
        register();  
    } 
    
    /**
     * Called by the constructor. If the device has no accelerometer, nothing is registered and no
     * events arrive.
     */
    public void register() {  
        sensorManager = (SensorManager) context  
                .getSystemService(Context.SENSOR_SERVICE);  
        if (sensorManager != null) {  
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
        }  
  
        if (sensor != null) {  
            sensorManager.registerListener(this, sensor,  
                    SensorManager.SENSOR_DELAY_GAME);  
        }  
    }  
  
	
	public void unregister(){
		sensorManager .unregisterListener(this);
	}
	
	public void setListener(OnShakeListener listener){
		this.listener = listener;
	}
	
	public interface OnShakeListener{
		public void onShake(int shakeValues);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// lastTime starts at 0, so the first event always passes the interval check.
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastTime;
		if (timeInterval < SHAKE_INTERVAL_MS) {
			return;
		}
		lastTime = currentUpdateTime;
		// 传感器信息
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // 与上次数值的差
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        double rate = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        // The x change is truncated to int: a move from 1.5 to 9.0 reports 7. The listener is
        // called without a null check, so setListener must run before the first accepted reading.
        listener.onShake((int) deltaX);
	}
	
}
