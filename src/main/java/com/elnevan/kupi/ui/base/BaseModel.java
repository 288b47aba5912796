package com.elnevan.kupi.ui.base;

import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;

/**
 * Implemented by every model: gives it the process-wide ApiService as apiService.
 */
public interface BaseModel {

    ApiService apiService = ServiceGenerator.getApiService();
}
