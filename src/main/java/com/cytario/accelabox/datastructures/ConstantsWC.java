/*
 * Integer ids kept apart from the other constants: one activity request code and one API task id.
 */
package com.cytario.accelabox.datastructures;

public class ConstantsWC {
    /** Request code of ActivityLayer; distinct from the other request codes of ActivityHome. */
    public static final int ACTIVITY_LAYERS = 50;
    /** Task id of ApiController.getSecrets, echoed back in Task.onTaskComplete. */
    public static final int TASK_APP_SECRETS = 100;
}
