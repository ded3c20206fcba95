/*
 * Callback that receives one finished request as an AccelaApiResponse.
 */
package com.cytario.accela.activitiesinterfaces;

import com.cytario.accela.datastructures.AccelaApiResponse;

public interface AccelaTask {
    void onTaskCompleted(AccelaApiResponse accelaApiResponse);
}
