/*
 * One method; ApiController calls it exactly once per getSecrets, on success or failure.
 */
package com.cytario.accelabox.utilities;

/**
 * Callback for work started by ApiController. It is called on the UI thread with the request
 * code the work was started with.
 */
public interface Task {
    void onTaskComplete(int requestCode);
}
