/*
 * Hands out one shared QinceService: the first getInstance call creates a
 * MasterQuestionServiceImpl and stores it under a fixed key, and later calls return that stored
 * instance.
 */
package com.galbedex.qince.service;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ManagerRegistry {
    private static final Map instances = new ArrayMap<>();
    
    public static QinceService getInstance() {
        QinceService service = (QinceService) instances.get("QinceManager");
        if(service == null){
            service = new MasterQuestionServiceImpl();
            instances.put("QinceManager", service);
        }
        return service;
    }
    
}
