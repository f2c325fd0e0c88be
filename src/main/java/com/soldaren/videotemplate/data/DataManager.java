/*
 * Joins ApiService and PreferencesHelper into one type, which AppDataManager implements through a
 * proxy.
 */
package com.soldaren.videotemplate.data;

import com.soldaren.videotemplate.data.api.service.ApiService;
import com.soldaren.videotemplate.data.sp.PreferencesHelper;

public interface DataManager extends ApiService, PreferencesHelper {



}
